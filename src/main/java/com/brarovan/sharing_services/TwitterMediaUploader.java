/*
 * Posts a tweet with one image, for the user whose Twitter credentials travel in UploadMedia. A
 * session and API client are built from the stored token, secret, user id and username. The image
 * file is uploaded through the media service first, and the returned media id is then attached to
 * a status update carrying mUserText. Success is reported only after the tweet is posted; a
 * failure at either step, or an exception during setup, is reported as failure. Analytics events
 * are named TwitterUpload and carry the username when it is known.
 */
package com.brarovan.sharing_services;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.EventAttributes;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.File;

import retrofit.mime.TypedFile;

public class TwitterMediaUploader extends BaseMediaUploaderService {
    private static final String TAG = "TwitterMediaUploader";

    public TwitterMediaUploader(Context context, UploadMedia uploadMedia) {
        super(context, uploadMedia);
    }

    @Override
    public void startUpload() {
        try {
            // mUriString is used as a filesystem path, not a URI.
            File file = new File(mUploadMedia.mUriString);

            TwitterAuthToken authToken = new TwitterAuthToken(mUploadMedia.mICTwitter.accessToken,
                    mUploadMedia.mICTwitter.accessTokenSecret);

            final TwitterSession twitterSession = new TwitterSession(authToken,
                    mUploadMedia.mICTwitter.userId,
                    mUploadMedia.mICTwitter.username);
            final TwitterApiClient twitterApiClient = new TwitterApiClient(twitterSession);

            MediaService mediaService = twitterApiClient.getMediaService();

            // The file is sent with a fixed image/jpg MIME type, whatever it actually contains.
            mediaService.upload(new TypedFile("image/jpg", file), null, null, new Callback<Media>() {
                @Override
                public void success(Result<Media> result) {
                    String mediaIdString = result.data.mediaIdString;

                    // The media id is kept even if the following tweet fails.
                    mMediaString = mediaIdString;

                    StatusesService statusesService =  twitterApiClient.getStatusesService();
                    Log.d(TAG, "Media Uploaded On Twitter: "+mMediaString);
                    // The tweet text comes from mUserText, which defaults to an empty string in
                    // UploadMedia; the uploaded image is attached by passing mediaIdString, and
                    // the other arguments are left at zero, false or null.
                    statusesService.update(
                            mUploadMedia.mUserText,
                            0L,
                            false,
                            0d,
                            0d,
                            null,
                            false,
                            false,
                            mediaIdString,
                            new Callback<Tweet>() {
                        @Override
                        public void success(Result<Tweet> result) {
                            // Success is reported only here, after both the upload and the tweet
                            // have succeeded.
                            onUploadingSuccess();
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            onUploadingFailed();
                        }
                    });
                }

                @Override
                public void failure(TwitterException exception) {
                    onUploadingFailed();
                }
            });
        } catch (Exception e) {
            onUploadingFailed();
        }
    }

    @Override
    public String getEventName(){
        return "TwitterUpload";
    }

    @Override
    public EventAttributes getSharingAttributes(){
        EventAttributes mAttributes = new EventAttributes();

        // Each level is checked for null, so missing credentials give an empty attribute set
        // instead of an exception.
        if(mUploadMedia != null && mUploadMedia.mICTwitter != null && mUploadMedia.mICTwitter.username != null)
            mAttributes.put("twitter" , mUploadMedia.mICTwitter.username);

        return mAttributes;
    }
}
