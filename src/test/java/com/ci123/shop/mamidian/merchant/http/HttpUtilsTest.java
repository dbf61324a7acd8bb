/*
 * Uploads files through HttpUtils to a local HTTP server started once for the class. It checks the
 * response body, the request the server recorded, the User-Agent header and the progress
 * callbacks. It also checks the content type MultiPartUtil gives each part.
 */
package com.ci123.shop.mamidian.merchant.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ci123.shop.mamidian.merchant.http.entity.BaseModel;
import com.ci123.shop.mamidian.merchant.util.UA;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.MerchantBackend;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // start returns at once when the server already runs, so several test classes may call it.
        MerchantBackend.start();
    }

    static File file(String name, int size) throws Exception {
        // Each file gets its own temp directory, so repeated names never collide; contents are
        // size zero bytes.
        File f = new File(Files.createTempDirectory("up").toFile(), name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** Uploads and waits for the answer: the response, or the failure. */
    public static Object upload(List<File> files, ProgressRequestListener listener) throws Exception {
        // The one-element array carries the callback's outcome out of the anonymous class, and the
        // latch turns the asynchronous upload into a blocking call.
        final Object[] outcome = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        HttpUtils.upLoadFiles(files, listener, new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                outcome[0] = response;
                done.countDown();
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                outcome[0] = t;
                done.countDown();
            }
        });
        // Fails the test if neither callback came within 20 seconds; otherwise the Response on
        // success or the Throwable on failure is returned, so callers cast to what they expect.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void uploadsTwoFilesInOneRequestWithUserAgentAndProgress() throws Exception {
        UA.save(RuntimeEnvironment.getApplication(), "TestWebView/1.0");
        // received is static and keeps every request made in the JVM, so it is cleared for the
        // count of one below.
        MerchantBackend.received.clear();
        final List<long[]> progress = new ArrayList<>();
        final boolean[] finished = new boolean[1];
        Object outcome = upload(Arrays.asList(file("a.jpg", 3000), file("b.png", 5000)),
                (written, length, done) -> {
                    progress.add(new long[]{written, length});
                    finished[0] |= done;
                });

        Response<?> response = (Response<?>) outcome;
        BaseModel model = (BaseModel) response.body();
        assertEquals("SUCCESS", model.state);
        // The server answers for the first stored part only, naming it with a nano-time prefix
        // plus the original name, so the URL ends with a.jpg and size is that file's 3000 bytes.
        assertTrue(model.url, model.url.startsWith("http://api.merchant-server.example/files/") && model.url.endsWith("a.jpg"));
        assertEquals(3000, model.size);

        assertEquals(1, MerchantBackend.received.size());
        MerchantBackend.Received request = MerchantBackend.received.get(0);
        // Both files went in one multipart request, in list order.
        assertEquals(Arrays.asList("a.jpg", "b.png"), request.fileNames);
        assertEquals("TestWebView/1.0", request.headers.getFirst("User-Agent"));
        long[] last = progress.get(progress.size() - 1);
        // The last progress call must report all bytes written; done is OR-ed so any call that
        // reported completion counts.
        assertEquals(last[1], last[0]);
        assertTrue(finished[0]);

        final boolean[] secondDone = new boolean[1];
        // A second upload with a new listener checks that completion is reported again, not only
        // for the first request.
        upload(Arrays.asList(file("c.jpg", 10)), (written, length, done) -> secondDone[0] |= done);
        assertTrue(secondDone[0]);
    }

    @Test
    public void partsTakeTheirTypeFromTheExtensionWithPngAsFallback() throws Exception {
        MultipartBody body = MultiPartUtil.filesToMultipartBody(Arrays.asList(file("a.JPG", 1), file("b.mp4", 1), file("c.unknown", 1)));
        // "a.JPG" gives image/jpeg, so the extension match ignores case; "c.unknown" falls back to
        // image/png.
        assertEquals("image/jpeg", body.part(0).body().contentType().toString());
        assertEquals("video/mp4", body.part(1).body().contentType().toString());
        assertEquals("image/png", body.part(2).body().contentType().toString());
    }
}
