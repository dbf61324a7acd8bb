/*
 * Runs a consent-then-permission flow. onCreate shows the agreement dialog. The user's choice
 * returns through rule: declining finishes the activity, and accepting builds explanation entries
 * for the permissions not yet held and requests them through EasyPermissions. The two dialog links
 * open RuleActivity. Denials either lead to the app-settings dialog or to asking again. The list
 * field is shared by these steps, so showPolicyDialog must fill it before getPermission or
 * onPermissionsDenied use it.
 */
package com.ci123.shop.mamidian.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.shop.mamidian.merchant.base.BaseActivity;
import com.db.policylib.PermissionPolicy;
import com.db.policylib.Policy;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissonActivity extends BaseActivity implements Policy.RuleListener,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, Policy.PolicyClick,
        View.OnClickListener {

    private static final int RC_STORAGE_PHONE_PERM = 125;
    /**
     * EasyPermissions.hasPermissions is true only when both of these are held.
     */
    private static final String[] STORAGE_AND_PHONE = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
    };
    /**
     * Receives results for request code 122 in onRequestPermissionsResult.
     */
    private MainFragment mainFragment;
    private TextView tv_text;
    private Button btn_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRule();
    }

    /**
     * Body of the agreement dialog shown by initRule.
     */
    private String text = "欢迎使用XX应用！我们将通过XXXXXX《用户协议》和《隐私政策》帮助您了解我们" +
            "收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。" +
            "\n\n" +
            "• 为了向您提供XX音频文件生成存储、头像上传、用户注册等功能服务，我们需要使用您的一些" +
            "存储权限、音视频录制权限、相机权限、获取设备信息等权限及信息。\n" +
            "• 您可以在个人中心修改、更正您的信息，也可以自己注销账户。\n" +
            "• 我们会采用业界领先的安全技术保护好您的个人信息。\n" +
            "\n" +
            "您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n" +
            "如您同意，请点击“同意”开始接受我们的服务。";

    /**
     * Passing this as the listener makes the user's answer arrive in rule(boolean).
     */
    private void initRule() {
        Policy.getInstance().showRuleDialog(this, "用户协议和隐私政策概要",
                text, R.color.link, this);
    }

    /**
     * Explanation entries for the missing permissions, passed to both the request and the settings
     * dialog.
     */
    private List<PermissionPolicy> list;
    private String content = "新版本更新如下内容：\n1、优化界面；\n2、适配9.0系统；\n3、其他优化",
            url = "http://gdown.baidu.com/data/wisegame/7206f8fe2dc6b0ed/QQyouxiang_10142253.apk";

    public void showPolicyDialog() {
        list = new ArrayList<>();
        PermissionPolicy sdCard = new PermissionPolicy();
        sdCard.setPermission("android.permission.READ_EXTERNAL_STORAGE");
        sdCard.setTitle("存储权限");
        sdCard.setDes("缓存图片和视频，降低流量消耗。");
        sdCard.setIcon(R.mipmap.icon_storage);
        sdCard.setRequest(true);  //设置为关键权限


        PermissionPolicy phone = new PermissionPolicy();
        phone.setPermission("android.permission.READ_PHONE_STATE");
        phone.setTitle("手机/电话权限");
        phone.setDes("校验IMEI&IMSI码，防止账号被盗。");
        phone.setIcon(R.mipmap.icon_tel);
        phone.setRequest(false);  //设置非关键权限

        // An entry is added only for a permission that is not yet held; e.g. with storage granted
        // and phone state missing, list holds just the phone entry.
        if (!Policy.getInstance().hasPermission(PermissonActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            list.add(sdCard);
        if (!Policy.getInstance().hasPermission(PermissonActivity.this, "android.permission.READ_PHONE_STATE"))
            list.add(phone);
        //如果权限都有了，直接返回
        if (list.size() == 0) {
            return;
        }
        getPermission();
    }

    @AfterPermissionGranted(RC_STORAGE_PHONE_PERM)
    public void getPermission() {
        // The check covers both permissions together, so if either one is missing, the whole array
        // is requested with the current list.
        if (!EasyPermissions.hasPermissions(PermissonActivity.this, STORAGE_AND_PHONE)) {
            EasyPermissions.requestPermissions(PermissonActivity.this, "权限", RC_STORAGE_PHONE_PERM, list, STORAGE_AND_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 125 goes to this activity's callbacks and 122 goes to mainFragment; any other code
        // only reaches super.
        if (requestCode == RC_STORAGE_PHONE_PERM) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, PermissonActivity.this);
        } else if (requestCode == 122) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mainFragment);
        }
    }

    @Override
    public void rule(boolean status) {
        // Accepting starts the permission step; declining closes the activity.
        if (status) { //同意
            showPolicyDialog();
        } else {
            finish();
        }
    }

    @Override
    public void oneClick() {
        // The first link opens RuleActivity with a web address and privateRule false.
        Intent intent = new Intent(PermissonActivity.this, RuleActivity.class);
        intent.putExtra("privateRule", false);
        intent.putExtra("url", "http://www.baidu.com");
        startActivity(intent);
    }

    @Override
    public void twoClick() {
        // 隐私政策 这里使用的是html文件
        Intent intent = new Intent(PermissonActivity.this, RuleActivity.class);
        intent.putExtra("privateRule", true);
        intent.putExtra("url", "file:///android_asset/privateRule.html");
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
    }


    //政策对话框 取消按钮监听
    @Override
    public void policyCancelClick(int requestCode) {
        showToast("必要的授权权限被禁止，无法正常使用");
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If a permission was permanently denied, the system will not ask again, so the settings
        // dialog is shown. Otherwise the request is repeated, and this keeps happening until the
        // permissions are granted or permanently denied.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show(requestCode, list, this);
        } else {
            getPermission();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        showToast("必要的权限被禁止，无法正常使用");
    }

    /**
     * Shows msg as a short toast in this activity.
     */
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
