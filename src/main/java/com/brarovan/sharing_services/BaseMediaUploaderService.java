/*
 * Shared base for one-shot uploaders: a subclass starts the work in startUpload and reports the
 * outcome through onUploadingSuccess or onUploadingFailed. Each hook sends a local broadcast for
 * this UploadMedia and logs an analytics event. Subclasses can override getEventName and
 * getSharingAttributes to rename the event and add attributes.
 */
package com.brarovan.sharing_services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.EventAttributes;
import com.brarovan.receivers.WorkStatusReceiver;

public abstract class BaseMediaUploaderService {
    /**
     * Subclasses store the id returned by the remote service here, such as a Facebook post id or a
     * Twitter media id.
     */
    protected String mMediaString;
    protected Context mContext;
    protected UploadMedia mUploadMedia;

    public BaseMediaUploaderService(Context context, UploadMedia uploadMedia){
        this.mContext = context;
        this.mUploadMedia = uploadMedia;
    }

    public abstract void startUpload();

    public void onUploadingSuccess(){
        // LocalBroadcastManager delivers only within this process, for example to the receiver
        // MediaUploadingServices registers; the flag is true here and false in onUploadingFailed.
        Intent mBroadcastIntent = WorkStatusReceiver.getBroadcastIntentForUploadMedia(mUploadMedia, true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(mBroadcastIntent);

        // Subclass attributes come first, then the shared Success flag, logged under the
        // subclass's event name.
        EventAttributes mAttributes = getSharingAttributes();
        mAttributes.put("Success" , "True");
        Answers.getInstance().logEvent(getEventName(), mAttributes);
    }

    public void onUploadingFailed(){
        Intent mBroadcastIntent = WorkStatusReceiver.getBroadcastIntentForUploadMedia(mUploadMedia, false);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(mBroadcastIntent);

        EventAttributes mAttributes = getSharingAttributes();
        mAttributes.put("Success" , "False");
        Answers.getInstance().logEvent(getEventName(), mAttributes);
    }

    public EventAttributes getSharingAttributes(){
        return new EventAttributes();
    }

    public String getEventName(){
        return "MediaUploading";
    }
}
