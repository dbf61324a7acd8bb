package com.ci123.shop.mamidian.merchant;

import static com.ci123.shop.mamidian.merchant.AppDriver.bridge;
import static com.ci123.shop.mamidian.merchant.AppDriver.home;
import static com.ci123.shop.mamidian.merchant.AppDriver.lastJs;
import static com.ci123.shop.mamidian.merchant.AppDriver.shownText;
import static com.ci123.shop.mamidian.merchant.AppDriver.stored;
import static com.ci123.shop.mamidian.merchant.AppDriver.tapText;
import static com.ci123.shop.mamidian.merchant.AppDriver.waitFor;
import static com.ci123.shop.mamidian.merchant.AppDriver.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.ci123.shop.mamidian.merchant.contact.ContactChooseActivity;
import com.ci123.shop.mamidian.merchant.printer.PrinterActivity;
import com.ci123.shop.mamidian.merchant.wxapi.WXPayEntryActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import com.ci123.shop.mamidian.merchant.util.JsBinder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import backend.MerchantBackend;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        MerchantBackend.start();
    }

    private static Intent picked(String name) throws Exception {
        File file = new File(Files.createTempDirectory("album").toFile(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        return PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
    }

    @Test
    public void pictureFromTheAlbumIsUploadedForThePageAndARefusalShowsTheError() throws Exception {
        HomeActivity home = home(null);
        bridge(home).uploadImg("onPicture");
        AppDriver.idle(10);
        tapText(ShadowDialog.getLatestDialog(), "从相册选择");
        Intent selector = shadowOf(home).getNextStartedActivity();
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", selector.getComponent().getClassName());

        shadowOf(home).receiveResult(selector, Activity.RESULT_OK, picked("shop.png"));
        waitFor(() -> lastJs(home) != null);
        assertTrue(lastJs(home), lastJs(home).matches("javascript:onPicture\\('http://api.merchant-server.example/files/\\d+_shop.png'\\)"));

        home.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picked("clip.mp4"));
        waitFor(() -> shownText(ShadowDialog.getLatestDialog()).contains("上传失败"));
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains("上传失败"));
    }

    @Test
    public void screenshotIsUploadedForThePage() throws Exception {
        HomeActivity home = home(null);
        bridge(home).capture("onCapture");
        waitFor(() -> lastJs(home) != null);
        assertTrue(lastJs(home), lastJs(home).matches("javascript:onCapture\\('http://api.merchant-server.example/files/\\d+_\\d+_tmp.jpg'\\)"));
    }

    @Test
    public void savedImageLandsInTheGalleryAndAFailedDownloadIsFalse() throws Exception {
        HomeActivity home = home(null);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertTrue(bridge(home).saveImage(stored("goods.png", png)));
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved, saved.contains("Pictures"));
        assertEquals(new String(png, "ISO-8859-1"), new String(Files.readAllBytes(new File(saved).toPath()), "ISO-8859-1"));
        assertFalse(bridge(home).saveImage(MerchantBackend.BASE_URL + "files/none.png"));
    }

    @Test
    public void weChatRequestsAreBuiltAndAShareAnswerReachesThePage() throws Exception {
        HomeActivity home = home(null);
        JsBinder bridge = bridge(home);
        ShadowWXApi.sent.clear();
        String cover = stored("cover.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        bridge.share("{'userName':'gh_shop','path':'/pages/goods?id=503','title':'好物','desc':'推荐','hdImageData':'" + cover
                + "','url':'https://m.merchant.example/goods/503','callback':'onShare'}");
        bridge.share("{'title':'店铺','thumb':'" + cover + "','desc':'欢迎光临','url':'https://m.merchant.example/shop','callback':'onShare'}");
        waitFor(() -> ShadowWXApi.sent.size() == 2);
        WXMiniProgramObject mini = null;
        WXWebpageObject page = null;
        for (Object req : ShadowWXApi.sent) {
            Object media = ((SendMessageToWX.Req) req).message.mediaObject;
            if (media instanceof WXMiniProgramObject) {
                mini = (WXMiniProgramObject) media;
            } else {
                page = (WXWebpageObject) media;
            }
        }
        assertEquals("gh_shop", mini.userName);
        assertEquals("/pages/goods?id=503", mini.path);
        assertEquals("https://m.merchant.example/shop", page.webpageUrl);

        bridge.launchMiniProgram("{'userName':'gh_shop','path':'/pages/index','miniProgramType':0,'callback':'onBack'}");
        WXLaunchMiniProgram.Req launch = (WXLaunchMiniProgram.Req) ShadowWXApi.sent.get(2);
        assertEquals("/pages/index", launch.path);
        AppDriver.idle(5000);
        assertEquals("javascript:onBack(\"\")", lastJs(home));

        bridge.sendAuthRequest("{'callback':'onLogin','state':'s1'}");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) ShadowWXApi.sent.get(3)).scope);

        Resp answer = new Resp();
        answer.errCode = 0;
        Robolectric.buildActivity(com.ci123.shop.mamidian.merchant.wxapi.WXEntryActivity.class).setup().get().onResp(answer);
        assertEquals("javascript:onShare(\"success\")", lastJs(home));
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = 0;
        login.code = "code-42";
        Robolectric.buildActivity(com.ci123.shop.mamidian.merchant.wxapi.WXEntryActivity.class).setup().get().onResp(login);
        assertEquals("javascript:onLogin(\"code-42\")", lastJs(home));

        bridge.shareImage("{'type':'moment','imageUrl':'" + stored("note.txt", "不是图片".getBytes("UTF-8")) + "','callback':'onImage'}");
        waitFor(() -> lastJs(home).contains("onImage"));
        assertEquals("javascript:onImage(\"fail\")", lastJs(home));
    }

    @Test
    public void paymentOutcomesReachThePage() throws Exception {
        HomeActivity home = home(null);
        ShadowWXApi.sent.clear();
        bridge(home).doWxPay("{'partnerid':'1900000109','prepayid':'wx2014','package':'Sign=WXPay','noncestr':'5K8264',"
                + "'timestamp':1412000000,'sign':'C380BE','callback':'onPay'}");
        PayReq pay = (PayReq) ShadowWXApi.sent.get(0);
        assertEquals("1900000109", pay.partnerId);
        assertEquals("wx2014", pay.prepayId);
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals("1412000000", pay.timeStamp);
        assertEquals("C380BE", pay.sign);
        String[] pages = {"javascript:onPay({'ret':1,'msg':'支付成功'})", "javascript:onPay({'ret':-2,'msg':'支付取消'})",
                "javascript:onPay({'ret':-1,'msg':'支付失败'})"};
        int[] codes = {0, -2, -5};
        for (int i = 0; i < codes.length; i++) {
            PayResp answer = new PayResp();
            answer.errCode = codes[i];
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            entry.onResp(answer);
            assertTrue(entry.isFinishing());
            assertEquals(pages[i], shadowOf(web(home)).getLastLoadedUrl());
        }

        bridge(home).doAliPay("{'orderString':'app_id=2021000000000000&sign=abc','callback':'onAliPay'}");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:onAliPay({'ret':-1,'msg':'支付失败'})", shadowOf(web(home)).getLastLoadedUrl());

        assertFalse(EventBus.getDefault().isRegistered(Robolectric.buildActivity(HomeActivity.class).setup().destroy().get()));
    }

    @Test
    public void qrScanAsksTheCameraThenGivesTheCodeToThePage() {
        HomeActivity home = home(null);
        bridge(home).scan("onScan", "qr_code");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Intent scanner = shadowOf(home).getNextStartedActivity();
        assertEquals(HmsScan.QRCODE_SCAN_TYPE | HmsScan.PDF417_SCAN_TYPE | HmsScan.AZTEC_SCAN_TYPE | HmsScan.DATAMATRIX_SCAN_TYPE,
                scanner.getIntExtra(ScanUtil.SCAN_TYPES, -1));
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(ScanUtil.RESULT, new HmsScan("Tom's 6901234567892", HmsScan.QRCODE_SCAN_TYPE)));
        assertEquals("javascript:onScan(\"Tom's 6901234567892\")", lastJs(home));
    }

    @Test
    public void chosenContactsReachThePage() {
        HomeActivity home = home(null);
        bridge(home).selectContacts("onContacts");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactChooseActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("result", "\"阿明\":\"1\",\"陈一\":\"3\""));
        assertEquals("javascript:onContacts({\"阿明\":\"1\",\"陈一\":\"3\"})", lastJs(home));
    }

    @Test
    public void printerChosenOnItsScreenPrintsTheTicketInKeyOrderAndIsGivenToThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        HomeActivity home = home(null);
        BluetoothAdapter adapter = ((BluetoothManager) home.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:02");
        shadowOf(printer).setName("Tom's BT-80");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        bridge(home).printerManager();
        PrinterActivity screen = Robolectric.buildActivity(PrinterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.printer_list);
        list.performItemClick(null, 0, 0);

        bridge(home).printTicket("{'10':'谢谢惠顾','2':'合计：10.00元','1':'妈咪店'}");
        byte[] expected = ("\u001B@妈咪店\n合计：10.00元\n谢谢惠顾\n\u001Bd\u0004\u001DVB\u0000").getBytes("GBK");
        byte[] printed = new byte[expected.length];
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        for (int read = 0; read < printed.length; ) {
            read += sink.read(printed, read, printed.length - read);
        }
        assertEquals(new String(expected, "GBK"), new String(printed, "GBK"));

        bridge(home).getDefaultPrinter("{'callback':'onPrinter'}");
        assertEquals("javascript:onPrinter(\"{\\\"type\\\":\\\"bluetooth\\\",\\\"name\\\":\\\"Tom's BT-80\\\",\\\"address\\\":\\\"00:11:22:33:44:02\\\"}\")", lastJs(home));
    }

    private static UMessage message(String extra) throws Exception {
        return new UMessage(new JSONObject("{'msg_id':'m1','display_type':'notification','body':{'title':'新订单','text':'您有一笔新订单',"
                + "'after_open':'go_app'},'extra':" + extra + "}"));
    }

    @Test
    public void pushArrivalAndClickCallTheBackendAndTheClickOpensTheApp() throws Exception {
        HomeActivity home = AppDriver.agreedHome();
        MerchantBackend.received.clear();
        UMessage arrived = message("{'reachCallBack':'push/reach','reachCallBackParam':'r1'}");
        PushAgent.getInstance(home).getMessageHandler().handleMessage(home, arrived);
        waitFor(() -> MerchantBackend.received.size() == 1);
        assertEquals("/push/reach", MerchantBackend.received.get(0).path);
        assertEquals("r1", MerchantBackend.received.get(0).form.get("reachCallBackParam"));
        assertEquals("10005", MerchantBackend.received.get(0).form.get("appid"));

        String clicked = "{'msg_id':'m2','display_type':'notification','body':{'title':'新订单','text':'查看'},"
                + "'extra':{'clickCallBack':'push/click','clickCallBackParam':'c1','url':'https://m.merchant.example/dist/#/order/7'}}";
        Intent vendor = new Intent().putExtra("body", clicked);
        UmengPushActivity push = Robolectric.buildActivity(UmengPushActivity.class, vendor).create().get();
        push.onMessage(vendor);
        Intent opened = shadowOf(push).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.merchant.example/dist/#/order/7", opened.getStringExtra("url"));
        waitFor(() -> MerchantBackend.received.size() == 2);
        assertEquals("/push/click", MerchantBackend.received.get(1).path);
        assertEquals("c1", MerchantBackend.received.get(1).form.get("clickCallBackParam"));
    }
}
