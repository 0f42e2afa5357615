/*
 * Shares one local image file as a Facebook photo post through ShareApi and reports the outcome
 * through the base class hooks. The path in mUriString becomes a file URI, which is wrapped in
 * single-photo content. The result arrives asynchronously: a post id counts as success, while
 * cancel or error counts as failure.
 */
package com.brarovan.sharing_services;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;

public class FacebookMediaUploaderService extends BaseMediaUploaderService {
    private  static final String TAG = "FacebookMediaService";

    public FacebookMediaUploaderService(Context context, UploadMedia uploadMedia){
        super(context, uploadMedia);
    }

    @Override
    public void startUpload() {
        try {
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setImageUrl(Uri.fromFile(new File(mUploadMedia.mUriString)))
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();

            // The outcome arrives later through this callback; the catch below reports a share
            // that cannot be started.
            ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Any exception while reading the post id or reporting success is turned into
                    // a failure report.
                    try {
                        mMediaString = result.getPostId();
                        onUploadingSuccess();
                    } catch (Exception e) {
                        onUploadingFailed();
                    }
                }

                @Override
                public void onCancel() {
                    onUploadingFailed();
                }

                @Override
                public void onError(FacebookException error) {
                    // The Facebook login is cleared before failure is reported, so a later share
                    // starts without the current session.
                    LoginManager.getInstance().logOut();
                    onUploadingFailed();
                }
            });
        } catch (Exception e) {
            onUploadingFailed();
        }

    }

    @Override
    public String getEventName(){
        return "FBUpload";
    }

}
