package com.brarovan.sharing_services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * A started service with no binding. Each start command carries one UploadMedia in its extras and
 * is dispatched by mUploadOn.
 */
public class MediaUploadingServices extends Service {

    ArrayList<UploadMedia> uploadMedias;

    @Override
    public void onCreate() {
        super.onCreate();

        if(uploadMedias == null)
            uploadMedias = new ArrayList<>();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(uploadMedias == null)
            uploadMedias = new ArrayList<>();

        Bundle bundle = intent.getExtras();

        if(bundle != null){
            UploadMedia uploadMedia = new UploadMedia(bundle);
            uploadMedia.display();

            // mUploadOn must be non-null here. Values other than twitter and facebook start no
            // upload.
            if(uploadMedia.mUploadOn.contentEquals(UploadMedia.UPLOAD_ON_TWITTER)){
                uploadOnTwitter(uploadMedia);
            }
            else if(uploadMedia.mUploadOn.contentEquals(UploadMedia.UPLOAD_ON_FACEBOOK)){
                uploadOnFacebook(uploadMedia);
            }
        }

        // If the process is killed, this intent is not redelivered.
        return START_NOT_STICKY;
    }

    public void uploadOnTwitter(UploadMedia uploadMedia){
        // The uploader's callbacks outlive this call, so it gets the application context rather
        // than the service.
        TwitterMediaUploader mediaUploader = new TwitterMediaUploader(getApplicationContext(), uploadMedia);
        mediaUploader.startUpload();
    }

    public void uploadOnFacebook(UploadMedia uploadMedia){
        FacebookMediaUploaderService mediaUploaderService = new FacebookMediaUploaderService(getApplicationContext(),
                uploadMedia);

        mediaUploaderService.startUpload();
    }

}
