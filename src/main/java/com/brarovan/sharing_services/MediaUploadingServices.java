/*
 * Runs Twitter and Facebook uploads inside a started service. Each upload is tracked in a list
 * until its result comes back through a local broadcast. The WorkStatusReceiver is registered in
 * onCreate and unregistered in onDestroy, so results are heard only while the service is alive.
 * Every result, success or failure, removes its upload, and the service stops once none remain.
 */
package com.brarovan.sharing_services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.brarovan.receivers.WorkStatusReceiver;

import java.util.ArrayList;

/**
 * A started service with no binding. Each start command carries one UploadMedia in its extras and
 * is dispatched by mUploadOn. uploadMedias holds the uploads in flight; the service stops itself
 * once the last one has reported its result.
 */
public class MediaUploadingServices extends Service implements WorkStatusReceiver.OnWorkStatusReceivedListener {

    /**
     * Shared across start commands; it is created lazily in both onCreate and onStartCommand.
     */
    ArrayList<UploadMedia> uploadMedias;
    WorkStatusReceiver mWorkStatusReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        if(uploadMedias == null)
            uploadMedias = new ArrayList<>();
        mWorkStatusReceiver = new WorkStatusReceiver();
        mWorkStatusReceiver.addWorkStatusListener(this);
        // Uploaders send their results as local broadcasts with this action, which end up in
        // onReceivedWork.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWorkStatusReceiver,
                new IntentFilter(WorkStatusReceiver.BROADCAST_ACTION));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWorkStatusReceiver);
        super.onDestroy();
    }

    @Override
    public void onReceivedWork(Bundle bundle) {
        // The bundle's "media" entry identifies the finished upload; successes and failures are
        // removed alike.
        uploadMedias.remove(bundle.getParcelable("media"));
        if(uploadMedias.isEmpty())
            stopSelf();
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

        // With START_NOT_STICKY below, the service is not restarted after being killed, so the
        // intent here comes from a caller.
        Bundle bundle = intent.getExtras();

        if(bundle != null){
            // Reads the UploadMedia parcelable stored under "media"; extras without that entry
            // make this constructor throw.
            UploadMedia uploadMedia = new UploadMedia(bundle);
            uploadMedia.display();

            // A null mUploadOn throws here; an unknown target queues nothing, and the emptiness
            // check below then stops the service.
            if(uploadMedia.mUploadOn.contentEquals(UploadMedia.UPLOAD_ON_TWITTER)){
                // The upload is added before it starts, so its result always finds it in the list.
                uploadMedias.add(uploadMedia);
                uploadOnTwitter(uploadMedia);
            }
            else if(uploadMedia.mUploadOn.contentEquals(UploadMedia.UPLOAD_ON_FACEBOOK)){
                uploadMedias.add(uploadMedia);
                uploadOnFacebook(uploadMedia);
            }
        }
        // Stops only if this command queued nothing and no earlier upload is still pending.
        if(uploadMedias.isEmpty())
            stopSelf();

        return START_NOT_STICKY;
    }

    public void uploadOnTwitter(UploadMedia uploadMedia){
        // The uploader keeps the application context, which stays valid after this service stops.
        TwitterMediaUploader mediaUploader = new TwitterMediaUploader(getApplicationContext(), uploadMedia);
        mediaUploader.startUpload();
    }

    public void uploadOnFacebook(UploadMedia uploadMedia){
        FacebookMediaUploaderService mediaUploaderService = new FacebookMediaUploaderService(getApplicationContext(),
                uploadMedia);

        mediaUploaderService.startUpload();
    }

}
