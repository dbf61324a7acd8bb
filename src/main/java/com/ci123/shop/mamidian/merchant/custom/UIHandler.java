/*
 * Routes UI requests to a HomeActivity by message code. The show and dismiss helpers build a
 * Message and pass it straight to handleMessage, which switches on what and runs the matching
 * activity method through runOnUiThread. The helpers do not queue through the Looper, so
 * handleMessage runs on the caller's thread and only the activity call moves to the UI thread.
 * Messages coded SELECT_PIC_OK or UPLOAD_IMG are not built here, and they carry their arguments in
 * the data Bundle.
 */
package com.ci123.shop.mamidian.merchant.custom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ci123.shop.mamidian.merchant.HomeActivity;
import com.ci123.shop.mamidian.merchant.util.Constants;
import com.ci123.shop.mamidian.merchant.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UIHandler extends Handler {

    /**
     * The reference is weak, so the handler does not keep the activity alive; once the activity is
     * collected, handleMessage drops every message.
     */
    private final WeakReference<HomeActivity> mActivity;

    public UIHandler(HomeActivity activity) {
        this.mActivity = new WeakReference<HomeActivity>(activity);
    }

    public void dismiss() {
        Message msg = new Message();
        msg.what = Constants.DISMISS;
        // handleMessage is called directly rather than sent, so the work happens before this
        // method returns. The activity call runs at once if the caller is on the UI thread and is
        // posted otherwise.
        this.handleMessage(msg);
    }

    public void showLoading(String msgStr) {

        Message msg = new Message();
        msg.what = Constants.SHOW_LOADING;
        // handleMessage takes the text from obj.
        msg.obj = msgStr;
        Bundle data = new Bundle();
        data.putString("text", msgStr);
        msg.setData(data);
        this.handleMessage(msg);

    }

    public void showSuccess(String msgStr) {

        Message msg = new Message();
        msg.what = Constants.SHOW_SUCCESS;
        msg.obj = msgStr;
        Bundle data = new Bundle();
        data.putString("text", msgStr);
        msg.setData(data);
        this.handleMessage(msg);

    }

    public void showError(String msgStr) {
        Message msg = new Message();
        msg.what = Constants.SHOW_ERROR;
        msg.obj = msgStr;
        Bundle data = new Bundle();
        data.putString("text", msgStr);
        msg.setData(data);
        this.handleMessage(msg);
    }



    @Override
    public void handleMessage(Message msg) {

        final HomeActivity activity = mActivity.get();

        if (activity != null) {

            // Codes not listed here are ignored.
            switch (msg.what) {

                case Constants.SELECT_PIC_OK:
                    // If handleMessage runs on the UI thread, runOnUiThread runs the block at
                    // once, so this catch also covers errors inside it. From another thread, it
                    // only covers the posting.
                    try {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = msg.getData();
                                // Missing keys read as false for the two flags and as 0 for
                                // minCompress.
                                boolean isCrop = bundle.getBoolean("crop");
                                boolean isCompress = bundle.getBoolean("compress");
                                int minLength = bundle.getInt("minCompress");

                                activity.openPicSelector(isCrop, isCompress, minLength);
                            }
                        });

                    } catch (Exception e) {
                        Logger.i("debug", "handleMessage:"+e.getMessage());
                    }

                    break;

                case Constants.SHOW_LOADING:

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading((String) msg.obj);
                        }
                    });


                    break;

                case Constants.SHOW_SUCCESS:

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showSuccess((String) msg.obj);
                        }
                    });


                    break;

                case Constants.SHOW_ERROR:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showError((String) msg.obj);
                        }
                    });


                    break;

                case Constants.DISMISS:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismiss();
                        }
                    });


                    break;

                case Constants.UPLOAD_IMG:

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = msg.getData();
                            String filePath = bundle.getString("filePath");
                            final String callback = bundle.getString("callback");

                            // The single path is wrapped in a list because uploadPics takes a
                            // list, and the callback string is passed through to it.
                            List<String> filePaths = new ArrayList<>();
                            filePaths.add(filePath);

                            activity.uploadPics(filePaths, null, null, callback);
                        }
                    });


                    break;


            }
        }

    }
}
