/*
 * Supplies image bytes to Fresco over HTTP. fetch builds a GET for the URI held in the FetchState
 * and registers a cancellation hook on the producer context. It then enqueues the call on OkHttp's
 * own threads. The enqueue callback reports the outcome through Fresco's callback as a response, a
 * failure or a cancellation.
 */
package cn.jalterex.cloudconnect.tools;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fresco network fetcher: GETs the image URL with OkHttp and hands the body to the image
 * pipeline. A status other than 2xx fails the fetch; a cancelled request cancels the call.
 */
public class ElnImageDownloaderFetcher extends BaseNetworkFetcher<FetchState> {

    /**
     * Held per fetcher, so every request from this instance shares one client and its connection
     * pool instead of creating a client per image.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        return new FetchState(consumer, producerContext);
    }

    @Override
    public void fetch(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        Request request = new Request.Builder()
                .url(fetchState.getUri().toString())
                .get()
                .build();
        final Call call = client.newCall(request);
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                call.cancel();
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancel from onCancellationRequested makes the call fail with an IOException.
                // Checking isCanceled reports that case to Fresco as a cancellation, not as an
                // error.
                if (call.isCanceled()) {
                    callback.onCancellation();
                } else {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful() || body == null) {
                        callback.onFailure(new IOException("Unexpected HTTP code " + response.code()));
                        return;
                    }
                    // contentLength is -1 when the length is unknown, and that value is passed on
                    // unchanged. The body is closed in finally as soon as this call returns, so
                    // the stream has to be consumed inside it.
                    callback.onResponse(body.byteStream(), (int) body.contentLength());
                } catch (Exception e) {
                    if (call.isCanceled()) {
                        callback.onCancellation();
                    } else {
                        callback.onFailure(e);
                    }
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }
}
