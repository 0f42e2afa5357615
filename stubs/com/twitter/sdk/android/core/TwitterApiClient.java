// Stand-in for the Twitter kit's TwitterApiClient: hands out the local media and statuses services.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
    private final TwitterSession mSession;

    public TwitterApiClient(TwitterSession session) {
        mSession = session;
    }

    /**
     * The session is ignored; each call builds a fresh service that works without it.
     */
    public MediaService getMediaService() {
        return new MediaService();
    }

    public StatusesService getStatusesService() {
        return new StatusesService();
    }
}
