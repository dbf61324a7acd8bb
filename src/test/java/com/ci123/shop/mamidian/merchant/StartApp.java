/*
 * Starts the app from a launcher intent and opens the HomeActivity that WelcomeActivity hands off
 * to. It prints the screen name, title, loaded URL and agreement dialog, then renders the page
 * with the dialog over it into target/start-screen.png. Native graphics mode is what makes the
 * drawing produce real pixels.
 */
package com.ci123.shop.mamidian.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.MerchantBackend;

/**
 * Starts the app as the device would, from its launcher activity (README: mvn -B -q test -Dtest=StartApp).
 * Prints what the screen shows and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MerchantBackend.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // The intent WelcomeActivity starts is read only after this idle period, once the hand-off
        // has run.
        AppDriver.idle(2000);
        HomeActivity home = AppDriver.home(shadowOf(welcome).getNextStartedActivity());
        AlertDialog agreement = AppDriver.dialog();

        System.out.println("screen:  " + home.getClass().getSimpleName() + " (" + home.getString(R.string.app_name) + ")");
        System.out.println("title:   " + ((TextView) home.findViewById(R.id.top_title)).getText());
        System.out.println("web:     " + shadowOf(AppDriver.web(home)).getLastLoadedUrl());
        System.out.println("dialog:  " + shadowOf(agreement).getTitle());
        System.out.println(AppDriver.dialogText(agreement).getText());

        View screen = home.getWindow().getDecorView();
        View dialog = agreement.getWindow().getDecorView();
        // The bitmap takes the size of the home window's decor view, so the whole screen is
        // captured.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        // Half-opaque black over the page dims it the way a dialog's backdrop does.
        canvas.drawARGB(0x80, 0, 0, 0);
        // Centres the dialog: a 1080-wide screen and a 960-wide dialog give an x offset of (1080 -
        // 960) / 2 = 60.
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }
}
