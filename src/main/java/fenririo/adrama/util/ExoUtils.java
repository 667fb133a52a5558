/*
 * Builds ExoPlayer pieces for playback: media items, a renderers factory, and HTTP data sources
 * backed by Cronet. getHttpDataSourceFactory lazily creates one shared HTTP factory and keeps it
 * for the life of the process. getDataSourceFactory applies per-call headers to that shared
 * factory before wrapping it for local and network URIs. Both factory methods are synchronized on
 * the class, so concurrent callers see one factory.
 */
package fenririo.adrama.util;

import fenririo.adrama.service.RemoteConfig;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.RenderersFactory;

import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.ext.cronet.CronetEngineWrapper;

public class ExoUtils {
    private ExoUtils() {}

    //Builds a new media item instance
    public static MediaItem createMediaItem(String mediaId, String title, Uri streamUri) {
        // The MIME type is inferred from the URI. Adaptive formats such as HLS or DASH get their
        // MIME type set, while other streams get null so the player detects the format itself.
        return new MediaItem.Builder()
                .setMediaId(mediaId)
                .setUri(streamUri)
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle(title)
                        .build())
                .setMimeType(Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(streamUri)))
                .build();
    }

    //Builds a new renderer factory instance
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        // Because useExtensionRenderers returns false, the mode is always
        // EXTENSION_RENDERER_MODE_OFF and preferExtensionRenderer has no effect.
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode = useExtensionRenderers()
                ? (preferExtensionRenderer ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;

        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    public static boolean useExtensionRenderers() {
        return false;
    }

    /**
     * Created on first use and reused afterwards. The user agent is read from remote config only
     * at that first creation.
     */
    private static HttpDataSource.Factory cachedHttpDataSourceFactory;

    public static synchronized HttpDataSource.Factory getHttpDataSourceFactory(Context context) {
        if (cachedHttpDataSourceFactory == null) {
            String userAgent = RemoteConfig.getPlayerUserAgent();
            Context applicationContext = context.getApplicationContext();
            CronetEngineWrapper cronetEngineWrapper = new CronetEngineWrapper(
                    applicationContext,
                    userAgent,
                    false);
            // Cronet callbacks run on one dedicated background thread owned by this factory.
            cachedHttpDataSourceFactory = new CronetDataSource.Factory(cronetEngineWrapper, Executors.newSingleThreadExecutor());
        }
        return cachedHttpDataSourceFactory;
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context, Map<String, String> headers) {
        Context applicationContext = context.getApplicationContext();
        HttpDataSource.Factory httpDataSourceFactory = getHttpDataSourceFactory(applicationContext);
        // Headers are set on the shared HTTP factory, so they also apply to data sources that
        // other callers create afterwards. A null map is replaced by an empty one.
        httpDataSourceFactory.setDefaultRequestProperties(headers == null ? new HashMap<>() : headers);
        return new DefaultDataSourceFactory(applicationContext, httpDataSourceFactory);
    }
}
