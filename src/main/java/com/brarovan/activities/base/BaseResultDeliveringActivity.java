/*
 * Shows the outcome of background media uploads while the activity is in front. onResume registers
 * two local broadcast receivers; the status receiver hands bundles to onReceivedWork, which picks
 * success or failure and shows a snackbar. onPause unregisters both and drops them, so broadcasts
 * sent while the activity is paused are not shown here.
 */
package com.brarovan.activities.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.brarovan.receivers.ExceptionBroadCastReceiver;
import com.brarovan.receivers.WorkStatusReceiver;
import com.brarovan.sharing_services.MediaUploadingServices;
import com.brarovan.sharing_services.UploadMedia;
import com.brarovan.views.SnackBar;
import com.ixvivio.brarovan.R;

public class BaseResultDeliveringActivity extends FragmentActivity implements
        WorkStatusReceiver.OnWorkStatusReceivedListener {

    /**
     * Recreated on each onResume and set to null in onPause; null means the receiver is not
     * registered.
     */
    private WorkStatusReceiver mWorkStatusReceiver;
    private ExceptionBroadCastReceiver mExceptionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onResume() {

        super.onResume();

        mWorkStatusReceiver = new WorkStatusReceiver();
        mWorkStatusReceiver.addWorkStatusListener(BaseResultDeliveringActivity.this);

        // LocalBroadcastManager only delivers broadcasts sent within this process.
        IntentFilter mIntentFilter = new IntentFilter("com.brarovan.receivers.StatusBroadcast");
        LocalBroadcastManager.getInstance(BaseResultDeliveringActivity.this).registerReceiver(
                mWorkStatusReceiver, mIntentFilter);
        mExceptionReceiver = new ExceptionBroadCastReceiver();
        mExceptionReceiver.setContext(getApplicationContext());
        IntentFilter mExceptionIntentFilter = new IntentFilter(
                "com.brarovan.receivers.ExceptionBroadCast");

        LocalBroadcastManager.getInstance(BaseResultDeliveringActivity.this).registerReceiver(
                mExceptionReceiver, mExceptionIntentFilter);

    }

    @Override
    protected void onPause() {
        // The null checks make a pause without a matching resume harmless, and unregistering
        // happens before super.onPause.
        if (mWorkStatusReceiver != null) {
            mWorkStatusReceiver.removeWorkStatusListener(this);
            LocalBroadcastManager.getInstance(BaseResultDeliveringActivity.this).unregisterReceiver(
                    mWorkStatusReceiver);
            mWorkStatusReceiver = null;
        }
        if (mExceptionReceiver != null) {
            LocalBroadcastManager.getInstance(BaseResultDeliveringActivity.this).unregisterReceiver(
                    mExceptionReceiver);
            mExceptionReceiver = null;
        }
        super.onPause();
    }


    /**
     * The twitter string is used only when mUploadOn equals UPLOAD_ON_TWITTER; any other value or
     * null media gets the facebook string. Shown for 3000 ms.
     */
    public void onWorkStatusSuccess(final UploadMedia mUploadMedia) {

        SnackBar.make(this, 3000, getResources().getString(mUploadMedia != null && UploadMedia.UPLOAD_ON_TWITTER.equals(mUploadMedia.mUploadOn) ? R.string.photo_posted_on_twitter : R.string.photo_posted_on_facebook), getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnackBar.hide();
            }
        });
    }

    /**
     * Shown for 10000 ms. Retry restarts MediaUploadingServices with the same media bundle; with
     * null media the button does nothing and the snackbar stays.
     */
    public void onWorkStatusFailure(final UploadMedia mUploadMedia) {

        SnackBar.make(this, 10000, getResources().getString(mUploadMedia != null && UploadMedia.UPLOAD_ON_TWITTER.equals(mUploadMedia.mUploadOn) ? R.string.unable_to_post_photo_on_twitter : R.string.unable_to_post_photo_on_facebook), getResources().getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadMedia != null) {
                    Intent mIntent = new Intent(BaseResultDeliveringActivity.this,
                            MediaUploadingServices.class);
                    mIntent.putExtras(mUploadMedia.getBundle());
                    startService(mIntent);
                    SnackBar.hide();
                }
            }
        });
    }

    /**
     * Bundles without a "success" key are ignored; media may be absent, and both handlers accept
     * it as null.
     */
    @Override
    public void onReceivedWork(Bundle extras) {
        UploadMedia mUploadMedia = extras.getParcelable("media");
        if (extras.containsKey("success")) {
            if (extras.getBoolean("success")) {
                onWorkStatusSuccess(mUploadMedia);
            } else {
                onWorkStatusFailure(mUploadMedia);
            }
        }
    }
}
