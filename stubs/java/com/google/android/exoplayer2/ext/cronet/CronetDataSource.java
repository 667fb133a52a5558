// Stand-in for CronetDataSource of ExoPlayer's Cronet extension (not served here): its Factory
// hands on to ExoPlayer's own DefaultHttpDataSource.Factory, with the user agent of the engine
// wrapper and the default request properties set on it.
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CronetDataSource {

    private CronetDataSource() {
    }

    public static final class Factory implements HttpDataSource.Factory {

        private final DefaultHttpDataSource.Factory httpDataSourceFactory;

        /**
         * DefaultHttpDataSource reads on the loading thread that calls it, so the executor, which
         * Cronet runs its callbacks on, is not used. An empty user agent (no remote setting) keeps
         * the data source's default one.
         */
        public Factory(CronetEngineWrapper cronetEngineWrapper, Executor executor) {
            httpDataSourceFactory = new DefaultHttpDataSource.Factory();
            String userAgent = cronetEngineWrapper.userAgent;
            if (userAgent != null && !userAgent.isEmpty()) {
                httpDataSourceFactory.setUserAgent(userAgent);
            }
        }

        @Override
        public HttpDataSource createDataSource() {
            return httpDataSourceFactory.createDataSource();
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            httpDataSourceFactory.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }
    }
}
