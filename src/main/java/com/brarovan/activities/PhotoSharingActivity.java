/*
 * Shares a saved collage on Facebook, Twitter, Instagram or any app that accepts an image.
 * Facebook and Twitter first log in when no usable token or stored account exists. They then post
 * by starting MediaUploadingServices with an UploadMedia bundle, while Instagram and the generic
 * share send an ACTION_SEND intent with the saved URI. Facebook login results reach
 * loginResultFacebookCallback only because onActivityResult forwards them to the CallbackManager.
 * A Twitter login stores the account in BraroVanSession and then calls the share again. Failures
 * appear as snack bars chosen by two error codes.
 */
package com.brarovan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brarovan.EventStorage;
import com.brarovan.BraroVanSession;
import com.brarovan.activities.base.BaseFragmentActivity;
import com.brarovan.objects.CollageObject;
import com.brarovan.objects.ICTwitter;
import com.brarovan.sharing_services.MediaUploadingServices;
import com.brarovan.sharing_services.UploadMedia;
import com.brarovan.views.SnackBar;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.twitter.Twitter;
import com.ixvivio.brarovan.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Base activity for sharing a saved collage on Facebook, Twitter, Instagram and other apps
 */

public abstract class PhotoSharingActivity extends BaseFragmentActivity {
    /**
     * Read by the Facebook login callback through getPhotoCollageObject, so it must hold the saved
     * collage before a login completes; if it is null, posting does nothing.
     */
    protected CollageObject mCollageObject; // Stores the Photo which has been saved to disk
    /**
     * Codes passed to onFacebookError and onTwitterError; onTwitterError treats any code other
     * than the login one as a posting error.
     */
    private static final int ERROR_UNABLE_TO_LOGIN = 111;
    private static final int ERROR_UNABLE_TO_POST = 112;
    private CallbackManager mFacebookCallbackManager;

    /*
        Return the Working CollageObject..
     */
    public CollageObject getPhotoCollageObject() {
        return mCollageObject;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the login callback at creation so a login started by onStartSharingOnFacebook
        // has a receiver.
        if (mFacebookCallbackManager == null) {
            mFacebookCallbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, loginResultFacebookCallback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registers again and forwards every result to the Facebook manager; any exception thrown
        // in doing so is swallowed here.
        try {
            // Facebook Callback Handling
            if (mFacebookCallbackManager == null) {
                mFacebookCallbackManager = CallbackManager.Factory.create();
            }
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager, loginResultFacebookCallback);
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {

        }
    }

    // Custom Callback for Login to Facebook
    public FacebookCallback<LoginResult> loginResultFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Posting starts only if publish_actions was granted in this login; the Facebook user
            // id is put on the Parse installation in either case, and any exception shows the
            // login error.
            Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
            Log.d("permissions", "permissions: " + permissions);
            try {
                if (permissions.contains("publish_actions")) {
                    // User has loggedIn to facebook and has granted us Posting Permission, Start Posting
                    onStartPostingOnFacebook(getPhotoCollageObject());
                }
                ParseInstallation.getCurrentInstallation().put("facebookId", loginResult.getAccessToken().getUserId());
            } catch (Exception ignored) {
                onFacebookError(ERROR_UNABLE_TO_LOGIN);
            }
        }

        @Override
        public void onCancel() {
            Log.d("Sharing", "onCancel");
            // A cancelled or failed login is logged out, so the next share attempt starts a fresh
            // login.
            LoginManager.getInstance().logOut();
        }

        @Override
        public void onError(FacebookException exception) {
            onFacebookError(ERROR_UNABLE_TO_LOGIN);
            LoginManager.getInstance().logOut();
        }
    };

    /**
     * Shows a dismissible snack bar for the login or posting code; any other code shows nothing.
     */
    public void onFacebookError(int errorCode) {
        if (errorCode == ERROR_UNABLE_TO_LOGIN) {
            SnackBar.make(this, 3000L, getResources().getString(R.string.unable_to_login_to_facebook), getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnackBar.hide();
                }
            });
        } else if (errorCode == ERROR_UNABLE_TO_POST) {
            SnackBar.make(this, 3000L, getResources().getString(R.string.unable_to_post_photo_on_facebook), getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnackBar.hide();
                }
            });
        }
    }

    public void onTwitterError(int errorCode) {
        if (errorCode == ERROR_UNABLE_TO_LOGIN) {
            SnackBar.make(this, 3000L, getResources().getString(R.string.unable_to_login_to_twitter), getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnackBar.hide();
                }
            });
        } else {
            SnackBar.make(this, 3000L, getResources().getString(R.string.unable_to_post_photo_on_twitter), getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnackBar.hide();
                }
            });
        }
    }

    /*
        Below are common methods responsible for communication between activity and MediaUploadingServices
     */
    public synchronized void onStartSharingOnFacebook(CollageObject collageObject) {
        // Posts at once when the current token already holds publish_actions; otherwise it
        // requests that permission, and the login callback posts on success.
        if (AccessToken.getCurrentAccessToken() != null) {
            if (AccessToken.getCurrentAccessToken().getUserId() != null) {
                if (AccessToken.getCurrentAccessToken().getPermissions() != null) {
                    if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                        onStartPostingOnFacebook(collageObject);
                        return;
                    }
                }
            }
        }
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("publish_actions");
        LoginManager.getInstance().logInWithPublishPermissions(this, permissions);
    }

    public synchronized void onStartPostingOnFacebook(CollageObject collageObject) {
        // A null collage or one with no saved path is skipped silently. The upload runs in
        // MediaUploadingServices, so only failures while building or starting it reach
        // onFacebookError. The stored Twitter account is attached here too.
        if (collageObject != null) {
            if (collageObject.mSavedCollagePath != null) {
                try {
                    Log.d("Sharing", "onStartPostingOnFacebook");
                    String uriString = collageObject.mSavedCollagePath;
                    UploadMedia mUploadMedia = new UploadMedia();
                    mUploadMedia.mUploadOn = "facebook";
                    mUploadMedia.mUriString = uriString;
                    mUploadMedia.mICTwitter = BraroVanSession.icTwitter;
                    Intent mIntent = new Intent(this, MediaUploadingServices.class);
                    mIntent.putExtras(mUploadMedia.getBundle());
                    startService(mIntent);
                } catch (Exception e) {
                    onFacebookError(ERROR_UNABLE_TO_POST);
                }
            }
        }
    }

    public synchronized void onStartSharingOnTwitter(final CollageObject collageObject) {
        // A stored username means an earlier login, so the post goes out without logging in.
        if (BraroVanSession.icTwitter != null) {
            if (BraroVanSession.icTwitter.username != null) {
                onStartPostingOnTwitter(collageObject);
                return;
            }
        }
        ParseTwitterUtils.logIn(this, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {

                // On success the Twitter id, screen name and tokens are saved to the session, then
                // onStartSharingOnTwitter runs again, now finds the username and posts. A
                // non-numeric user id makes Long.parseLong throw, which is reported as a login
                // error.
                if (err != null) {
                    onTwitterError(ERROR_UNABLE_TO_LOGIN);
                    return;
                } else {
                    try {
                        Twitter twitter = ParseTwitterUtils.getTwitter();
                        if (twitter.getUserId() != null) {
                            if (twitter.getScreenName() != null) {
                                ICTwitter icTwitter = new ICTwitter();
                                icTwitter.userId = Long.parseLong(twitter.getUserId());
                                icTwitter.username = twitter.getScreenName();
                                icTwitter.accessToken = twitter.getAuthToken();
                                icTwitter.accessTokenSecret = twitter.getAuthTokenSecret();
                                BraroVanSession.icTwitter = icTwitter;
                                BraroVanSession.storeSession(PhotoSharingActivity.this);
                                // Now post the image on Twitter
                                if (mHandler != null) {
                                    // When a handler exists, the retry is posted to it rather than
                                    // run inside this login callback.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onStartSharingOnTwitter(collageObject);
                                        }
                                    });
                                } else {
                                    onStartSharingOnTwitter(collageObject);
                                }
                                ParseInstallation.getCurrentInstallation().put("twitter-id", twitter.getScreenName());
                            } else {
                                onTwitterError(ERROR_UNABLE_TO_LOGIN);
                            }
                        } else {
                            onTwitterError(ERROR_UNABLE_TO_LOGIN);
                        }
                    } catch (Exception ignored) {
                        onTwitterError(ERROR_UNABLE_TO_LOGIN);
                    }
                }
            }
        });
    }

    public synchronized void onStartPostingOnTwitter(CollageObject collageObject) {
        // Same path as the Facebook post with upload target twitter; failures while building or
        // starting the service show the posting error.
        if (collageObject != null) {
            if (collageObject.mSavedCollagePath != null) {
                try {
                    String uriString = collageObject.mSavedCollagePath;
                    UploadMedia mUploadMedia = new UploadMedia();
                    mUploadMedia.mUploadOn = "twitter";
                    mUploadMedia.mUriString = uriString;
                    mUploadMedia.mICTwitter = BraroVanSession.icTwitter;
                    Intent mIntent = new Intent(this, MediaUploadingServices.class);
                    mIntent.putExtras(mUploadMedia.getBundle());
                    startService(mIntent);
                } catch (Exception e) {
                    onTwitterError(ERROR_UNABLE_TO_POST);
                }
            }
        }
    }


    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Presence is judged by whether getPackageInfo throws NameNotFoundException.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized void onStartSharingOnInstagram(CollageObject collageObject) {
        boolean sharingCompleted = false;
        // Sends the saved URI straight to the Instagram app. sharingCompleted stays false if the
        // app is missing, no activity resolves or anything throws, and then the not-found snack
        // bar is shown.
        if (isPackageInstalled("com.instagram.android", getApplicationContext())) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(collageObject.mSavedUriString));
                share.setPackage("com.instagram.android");
                if (null != share.resolveActivity(getPackageManager())) {
                    startActivity(share);
                    sharingCompleted = true;
                    EventStorage.onPhotoSharedOnInstagram();
                }
            } catch (Exception ignored) {
            }
        }

        if (!sharingCompleted) {
            SnackBar.make(this, 3000L, getResources().getString(R.string.instagram_not_found), getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnackBar.hide();
                }
            });
        }
    }

    public synchronized void onStartSharingOnMore(CollageObject collageObject) {
        // Logs the event and opens a chooser for any app accepting an image, with no login or
        // install check.
        EventStorage.onPhotoSharedOnMore();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(collageObject.mSavedUriString));
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_on_more)));
    }

}
