// Stand-in for the Twitter kit's Media: an uploaded file, known by its id.
package com.twitter.sdk.android.core.models;

public class Media {
    public final String mediaIdString;

    public Media(String mediaIdString) {
        this.mediaIdString = mediaIdString;
    }
}
