/*
 * Downloads images for Fresco on a pool of three threads. fetch queues fetchSync and ties a
 * cancellation request to the queued task. fetchSync first turns a feed URI into the rendered
 * image's URL with a blocking API call, then opens an HTTP connection and hands a 2xx body to the
 * callback. Errors of any kind go to onFailure, and the stream and connection are released after
 * the callback returns.
 */
package com.prisator.server;

import android.net.Uri;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.prisator.api.model.RenderedImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fresco network fetcher. A feed image URI (see generateFeedUri) is first resolved through the
 * authenticated feed/image call to the rendered image's URL, which is then downloaded. Any other
 * URI is downloaded as it is.
 */
public class RemotoNetworkFetcher extends BaseNetworkFetcher<FetchState> {

    /**
     * Used both to build feed URIs and to recognise them, so the two always agree on the same
     * API_URL prefix.
     */
    private static final String FEED_IMAGE_PATH = "api/v2/remote/feed/image";
    private static final String PARAM_IMAGE_ID = "ImageId";
    private static final int NUM_NETWORK_THREADS = 3;
    /**
     * In milliseconds: 30 s to connect, and again 30 s for each blocking read.
     */
    private static final int TIMEOUT = 30000;

    /**
     * At most three downloads run at once; further fetches wait in the pool's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(NUM_NETWORK_THREADS);

    /**
     * The feed image URI of a route, e.g. https://host/api/v2/remote/feed/image?ImageId=<id>.
     */
    public static String generateFeedUri(String routeId) {
        // The builder encodes the id as a query parameter, and fetchSync reads it back with
        // getQueryParameter.
        return Uri.parse(RemotoConnector.API_URL + FEED_IMAGE_PATH).buildUpon()
                .appendQueryParameter(PARAM_IMAGE_ID, routeId)
                .build()
                .toString();
    }

    private static boolean isFeedUri(Uri uri) {
        return uri.toString().startsWith(RemotoConnector.API_URL + FEED_IMAGE_PATH);
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        return new FetchState(consumer, producerContext);
    }

    @Override
    public void fetch(final FetchState fetchState, final Callback callback) {
        // The Future is kept so that a cancellation request can drop a task that has not started
        // yet.
        final Future<?> future = executorService.submit(() -> fetchSync(fetchState, callback));
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // cancel(false) never interrupts a running download, and onCancellation is sent
                // only when cancel returns true.
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }

    private void fetchSync(FetchState fetchState, Callback callback) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            Uri uri = fetchState.getUri();
            // blockingFirst waits on this pool thread for the authenticated feed/image reply, and
            // the URL it carries is then downloaded like any other URI.
            if (isFeedUri(uri)) {
                RenderedImage image = RemotoConnector.getInstance().api().remoto()
                        .feedImage(uri.getQueryParameter(PARAM_IMAGE_ID))
                        .blockingFirst();
                uri = Uri.parse(image.getUrl());
            }
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int responseCode = connection.getResponseCode();
            // Only codes from 200 to 299 pass; a 304 or a 404, for example, becomes an IOException
            // reported through onFailure.
            if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new IOException("Image URL " + uri + " returned HTTP code " + responseCode);
            }
            inputStream = connection.getInputStream();
            // -1 marks the length as unknown. The callback must finish reading before it returns,
            // since the finally block closes the stream.
            callback.onResponse(inputStream, -1);
        } catch (Throwable e) {
            callback.onFailure(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // nothing left to do with the stream
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
