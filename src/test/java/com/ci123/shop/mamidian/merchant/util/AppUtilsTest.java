package com.ci123.shop.mamidian.merchant.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ci123.shop.mamidian.merchant.http.HttpUtils;
import com.ci123.shop.mamidian.merchant.http.entity.BaseModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.MerchantBackend;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        MerchantBackend.start();
    }

    /** Stores an image on the backend stand-in as an upload would, and gives its url. */
    public static String storedImage(byte[] data) throws Exception {
        File image = new File(Files.createTempDirectory("img").toFile(), "goods.png");
        Files.write(image.toPath(), data);
        UA.save(RuntimeEnvironment.getApplication(), "TestWebView/1.0");
        final String[] url = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        HttpUtils.upLoadFiles(Collections.singletonList(image), null, new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                url[0] = response.body().url;
                done.countDown();
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return url[0];
    }

    @Test
    public void savedImageLandsInThePicturesScannedAndAFailedDownloadIsFalse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertTrue(AppUtils.saveImageToGallery(context, storedImage(png)));
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.contains("Pictures"));
        assertArrayEquals(png, Files.readAllBytes(new File(saved).toPath()));

        assertFalse(AppUtils.saveImageToGallery(context, MerchantBackend.BASE_URL + "files/none.png"));
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void pasteboardRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", AppUtils.getPasteboard(context));
        assertEquals("订单号 123", AppUtils.editPasteboard(context, "订单号 123"));
        assertEquals("订单号 123", AppUtils.getPasteboard(context));
    }
}
