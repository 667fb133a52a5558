// Stand-in for CronetEngineWrapper of ExoPlayer's Cronet extension (not served here): it keeps the
// user agent that ExoUtils gives it for CronetDataSource.Factory, which hands the requests on to
// ExoPlayer's own DefaultHttpDataSource.
package com.google.android.exoplayer2.ext.cronet;

import android.content.Context;

public final class CronetEngineWrapper {

    final String userAgent;

    /**
     * The context and the choice of the Play services engine only choose a Cronet engine; the
     * HTTP data source that stands in for it needs neither.
     */
    public CronetEngineWrapper(Context context, String userAgent, boolean preferGooglePlayServices) {
        this.userAgent = userAgent;
    }
}
