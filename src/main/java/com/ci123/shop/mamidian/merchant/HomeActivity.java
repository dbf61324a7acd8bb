/*
 * Hosts the merchant web app in an X5 WebView and links it to native features: image pick and
 * upload, barcode scanning, contacts, WeChat pay results, printers and permission prompts.
 * onCreate reads the start URL and the rule flag, sets up the toolbar and progress bar, shows the
 * privacy-rule dialog, and posts MSG_INIT_UI so the WebView is built about 10 ms later. The page
 * calls native code through the JsBinder registered as "sellerbusiness". Native results go back by
 * running JavaScript function names kept in fields such as scanCallback, contactCallback and
 * wxCallback. Request codes link each permission request, picker and scanner launch to
 * onRequestPermissionsResult and onActivityResult.
 */
package com.ci123.shop.mamidian.merchant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ci123.shop.mamidian.merchant.base.BaseActivity;
import com.ci123.shop.mamidian.merchant.custom.UIHandler;
import com.ci123.shop.mamidian.merchant.http.HttpUtils;
import com.ci123.shop.mamidian.merchant.http.ProgressRequestListener;
import com.ci123.shop.mamidian.merchant.http.entity.BaseModel;
import com.ci123.shop.mamidian.merchant.pay.MessageEvent;
import com.ci123.shop.mamidian.merchant.printer.util.PrinterBlueTooth;
import com.ci123.shop.mamidian.merchant.printer.util.PrinterUsb;
import com.ci123.shop.mamidian.merchant.util.Constants;
import com.ci123.shop.mamidian.merchant.util.DensityUtils;
import com.ci123.shop.mamidian.merchant.util.FileStorage;
import com.ci123.shop.mamidian.merchant.util.JsBinder;
import com.ci123.shop.mamidian.merchant.util.JsCaller;
import com.ci123.shop.mamidian.merchant.util.Logger;
import com.ci123.shop.mamidian.merchant.util.MyPreferences;
import com.ci123.shop.mamidian.merchant.util.PictureImageEngine;
import com.ci123.shop.mamidian.merchant.util.PrintUtils;
import com.ci123.shop.mamidian.merchant.util.PushHelper;
import com.ci123.shop.mamidian.merchant.util.UA;
import com.ci123.shop.mamidian.merchant.util.X5WebView;
import com.db.policylib.PermissionPolicy;
import com.db.policylib.Policy;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.loveplusplus.update.UpdateChecker;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.tsy.sdk.myutil.StringUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity implements View.OnClickListener, Policy.RuleListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, Policy.PolicyClick{
    private MainFragment mainFragment;
    public X5WebView x5WebView;
    private ImageView goHomeIcon, goBackIcon;
    private TextView topTitle;
    private HomeActivity activity;
    private View goHomeBtn, goBackBtn;
    private ViewGroup mViewParent;
    /**
     * Starts at the creation time, not zero, so the double-back exit window is measured from the
     * last toast or from when the activity was created; a back press within 1500 ms of creation on
     * a page with no history exits at once.
     */
    private long lastBackTime = System.currentTimeMillis();
    private JsBinder jsBinder;
    private Button btn_update;
    private TextView tv_text;

    /**
     * 加载进度条
     */
    private ProgressBar progressBar;

    public PromptDialog promptDialog;

    public static final int MSG_OPEN_TEST_URL = 0;
    public static final int MSG_INIT_UI = 1;
    /**
     * Only read in the MSG_OPEN_TEST_URL handler, which reloads mUrl when this is true; it starts
     * false and nothing shown here changes it.
     */
    private boolean mNeedTestPage = false;
    /**
     * Start URL for this activity's WebView: the "url" intent extra, or the app home page when
     * that extra is empty; initWebView loads it.
     */
    private String mUrl;
    /**
     * JavaScript function name given by loadScanKitBtnClick; onActivityResult calls it with the
     * decoded scan text.
     */
    private String scanCallback = "";

    /**
     * Summary shown in the privacy-rule dialog by initRule before the user agrees.
     */
    private String text = "欢迎使用妈咪店商户版！我们将通过《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。\n" +
            "\n" +
            "• 为了向您提供头像上传、用户注册、短信发送、快捷通话等功能服务，我们需要使用您的一些存储权限、音视频录制权限、相机权限、通讯录权限、短信权限。为了向您提供软件更新服务、推送服务，我们需要您提供获取MAC地址权限、已安装软件列表权限及信息，用于唯一标识设备\n" +
            "• 产品集成友盟+SDK及推送通道SDK（如小米、华为、oppo、vivo、魅族等），推送通道SDK需要收集采集设备标识符（IMEI/MAC/Android ID/IDFA/OpenUDID/GUID/SIM 卡 IMSI 信息等），用于唯一标识设备，以便向用户设备推送消息。采集地理位置甄别推送通道，提高消息推送的区域覆盖率\n" +
            "• 您可以在个人中心修改、更正您的信息。\n" +
            "• 我们会采用业界领先的安全技术保护好您的个人信息。\n" +
            "\n" +
            "您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n" +
            "如您同意，请点击“同意”开始接受我们的服务。";
    /**
     * Copied from the "checkRule" intent extra, which defaults to true when absent; decides
     * whether initRule shows the rule dialog.
     */
    private Boolean checkRule;



    private String content = "新版本更新如下内容：\n" +
            "1、优化界面；\n" +
            "2、适配9.0系统；\n" +
            "3、其他优化";

    /**
     * Order matters here: the layout and views are bound before the listeners and progress bar use
     * them, and the WebView is built later through mTestHandler so that initWebView runs after
     * onCreate returns. EventBus registration here is paired with unregister in onDestroy.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // This local shadows the field of the same name; it is copied into the field just before
        // initRule reads it.
        Boolean checkRule = intent.getBooleanExtra("checkRule", true);
        Logger.i("debug", "HomeActivity.onCreate");
        Logger.i("debug", "HomeActivity.intent.url:" + url);
        // Build.VERSION.SDK is the API level as a string; the parse sits in a try so that a bad
        // value only skips the hardware-acceleration flag.
        try {
            // 开启硬件加速
            int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
            if (currentapiVersion >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_web);
        activity = this;
        jsBinder = new JsBinder(activity);
        goHomeIcon = findViewById(R.id.gohome_icon);
        topTitle = findViewById(R.id.top_title);
        goBackIcon = findViewById(R.id.goback_icon);
        mViewParent = findViewById(R.id.webView);

        goHomeBtn = findViewById(R.id.gohome_btn);
        goBackBtn = findViewById(R.id.goback_btn);

        // 设置监听
        goHomeBtn.setOnClickListener(this);
        goBackBtn.setOnClickListener(this);

        // Must run before the WebView and other reflection-heavy setup, so the flag it sets is in
        // place early.
        closeAndroidPDialog();

        initProgressBar();

        initPicSelectorDialog();

        // Installs a TLS SSLContext built with default key and trust managers as the default
        // factory for HttpsURLConnection.
        ignoreSSLHandshake();

        // An empty or null extra falls back to the home URL; child instances started for "action="
        // links pass their own URL here.
        mUrl = StringUtils.isEmpty(url) ? "https://m.merchant.example/dist/#/" : url;
        this.checkRule = checkRule;
        initRule();
        // 延时初始化WebView
        mTestHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);

        EventBus.getDefault().register(this);

        initPrintService();
    }

    /**
     * Reads the stored flag that rule() writes once the user agrees.
     */
    private boolean hasAgreedAgreement(){
        MyPreferences mp = MyPreferences.getInstance(this);
        return mp.hasAgreePrivacyAgreement();
    }
    /**
     * fromUser is passed on to UpdateChecker; rule() passes false for the check made at first
     * agreement.
     */
    public void checkAppUpdate(Boolean fromUser){
        UpdateChecker.checkForDialog(this, fromUser);
    }
    /**
     * Can be called from any thread: the call is posted to the UI thread because the WebView must
     * be touched there. JSONObject.quote turns content into a JavaScript string literal, so
     * content a"b with callback cb runs cb("a\"b").
     */
    public void jsCallBack(final String callback, final String content) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsCaller jsCaller = new JsCaller(x5WebView);
                jsCaller.callJs(callback + "(" + JSONObject.quote(content) + ")");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (x5WebView != null) {
            x5WebView.onResume();
        }
        Logger.i("debug", "HomeActivity.onResume");
    }

    /**
     * Tells the page the app came back to the foreground, but only when the application reports it
     * was in the background; a restart from another activity of this app does not trigger it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 应用从后台回到前台时通知页面
        if (((MainApplication) getApplication()).isInBackground()) {
            jsBinder.resumeCallBack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (x5WebView != null) {
            x5WebView.onPause();
        }
        Logger.i("debug", "HomeActivity.onPause");
    }

    /**
     * Removing all handler messages first stops a pending MSG_INIT_UI or MSG_OPEN_TEST_URL from
     * reaching the WebView after destroy() has been called.
     */
    @Override
    protected void onDestroy() {
        if (mTestHandler != null) {
            mTestHandler.removeCallbacksAndMessages(null);
        }
        if (x5WebView != null) {
            x5WebView.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs once from the MSG_INIT_UI message. It creates the X5WebView, fills the mViewParent
     * container with it, exposes jsBinder to page scripts as window.sellerbusiness, wires both
     * clients, tunes settings and cache paths, and finally loads mUrl.
     */
    public void initWebView() {
        Logger.i("debug", "HomeActivity.initWebView");
        // Called before the X5WebView is constructed, so the QbSdk setting is in place when the
        // first WebView instance is created.
        QbSdk.disableSensitiveApi();
        x5WebView = new X5WebView(activity, null);
        mViewParent.addView(x5WebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        x5WebView.addJavascriptInterface(jsBinder, "sellerbusiness");
        // 设置WebChromeClient和WebViewClient
        x5WebView.setWebChromeClient(webChromeClient);
        x5WebView.setWebViewClient(webViewClient);

        WebSettings webSetting = x5WebView.getSettings();

        // 设置ua
        String ua = webSetting.getUserAgentString();
        // The default agent string goes through UA.save, and the result becomes the agent; the
        // platform tag is appended further down.
        webSetting.setUserAgentString(UA.save(this, ua));

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");

        // 设置适应屏幕宽度
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setDatabaseEnabled(true);

        // 允许js通过Window.open来打开新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // 允许访问文件
        webSetting.setAllowFileAccess(true);

        //设置自适应屏幕
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //将图片调整到适合webView的大小
        webSetting.setSupportZoom(true); // 支持缩放
        webSetting.setBuiltInZoomControls(true);//显示缩放按钮
        webSetting.setUseWideViewPort(true); // 缩放至屏幕的大小

        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);

        //设置缓存
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置缓存路径
        webSetting.setAppCachePath(activity.getApplicationContext().getDir("appcache", Activity.MODE_PRIVATE).getPath());
        //设置数据库路径
        webSetting.setDatabasePath(activity.getApplicationContext().getDir("databases", Activity.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(activity.getApplicationContext().getDir("geolocation", Activity.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // 追加平台标识
        String temp = webSetting.getUserAgentString();
        temp = temp + "Platform mamidian.android.cashier";
        webSetting.setUserAgentString(temp);

        // Times only the loadUrl call itself, which returns before the page finishes loading, and
        // logs the cost through TbsLog.
        long startTime = System.currentTimeMillis();
        x5WebView.loadUrl(mUrl);
        long timeCost = System.currentTimeMillis() - startTime;
        TbsLog.d("time-cost", "cost time: " + timeCost);
        // Cookie sync is set up after loadUrl, so cookies set during this first load are flushed
        // on this call.
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * When the system font scale differs from 1, getResources is called first so that the override
     * below resets the scale before the super call applies the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pins fontScale to the default: if the user sets a system font scale such as 1.3,
     * updateConfiguration with a default Configuration puts it back to 1.0, so native text sizes
     * ignore the system font setting. Every call checks again, so the reset holds after later
     * configuration changes.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Passing null key and trust managers makes SSLContext use the platform defaults; any failure
     * is swallowed, leaving the existing default factory in place.
     */
    public void ignoreSSLHandshake() {
        try {
            // 使用系统默认的证书校验
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {

        }
    }

    /**
     * The range is 0 to 100 to match the progress values the WebChromeClient reports.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);

        progressBar.setMax(100);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.color_progressbar);
        progressBar.setProgressDrawable(drawable);

        progressBar.setProgress(0);
    }

    /**
     * Does nothing below Android P. From P on, it uses reflection to set
     * ActivityThread.mHiddenApiWarningShown on the current thread object to true, so the
     * hidden-API warning counts as already shown. Each step is in its own try, and failures are
     * only printed.
     */
    private void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the single PromptDialog that openPicSelector and the showLoading, showSuccess,
     * showError and dismiss helpers all share.
     */
    public void initPicSelectorDialog(){
        promptDialog = new PromptDialog(this) ;
        //设置对话框风格
        promptDialog.getDefaultBuilder().touchAble(true).round(3).loadingDuration(3000);
    }

    /**
     * The back button only moves when the WebView has history; the home button always reloads the
     * home page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goback_btn:
                if (x5WebView.canGoBack()) {
                    x5WebView.goBack();
                }
                break;
            case R.id.gohome_btn:
                goHome();
                break;
        }

    }

    /**
     * With history, the WebView goes back. Without it, a first press shows a toast and records the
     * time, and a second press within 1500 ms finishes the activity. For example, a press at t and
     * another at t+900 ms exits, but a second press at t+2000 ms only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键时，WebView能回退则回退
        // 否则连按两次退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (x5WebView.canGoBack() == false) {

                long currentBackTime = System.currentTimeMillis();
                if (currentBackTime - lastBackTime > 1500) {
                    // 1.5秒内再按一次才退出
                    String hint = "再按一次退出" + getString(R.string.app_name);
                    Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                    lastBackTime = currentBackTime;

                } else {
                    finishAll();
                }

                return true;
            }else{
                x5WebView.goBack();
            }

        }
        // Returned both when the WebView handled the back step and for every other key.
        return false;
    }

    /**
     * Hides the back control without removing it from the layout (INVISIBLE, not GONE), and
     * disables click and focus so hidden controls cannot be triggered.
     */
    private void setBack(boolean canBack) {
        int visible = canBack ? View.VISIBLE : View.INVISIBLE;
        goBackIcon.setVisibility(visible);
        goBackBtn.setVisibility(visible);

        goBackBtn.setClickable(canBack);
        goBackBtn.setFocusable(canBack);
    }

    /**
     * The home control shows when there is history or when the page is not the home page. Both the
     * plain home URL and the form with a doubled "#/" count as home, so a page at the root with no
     * history hides it.
     */
    private void setGoHome(boolean canBack, String currentUrl) {
        // 可回退或不在首页时显示首页icon
        boolean showHome = canBack || !("https://m.merchant.example/dist/#/".equals(currentUrl) || "https://m.merchant.example/dist/#/#/".equals(currentUrl));
        int visible = showHome ? View.VISIBLE : View.INVISIBLE;
        goHomeIcon.setVisibility(visible);
        goHomeBtn.setVisibility(visible);

        goHomeBtn.setClickable(showHome);
        goHomeBtn.setFocusable(showHome);
    }

    private void refreshWeb() {
        x5WebView.reload();
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * A null title leaves the current text alone. The size is set to 18 sp converted to pixels
     * each time, so later theme changes cannot alter it.
     */
    private void setTopTitle(String title) {
        if (title == null) {
            return;
        }
        topTitle.setText(title);
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(activity, 18));
    }

    /**
     * Turns a null title into an empty string, so that setTopTitle, which skips null, clears the
     * bar instead.
     */
    @Override
    public void setWebViewTitle(CharSequence title) {
        setTopTitle(title == null ? "" : title.toString());
    }

    /**
     * Set by goHome and read in doUpdateVisitedHistory, so the history is cleared after the home
     * page enters it; clearing before loadUrl would leave the home entry behind the old pages.
     */
    private boolean needClearHistory = false;

    @Override
    public void goHome() {
        needClearHistory = true;
        // 回到首页
        x5WebView.loadUrl("https://m.merchant.example/dist/#/");
    }

    /**
     * Drives the progress bar and title from page events, and shows full-screen custom views (such
     * as video) over the whole window.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        View myVideoView;
        IX5WebChromeClient.CustomViewCallback callback;
        // 更新进度
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            progressBar.setProgress(newProgress);
            // The bar hides at 100 and shows again when a later load reports less than 100.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {

                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }

        }


        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }


        // The view is added to the window's decor view so it covers the toolbar too; the callback
        // is kept so onHideCustomView can report that it closed.
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

            myVideoView = view;
            ((ViewGroup) getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            callback = customViewCallback;
        }

        // Reports the close to the page's callback once, then takes the full-screen view out of
        // whatever parent holds it.
        @Override
        public void onHideCustomView() {

            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }

            if (myVideoView != null) {
                ViewGroup parent = (ViewGroup) myVideoView.getParent();
                parent.removeView(myVideoView);

            }

        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            return super.onJsAlert(null, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {

            setTopTitle(title);
        }
    };

    /**
     * Routes special links, in this order: tel: links to the dialer, "action=" links to a new
     * HomeActivity, update links to an outside viewer, and non-HTTP schemes to an ACTION_VIEW
     * intent; everything else loads in place.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        // For URLs whose fragment is "ciupdate", returns null directly and skips the super call;
        // parse errors are swallowed and fall through to the default.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

            if (url != null) {
                try{
                    Uri u = Uri.parse(url);
                    if (isUpdateUrl(u)) {
                        return null;
                    }
                }catch (Exception e){

                }

            }
            return super.shouldInterceptRequest(webView, url);
        }

        // Runs as each page enters history. Right after goHome it clears the older entries, so the
        // back control and the back key stop at the home page. The title is read 100 ms later,
        // after the new page has had time to set one.
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            if (needClearHistory) {
                needClearHistory = false;
                x5WebView.clearHistory();
            }

            // 延时刷新标题
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTopTitle(TextUtils.isEmpty(x5WebView.getTitle()) ? "" : x5WebView.getTitle());
                }
            }, 100);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.i("debug", "shouldOverrideUrlLoading:" + url);
            // Matches "tel:" anywhere in the URL, not only as a prefix. The dialer is started in a
            // new task with a slide animation, and the WebView does not load the link.
            if (url.contains("tel:")) {
                //电话放行
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                return true;
            }
            // Any URL with "action=" opens in a fresh HomeActivity whose start URL is this link,
            // so each such page gets its own activity and back stack.
            if (url.contains("action=")) {
                // 在新页面中打开
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                return true;
            }
            // Update links (fragment exactly "ciupdate") leave the WebView and are handed to
            // whatever app handles ACTION_VIEW for them.
            if (isUpdateUrl(url)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                return true;
            }
            // Other non-HTTP schemes go to an outside app. If no app can handle them,
            // startActivity throws, and the link is still marked as handled so the WebView does
            // not try to load it.
            try {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);

        }

        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            Logger.i("debug", "onPageStarted:" + url);
        }

        // Schedules MSG_OPEN_TEST_URL 5 s after each page finishes; it only acts when
        // mNeedTestPage is true. The toolbar refresh is delayed 100 ms so that canGoBack and
        // getTitle reflect the finished page.
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.i("debug", "onPageFinished:" + url);
            mTestHandler.sendEmptyMessageDelayed(MSG_OPEN_TEST_URL, 5000);

            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBack(x5WebView.canGoBack());
                    setGoHome(x5WebView.canGoBack(), url);

                    // 延时刷新标题
                    setTopTitle(TextUtils.isEmpty(x5WebView.getTitle()) ? "" : x5WebView.getTitle());
                }
            }, 100);
        }

        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Replaces the failed page with an empty HTML document so the browser's own error page
            // is not shown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);

        }

        // The handler is cancelled, so a page with a certificate error is not loaded.
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(webView, handler, error);
            handler.cancel();
        }

        public void onLoadResource(WebView view, String url) {
        }

    };

    /**
     * Shared by all uploads; its handleMessage is called directly, so the loading, success and
     * error prompts run on whatever thread the callback uses.
     */
    public UIHandler uiHandler = new UIHandler(HomeActivity.this);

    /**
     * Turns each path into a File and uploads them all in one HttpUtils call. A null
     * progressListener or modelCallback is replaced by the defaults below. The default callback
     * maps the reply to a prompt message and, on success, calls jsCall with the returned URL.
     */
    public void uploadPics(List<String> paths, ProgressRequestListener progressListener, Callback<BaseModel> modelCallback, String jsCall) {

        final List<File> fs = new ArrayList<>();
        for (String path : paths) {
            fs.add(new File(path));
        }
        Callback<BaseModel> defaultCallback = new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                Logger.i("debug", "selector,上传成功:" + response.code());
                Message msg = Message.obtain();
                if (response.isSuccessful()) {
                    try {
                        BaseModel data = response.body();
                        // Success requires an HTTP success code and a body whose state is exactly
                        // "SUCCESS". A null body throws inside the try and is treated as a
                        // failure.
                        if ("SUCCESS".equals(data.state)) {
                            msg.what = Constants.SHOW_SUCCESS;
                            msg.obj = "上传成功";
                            if(jsCall!=null) {
                                // The returned URL is wrapped in single quotes as a JavaScript
                                // string, so jsCall "onUp" and URL /a.png run onUp('/a.png').
                                String callback = jsCall + "('" + data.url + "')";
                                JsCaller jsCaller = new JsCaller(x5WebView);
                                jsCaller.callJs(callback);
                            }
                        } else {
                            msg.what = Constants.SHOW_ERROR;
                            msg.obj = "上传失败";
                        }
                    } catch (Exception e) {
                        msg.what = Constants.SHOW_ERROR;
                        msg.obj = "上传失败";
                        Logger.i("debug", "selector, e:" + e.getMessage());
                    }
                } else {
                    msg.what = Constants.SHOW_ERROR;
                    msg.obj = "上传失败";
                    Logger.i("debug", "selector,上传失败");
                }
                uiHandler.handleMessage(msg);
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                Logger.i("debug", "selector,网络连接失败");
                Message msg = Message.obtain();
                msg.what = Constants.SHOW_ERROR;
                msg.obj = "上传失败";
                uiHandler.handleMessage(msg);
            }
        };
        ProgressRequestListener defaultListener = new ProgressRequestListener() {
            @Override
            public void onRequestProgress(long bytesWrite, long contentLength, boolean done) {
                // Percent is written bytes times 100 divided by total, using integer division: 512
                // of 2048 bytes gives 25, shown as "正在上传(25%)".
                int p = (int) ((bytesWrite * 100) / contentLength);
                Message msg = Message.obtain();
                msg.what = Constants.SHOW_LOADING;
                msg.obj = "正在上传(" + p + "%)";
                uiHandler.handleMessage(msg);
            }
        };
        if (progressListener == null) {
            progressListener = defaultListener;
        }
        if (modelCallback == null) {
            modelCallback = defaultCallback;
        }
        HttpUtils.upLoadFiles(fs, progressListener, modelCallback);
    }

    public UIHandler getUIHandler(){
        return uiHandler;
    }

    /**
     * Shows a bottom sheet with cancel, gallery and camera choices. Both pickers return one image
     * under PictureConfig.CHOOSE_REQUEST, which onActivityResult then uploads. When crop is on,
     * the crop starts at 1:1 but free-style cropping is allowed. Images smaller than
     * minimumCompressSize skip compression when compression is enabled.
     */
    public void openPicSelector(final boolean crop, final boolean enableCompress, final int minimumCompressSize){
        System.out.print("crop = "+crop);
        PromptButton cancle = new PromptButton("取消", null);
        cancle.setTextColor(Color.parseColor("#0076ff"));
        PromptButton select = new PromptButton("从相册选择", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                 PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(new PictureImageEngine())
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(false)
                        .maxSelectNum(1)
                        .setOutputCameraPath(FileStorage.getCameraDir(activity))
                        .enableCrop(crop)// 是否裁剪
                        .compress(enableCompress)// 是否压缩
                        .minimumCompressSize(minimumCompressSize)// 小于该大小的图片不压缩
                        .withAspectRatio(1, 1)
                        .freeStyleCropEnabled(true)
                        .rotateEnabled(true)// 裁剪是否可旋转图片
                        .scaleEnabled(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        select.setTextColor(Color.parseColor("#0076ff"));
        PromptButton take = new PromptButton("拍照", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                PictureSelector.create(activity)
                        .openCamera(PictureMimeType.ofImage())
                        .imageEngine(new PictureImageEngine())
                        .maxSelectNum(1)
                        .setOutputCameraPath(FileStorage.getCameraDir(activity))
                        .enableCrop(crop)// 是否裁剪
                        .compress(enableCompress)// 是否压缩
                        .minimumCompressSize(minimumCompressSize)// 小于该大小的图片不压缩
                        .withAspectRatio(1, 1)
                        .freeStyleCropEnabled(true)
                        .rotateEnabled(true)// 裁剪是否可旋转图片
                        .scaleEnabled(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        take.setTextColor(Color.parseColor("#0076ff"));
        // The empty string gives the sheet no title; true lets the sheet be dismissed by touching
        // outside it.
        promptDialog.showAlertSheet("", true, cancle, select, take);

    }



    public void showLoading(String text){
        promptDialog.showLoading(text);
    }
    public void showSuccess(String text){
        promptDialog.showSuccess(text);
    }
    public void showError(String text){
        promptDialog.showError(text);
    }
    public void dismiss(){
        promptDialog.dismiss();
    }

    public X5WebView getHomeWebView(){
        return x5WebView;
    }

    /**
     * Permission and fragment request codes are handled whatever the result; the picker, contact
     * and scan results are handled only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen for the app's permission set checks the permissions
        // again, and asks again if any are still missing.
        if( requestCode == RC_STORAGE_PHONE_PERM){
            getPermission();
        }else if(requestCode == MAIN_REQUEST_CODE){
            mainFragment.onActivityResult(requestCode,  resultCode,  data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    List<String> filePaths = new ArrayList<>();

                    // LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    for (LocalMedia media : selectList) {
                        // Compressed paths come first because cropping happens before compression;
                        // then the cropped path, then the original.
                        if (media.isCompressed()) {
                            filePaths.add(media.getCompressPath());
                        } else if (media.isCut()) {
                            filePaths.add(media.getCutPath());
                        } else {
                            filePaths.add(media.getPath());
                        }
                    }

                    // Camera files are cleared before the upload starts; the picked paths stay
                    // valid because they are used right away to build the File list.
                    FileStorage.delCameraFiles(activity);

                    Message msg = Message.obtain();
                    msg.what = Constants.SHOW_LOADING;
                    msg.obj = "正在上传(0%)";
                    uiHandler.handleMessage(msg);


                    // Uses the default progress listener, with a callback that reports to
                    // JsBinder.selectPicCallback instead of a jsCall argument. The picker cache
                    // and camera files are removed on every outcome, in finally on response and
                    // directly on failure.
                    uploadPics(filePaths, null, new Callback<BaseModel>() {
                        @Override
                        public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                            Logger.i("debug", "selector,上传成功:" + response.code());
                            Message msg = Message.obtain();
                            try {
                                if (response.isSuccessful()) {
                                    BaseModel data = response.body();
                                    if ("SUCCESS".equals(data.state)) {
                                        msg.what = Constants.SHOW_SUCCESS;
                                        msg.obj = "上传成功";
                                        // The callback name is cleared after one use, so a later
                                        // upload without a new request does not call the old page
                                        // function again.
                                        String callback = JsBinder.selectPicCallback + "('" + data.url + "')";
                                        if (JsBinder.selectPicCallback != null) {
                                            JsCaller jsCaller = new JsCaller(x5WebView);
                                            jsCaller.callJs(callback);
                                            JsBinder.selectPicCallback = null;
                                        }
                                    } else {
                                        msg.what = Constants.SHOW_ERROR;
                                        msg.obj = "上传失败";
                                    }
                                } else {
                                    msg.what = Constants.SHOW_ERROR;
                                    msg.obj = "上传失败";
                                    Logger.i("debug", "selector,上传失败");
                                }
                            } catch (Exception e) {
                                msg.what = Constants.SHOW_ERROR;
                                msg.obj = "上传失败";
                                Logger.i("debug", "selector, e:" + e.getMessage());
                            } finally {
                                uiHandler.handleMessage(msg);
                                PictureFileUtils.deleteCacheDirFile(activity, PictureMimeType.ofImage());
                                FileStorage.delCameraFiles(activity);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseModel> call, Throwable t) {
                            Logger.i("debug", "selector,网络连接失败");
                            Message msg = Message.obtain();
                            msg.what = Constants.SHOW_ERROR;
                            msg.obj = "上传失败";
                            uiHandler.handleMessage(msg);
                            PictureFileUtils.deleteCacheDirFile(activity, PictureMimeType.ofImage());
                            FileStorage.delCameraFiles(activity);
                        }
                    },null);

                    break;
                // The contact screen's result text is wrapped in braces to make an object literal:
                // result "name":"x" with callback cb runs cb({"name":"x"}).
                case CONTACT_REQUEST:
                    if(data != null){
                        String result = data.getStringExtra("result");
                        if(this.contactCallback != null){
                            JsCaller jsCaller = new JsCaller(x5WebView);
                            jsCaller.callJs(this.contactCallback + "({" + result + "})");
                        }
                    }
                    break;

                // 扫码结果
                case 1:
                // Every scan launched from onRequestPermissionsResult returns under
                // REQUEST_CODE_SCAN_ONE_SINGLE; request code 1 takes the same branch. The decoded
                // text from the HmsScan goes to scanCallback through jsCallBack.
                case REQUEST_CODE_SCAN_ONE_SINGLE:
                    HmsScan obj = data.getParcelableExtra(ScanUtil.RESULT);
                    jsCallBack(scanCallback, obj.originalValue);
                    break;
            }
        }
    }

    public HomeActivity getInstance() {
        return this;
    }


    public String contactCallback;

    /**
     * 微信支付结果的js回调函数名
     */
    public String wxCallback;


     /**
      * True only when the URL fragment is exactly "ciupdate"; the query parameter read here does
      * not affect the result.
      */
     private boolean isUpdateUrl(Uri uri){
        String cmd = uri.getFragment();
        String version = uri.getQueryParameter("ciupdate");
        Logger.i("debug", "fragment:" + cmd);
        if ("ciupdate".equals(cmd)) {
            return true;
        }
        return false;
     }
    private boolean isUpdateUrl(String url){
        Uri u = Uri.parse(url);
        return isUpdateUrl(u);
    }

    public void finishAll(){

       this.finish();
    }
    /**
     * Runs on the main thread because it loads JavaScript into the WebView. Each WeChat pay event
     * calls wxCallback with a ret code: 1 for success, -1 for failure, -2 for cancel. Other
     * messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//这里采用了主线程
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("wxpay_success")) {
            System.out.println("执行回调callback=" + wxCallback);
            x5WebView.loadUrl("javascript:" + wxCallback + "({'ret':1,'msg':'支付成功'})");
        } else if (messageEvent.getMessage().equals("wxpay_fail")) {
            System.out.println("支付失败的回调");
            x5WebView.loadUrl("javascript:" + wxCallback + "({'ret':-1,'msg':'支付失败'})");
        } else if (messageEvent.getMessage().equals("wxpay_cancel")) {
            System.out.println("支付取消的回调");
            x5WebView.loadUrl("javascript:" + wxCallback + "({'ret':-2,'msg':'支付取消'})");
        }
    }

    /**
     * Shows the rule dialog with this activity as both the rule listener and the link-click
     * handler; the agree or refuse choice comes back through rule().
     */
    private  void initRule(){
        if(checkRule){
            Policy.getInstance()
                    .showRuleDialog(this,
                            "用户协议和隐私政策概要",
                            text, R.color.link,
                            this);
        }
    }
    /**
     * Refusing closes this activity. On the first agreement only, it asks for missing permissions,
     * starts push and makes a silent update check. The flag is then stored, so later launches skip
     * these steps.
     */
    @Override
    public void rule(boolean agree) {
        if( agree ){
            if(!hasAgreedAgreement()){
                showPolicyDialog();
               //初始化推送
                PushHelper.init(this);

                //检查应用更新
                checkAppUpdate(false);
            }
            // 记录用户同意了
            MyPreferences mp = MyPreferences.getInstance(this);
            mp.setAgreePrivacyAgreement(true);
        }else{
            finish();
        }
    }

    /**
     * Opens the user-agreement page in RuleActivity; twoClick opens the privacy policy the same
     * way, with privateRule true.
     */
    @Override
    public void oneClick() {
            Intent intent = new Intent(this, RuleActivity.class);
            intent.putExtra("privateRule", false);
            intent.putExtra("url", "https://m.merchant.example/dist/#/userProtocol/userPolicy");
            startActivity(intent);
    }

    @Override
    public void twoClick() {
        Intent intent = new Intent(this, RuleActivity.class);
        intent.putExtra("privateRule", true);
        intent.putExtra("url", "https://m.merchant.example/dist/#/userProtocol/privateProtocol");
        startActivity(intent);
    }
    /**
     * Static, so the same list of missing-permission entries built by showPolicyDialog is also
     * passed to the settings dialog in onPermissionsDenied.
     */
    private static List<PermissionPolicy> list;
    /**
     * Builds an entry only for each permission the app lacks, so the prompt lists just those. When
     * none are missing it returns without asking; otherwise getPermission shows the list.
     */
    public void showPolicyDialog(){
        PermissionPolicy camera, phone,  contacts, storage;

        list = new ArrayList<>();

        camera = new PermissionPolicy();
        camera.setPermission(Manifest.permission.CAMERA);
        camera.setTitle("拍照权限");
        camera.setDes("打开摄像头拍照、扫码等");
        camera.setIcon(R.mipmap.icon_camera_permission);
        camera.setRequest(true);

        phone = new PermissionPolicy();
        phone.setPermission(Manifest.permission.READ_PHONE_STATE);
        phone.setTitle("手机/电话权限");
        phone.setDes("校验IMEI&IMSI码，防止账号被盗。");
        phone.setIcon(R.mipmap.icon_tel);
        phone.setRequest(false);


        contacts = new PermissionPolicy();
        contacts.setPermission(Manifest.permission.READ_CONTACTS);
        contacts.setTitle("获取手机联系人");
        contacts.setDes("快捷获取会员手机号");
        contacts.setIcon(R.mipmap.icon_tel);
        contacts.setRequest(true);


        storage = new PermissionPolicy();
        storage.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        storage.setTitle("存储权限");
        storage.setDes("缓存图片和视频，降低流量消耗。");
        storage.setIcon(R.mipmap.icon_storage);
        storage.setRequest(true);


        if( ! Policy.getInstance().hasPermission(this, Manifest.permission.CAMERA)){
            list.add(camera);
        }
        if( ! Policy.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)){
            list.add(phone);
        }
        if( ! Policy.getInstance().hasPermission(this, Manifest.permission.READ_CONTACTS)){
            list.add(contacts);
        }
        if( ! Policy.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            list.add(storage);
        }

        // Nothing is missing, so no request is made.
        if(list.size() == 0){
            return;
        }

        getPermission();
    }

    /**
     * Stores the page callback and picks a request code from type: "bar_code" and "qr_code" map to
     * their own codes, and any other value means an unrestricted scan. The camera request then
     * comes back through onRequestPermissionsResult, which starts the scanner.
     */
    public void loadScanKitBtnClick(String callback, String type) {
        scanCallback = callback;
        int requestCode = REQUEST_CODE_SCAN_ONE;
        switch (type){
            case "bar_code":
                requestCode = REQUEST_CODE_SCAN_BAR;
                break;
            case "qr_code":
                requestCode = REQUEST_CODE_SCAN_QR;
                break;
        }
        requestPermission(requestCode, REQUEST_CODE_SCAN_MORE);
    }

    /**
     * The four permissions that getPermission requires together; the request repeats until all are
     * granted or the user refuses.
     */
    private static final String[] STORAGE_AND_PHONE = new String[] { Manifest.permission.CAMERA
            , Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int RC_STORAGE_PHONE_PERM = 125;
    private static final int MAIN_REQUEST_CODE = 122;
    public static final int CONTACT_REQUEST = 8;


    /**
     * The scan codes 301 to 305 are kept apart from 122, 125 and 8, so onRequestPermissionsResult
     * and onActivityResult can tell each flow apart.
     */
    private static final int REQUEST_CODE_SCAN_ONE = 301;
    private static final int REQUEST_CODE_SCAN_BAR = 304;
    private static final int REQUEST_CODE_SCAN_QR = 305;
    private static final int REQUEST_CODE_SCAN_ONE_SINGLE = 303;
    private static final int REQUEST_CODE_SCAN_MORE = 302;

    /**
     * Asks for camera and storage, using request as the code that onRequestPermissionsResult
     * switches on.
     */
    private void requestPermission(int request, int offline) {
        ActivityCompat.requestPermissions(HomeActivity.this,
                new String[]{Manifest.permission.CAMERA , Manifest.permission.READ_EXTERNAL_STORAGE},
                request);
    }


    /**
     * EasyPermissions calls this again once every permission under RC_STORAGE_PHONE_PERM is
     * granted; it asks only when one of the four is missing, so a repeat call with all granted
     * does nothing.
     */
    @AfterPermissionGranted(RC_STORAGE_PHONE_PERM)
    public void getPermission() {
        if (!EasyPermissions.hasPermissions(this, STORAGE_AND_PHONE)) {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this,  "权限",
                    RC_STORAGE_PHONE_PERM, list,
                    STORAGE_AND_PHONE);
        }
    }

    /**
     * EasyPermissions results go to this activity or to mainFragment by request code. Scanning
     * then starts for the three scan codes: bar codes are limited to the 1D formats listed, QR to
     * 2D formats, and REQUEST_CODE_SCAN_ONE has no limit. All three return under
     * REQUEST_CODE_SCAN_ONE_SINGLE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if( requestCode == RC_STORAGE_PHONE_PERM ){
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, HomeActivity.this);
        }else if(requestCode == MAIN_REQUEST_CODE){
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this.mainFragment);
        }
        // 申请摄像头权限后启动扫码
        HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
        switch (requestCode) {
            case REQUEST_CODE_SCAN_ONE :
                ScanUtil.startScan(HomeActivity.this, REQUEST_CODE_SCAN_ONE_SINGLE, creator.create());
                break;
            case REQUEST_CODE_SCAN_BAR:
                creator.setHmsScanTypes(HmsScan.CODE128_SCAN_TYPE, HmsScan.CODE39_SCAN_TYPE, HmsScan.CODE93_SCAN_TYPE, HmsScan.CODABAR_SCAN_TYPE, HmsScan.EAN13_SCAN_TYPE, HmsScan.EAN8_SCAN_TYPE, HmsScan.ITF14_SCAN_TYPE, HmsScan.UPCCODE_A_SCAN_TYPE, HmsScan.UPCCODE_E_SCAN_TYPE);
                ScanUtil.startScan(HomeActivity.this, REQUEST_CODE_SCAN_ONE_SINGLE, creator.create());
                break;
            case REQUEST_CODE_SCAN_QR :
                creator.setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.PDF417_SCAN_TYPE, HmsScan.AZTEC_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE);
                ScanUtil.startScan(HomeActivity.this, REQUEST_CODE_SCAN_ONE_SINGLE, creator.create());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    /**
     * A permanent refusal opens the settings dialog with the stored list; any other refusal asks
     * again through getPermission.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 引导用户到设置页开启权限
            new AppSettingsDialog.Builder(this).build().show(requestCode, HomeActivity.list, this);
        } else {
            getPermission();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    /**
     * The same toast is also shown from policyCancelClick when the policy prompt is cancelled.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        showToast("必要的授权权限被禁止，部分功能可能无法正常使用");
    }
    private void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void policyCancelClick(int requestCode) {
        showToast("必要的授权权限被禁止，部分功能可能无法正常使用");
    }

    /**
     * Sets up the general print helper, the USB printer with a listener for attached devices, and
     * the Bluetooth printer, once per activity creation.
     */
    public void initPrintService() {
        new PrintUtils().initPrinter(this);
        PrinterUsb.initPrinter(HomeActivity.this).listenUsbDevice();
        PrinterBlueTooth.initPrinter(this);

    }

    /**
     * Handles the two message codes: MSG_INIT_UI builds the WebView, and MSG_OPEN_TEST_URL reloads
     * mUrl when the test-page flag is on and the WebView exists. onDestroy clears its queue.
     */
    private Handler mTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Returns before super.handleMessage when the test flag is off, so nothing further
                // runs for that message.
                case MSG_OPEN_TEST_URL:
                    if (!mNeedTestPage) {
                        return;
                    }

                    if (x5WebView != null) {
                        x5WebView.loadUrl(mUrl);
                    }

                    break;
                case MSG_INIT_UI:
                    initWebView();
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
