/*
 * Robolectric tests of app start-up. They cover the welcome screen's delay and hand-off to home,
 * the privacy agreement dialog with its links, refusal and acceptance, the permission screen's
 * requests, deep links, and the page being told when the app returns to the foreground. Each test
 * drives real activities through AppDriver, and a backend started once for the class records the
 * requests the app makes.
 */
package com.ci123.shop.mamidian.merchant;

import static com.ci123.shop.mamidian.merchant.AppDriver.agreedHome;
import static com.ci123.shop.mamidian.merchant.AppDriver.click;
import static com.ci123.shop.mamidian.merchant.AppDriver.dialog;
import static com.ci123.shop.mamidian.merchant.AppDriver.dialogText;
import static com.ci123.shop.mamidian.merchant.AppDriver.home;
import static com.ci123.shop.mamidian.merchant.AppDriver.idle;
import static com.ci123.shop.mamidian.merchant.AppDriver.lastJs;
import static com.ci123.shop.mamidian.merchant.AppDriver.tapLink;
import static com.ci123.shop.mamidian.merchant.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ci123.shop.mamidian.merchant.base.ActivityCollector;
import com.ci123.shop.mamidian.merchant.util.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.MerchantBackend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for every test in the class, so its received list is shared and tests clear
        // it before inspecting requests.
        MerchantBackend.start();
    }

    @Test
    public void launchOpensHomeAfterTwoSecondsOrAtOnceWhenHomeIsAlive() {
        // A new process: no home screen of an earlier test is alive.
        ReflectionHelpers.<java.util.List<?>>getStaticField(ActivityCollector.class, "activities").clear();
        // The url extra on the launch intent must reach the home intent unchanged.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("url", "https://m.merchant.example/dist/#/goods");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Nothing has started at 1900 ms, and 200 ms more, 2100 ms in total, brings the home
        // intent, so the delay lies between the two.
        idle(1900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        idle(200);
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("https://m.merchant.example/dist/#/goods", home.getStringExtra("url"));
        // The hand-off uses the welcome_in enter animation and finishes the welcome screen.
        assertEquals(R.anim.welcome_in, shadowOf(welcome).getPendingTransitionEnterAnimationResourceId());
        assertTrue(welcome.isFinishing());

        // Once a home screen is running, a new welcome screen opens home at once, with no idle
        // time.
        home(home);
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksDisagreeAndAgree() throws Exception {
        // A fresh start shows the agreement dialog first.
        HomeActivity first = home(null);
        AlertDialog agreement = dialog();
        assertTrue(dialogText(agreement).getText().toString().startsWith("欢迎使用妈咪店商户版！"));
        // Each link opens RuleActivity: the agreement link carries its page url, and the privacy
        // link carries privateRule true.
        tapLink(agreement, "《用户协议》");
        Intent rule = shadowOf(first).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("https://m.merchant.example/dist/#/userProtocol/userPolicy", rule.getStringExtra("url"));
        tapLink(agreement, "《隐私政策》");
        assertTrue(shadowOf(first).getNextStartedActivity().getBooleanExtra("privateRule", false));
        // Declining finishes the home screen.
        click(agreement, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        // Cleared so the first request recorded after agreeing can be checked.
        MerchantBackend.received.clear();
        HomeActivity second = agreedHome();
        // Agreeing stores the flag, and a second dialog explaining permissions follows the
        // agreement.
        assertTrue(MyPreferences.getInstance(second).hasAgreePrivacyAgreement());
        AlertDialog explanation = dialog();
        assertTrue(shadowOf(explanation).getView().toString(), explanation != agreement);
        click(explanation, AlertDialog.BUTTON_POSITIVE);
        // Confirming the explanation requests these four permissions in this order. The app then
        // calls /app/version/ from another thread, which waitFor polls for.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(second).getLastRequestedPermission().requestedPermissions);
        waitFor(() -> !MerchantBackend.received.isEmpty());
        assertEquals("/app/version/", MerchantBackend.received.get(0).path);

        // With the flag stored, a further start shows no new dialog, so the latest dialog is still
        // the explanation.
        home(null);
        assertSame(explanation, dialog());
    }

    @Test
    public void permissionScreenAgreementThenStorageAndPhoneRequest() {
        // The permission screen shows the agreement first too, and its privacy link opens the
        // bundled privateRule.html asset under the title shown in RuleActivity.
        PermissonActivity screen = Robolectric.buildActivity(PermissonActivity.class).setup().get();
        AlertDialog agreement = dialog();
        tapLink(agreement, "《隐私政策》");
        Intent rule = shadowOf(screen).getNextStartedActivity();
        RuleActivity page = Robolectric.buildActivity(RuleActivity.class, rule).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
        assertEquals("file:///android_asset/privateRule.html", rule.getStringExtra("url"));

        // Agreeing and then confirming the next dialog requests only storage and phone state.
        click(agreement, AlertDialog.BUTTON_POSITIVE);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deepLinkOpensHomeAtItsUrl() {
        // The url query parameter is percent-decoded before it reaches the home intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mamidianmerchant://goapp?url=https%3A%2F%2Fm.merchant.example%2Fdist%2F%23%2Forder"));
        GoAppActivity goApp = Robolectric.buildActivity(GoAppActivity.class, link).setup().get();
        Intent home = shadowOf(goApp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("https://m.merchant.example/dist/#/order", home.getStringExtra("url"));
    }

    @Test
    public void backToForegroundTellsThePage() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(20);
        // A stop followed by a restart counts as a return to the foreground and evaluates
        // appWillEnterForeground with an empty string on the page.
        controller.pause().stop();
        controller.restart().start().resume();
        idle(20);
        assertEquals("javascript:appWillEnterForeground(\"\")", lastJs(controller.get()));

        // The same round trip, with a second activity paused before home restarts and stopped only
        // after home has resumed.
        ActivityController<RuleActivity> other = Robolectric.buildActivity(RuleActivity.class).setup();
        controller.pause().stop();
        other.pause();
        controller.restart().start().resume();
        other.stop();
        idle(20);
        assertFalse(lastJs(controller.get()) == null);
    }
}
