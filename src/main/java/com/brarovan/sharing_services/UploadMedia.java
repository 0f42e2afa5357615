/*
 * Describes one share: the source file path, the target network, Twitter credentials, the tweet
 * text and a state code. It moves between components as a Parcelable. getBundle stores an instance
 * under the key "media", and the Bundle constructor reads that same key back.
 * MediaUploadingServices relies on this key in both start intents and result bundles.
 */
package com.brarovan.sharing_services;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brarovan.objects.ICTwitter;

public class UploadMedia implements Parcelable {

    public String mUriString;
    public ICTwitter mICTwitter;
    public String mUploadOn;
    public String mUserText = "";
    /**
     * Holds one of the STATE_ codes below; the default 0 equals STATE_PENDING.
     */
    public int mState = 0;

    public static final String UPLOAD_ON_TWITTER = "twitter";
    public static final String UPLOAD_ON_FACEBOOK = "facebook";
    public static final int STATE_PENDING = 0;
    public static final int STATE_COMPLETED = 1;
    public static final int STATE_IN_PROGRESS = 2;
    public static final int STATE_FAILED = -1;

    public UploadMedia(){
    }

    /**
     * Only four fields are copied, so mState stays at its default of 0 here. If the bundle has no
     * "media" entry, this throws.
     */
    public UploadMedia(Bundle bundle){
        UploadMedia uploadMedia = bundle.getParcelable("media");
        this.mUriString = uploadMedia.mUriString;
        this.mICTwitter = uploadMedia.mICTwitter;
        this.mUploadOn = uploadMedia.mUploadOn;
        this.mUserText = uploadMedia.mUserText;
    }

    /**
     * Reads must follow the exact order of writeToParcel: path, target, credentials, state, text.
     */
    protected UploadMedia(Parcel in) {
        mUriString = in.readString();
        mUploadOn = in.readString();
        mICTwitter = in.readParcelable(ICTwitter.class.getClassLoader());
        mState = in.readInt();
        mUserText = in.readString();
    }

    public void display(){
        Log.d("UploadMedia", "UriString: "+mUriString);
        Log.d("UploadMedia", "UploadOn: "+mUploadOn);
    }

    public Bundle getBundle(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("media", this);

        return bundle;
    }

    public static final Creator<UploadMedia> CREATOR = new Creator<UploadMedia>() {
        @Override
        public UploadMedia createFromParcel(Parcel in) {
            return new UploadMedia(in);
        }

        @Override
        public UploadMedia[] newArray(int size) {
            return new UploadMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUriString);
        dest.writeString(mUploadOn);
        dest.writeParcelable(mICTwitter, flags);
        dest.writeInt(mState);
        dest.writeString(mUserText);
    }
}
