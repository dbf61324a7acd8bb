/*
 * Downloads each image URL given to the constructor into the temp cache folder in the background,
 * then opens a fixed external share screen with every saved image and the message. doInBackground
 * first clears old temp files, starts one Retrofit call per URL, and polls until every call has
 * reported. Each callback appends to `deals` whether it succeeded or failed, and appends a file
 * URI to `uris` only when a file was written. onPostExecute then runs on the UI thread and hands
 * `uris` to the share intent, so the two lists are the only state passed between the phases.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Downloads images and shares them to the WeChat timeline.
 */
public class AsyncShare extends AsyncTask<String, Integer, Boolean> {

    private interface DownloadService {
        @GET
        @Streaming
        Call<ResponseBody> download(@Url String url);
    }

    /**
     * Order follows the order in which downloads finish, not the order of `urls`.
     */
    private final ArrayList<Uri> uris = new ArrayList<Uri>();

    /**
     * Holds one entry per finished call, success or failure; only its size is read, as the count
     * of completed downloads.
     */
    private final ArrayList<Integer> deals = new ArrayList<Integer>();

    private String message = null;
    private String[] urls = null;
    private Activity activity = null;

    /**
     * `urls` must not be null, because doInBackground reads its length; the arguments passed to
     * execute are ignored.
     */
    public AsyncShare(Activity activity, String message, String[] urls) {
        this.activity = activity;
        this.message = message;
        this.urls = urls;
    }

    /**
     * download all images into the temp dir
     *
     * @param params unused
     * @return result
     */
    @Override
    protected Boolean doInBackground(String... params) {

        final Activity context = this.activity;
        // Removes temp files more than a minute old before new ones are added, so images from a
        // run within the last minute stay.
        FileStorage.delTempFiles(context);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://img.shop.example/flashsale/upload/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        for (String url : urls) {
            // get image

            DownloadService service = retrofit.create(DownloadService.class);
            final Call<ResponseBody> download = service.download(url);

            new Thread() {
                public void run() {
                    download.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            ResponseBody body = response.body();
                            // A response with no body is not written; `file` is also null when the
                            // copy to disk fails.
                            File file = body == null ? null : FileStorage.writeResponseToTempDir(context, body);
                            if (file != null) {
                                Logger.i("debug", "writeResponseToTempDir:" + file.getPath());
                                Uri tempFile = Uri.parse("file:///" + file.getAbsolutePath());
                                Logger.v("debug", file.getAbsolutePath());
                                uris.add(tempFile);
                            }
                            // Counted even when nothing was saved, so a failed write cannot stall
                            // the wait loop.
                            deals.add(1);
                            if (body != null) {
                                body.close();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Failures count as finished too; without this the loop would never
                            // reach `urls.length`.
                            deals.add(1);
                        }
                    });
                }
            }.start();

        }

        // wait until every download has finished
        while (deals.size() < urls.length) {
            try {
                Thread.sleep(10);
                // Percent done, truncated by the int cast: with 2 of 3 finished, 2/3*100 = 66.67
                // becomes 66.
                int progress = (int) ((float) deals.size() / (float) urls.length * 100);
                this.publishProgress(progress);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and waiting goes on until every call has reported.
                Log.v("debug", e.getMessage());
            }
        }

        // Always true; onPostExecute does not read the result.
        return true;
    }


    /**
     * on finished
     *
     * @param result result from doInBackground()
     */
    @Override
    protected void onPostExecute(Boolean result) {
        Log.v("debug", "onPostExecute");
        Intent intent = new Intent();
        // The explicit component targets one app's screen, and startActivity throws
        // ActivityNotFoundException if that app is not installed.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // If every download failed, the list is empty and the intent is still sent.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, this.uris);
        intent.putExtra("Kdescription", this.message);
        this.activity.startActivity(intent);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.v("debug", "onProgressUpdate:" + values[0]);
    }

}
