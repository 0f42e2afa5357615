/*
 * Hosts the home screen: a view pager that moves between a main fragment and a layouts fragment,
 * with this activity acting as the listener for both. onCreate refreshes an expired Facebook token
 * and calls fetchLocalPhotos while the session says photos are not yet readable. It then registers
 * the main fragment as the Facebook login callback, schedules the rating dialog if the session
 * asks for it, and starts the update service. Main-fragment callbacks open the share, email, store
 * and tutorial screens. A grid tap in the layouts fragment opens photo selection, and a flag
 * cleared in onPause lets only one such launch start until the screen is left.
 */
package com.brarovan.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.brarovan.AppConfigs;
import com.brarovan.BlackAndWhiteApp;
import com.brarovan.EventStorage;
import com.brarovan.BraroVanSession;
import com.brarovan.activities.base.BaseFragmentActivity;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.fragments.CreationsFragment;
import com.brarovan.fragments.LayoutsFragment;
import com.brarovan.fragments.MainFragment;
import com.brarovan.photos.PhoneAlbum;
import com.brarovan.services.AppUpdationServices;
import com.brarovan.tutorial.TutorialActivity;
import com.brarovan.views.SnackBar;
import com.ixvivio.brarovan.R;

import java.util.ArrayList;

public class ClassicActivity extends BaseFragmentActivity
        implements LayoutsFragment.LayoutFragmentListener,
        MainFragment.MainFragmentListener {
    private static final String TAG = "ClassicActivity";

    /**
     * Routes Facebook login results to the main fragment; onActivityResult recreates it if it is
     * still null before forwarding a result.
     */
    private CallbackManager mFacebookCallbackManager;
    /**
     * Set when a grid tap launches BeamSelectionActivity and cleared in onPause, so further taps
     * made before this screen leaves the foreground are ignored.
     */
    private boolean mWillNavigateToNextActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An expired token is refreshed asynchronously; with no token at all nothing is done.
        if (AccessToken.getCurrentAccessToken() != null) {
            if (AccessToken.getCurrentAccessToken().isExpired()) {
                AccessToken.refreshCurrentAccessTokenAsync();
            }
        }
        // Photos are fetched only while the session flag is false; onPhotosFetched sets it once a
        // fetch succeeds.
        if (!BraroVanSession.mAbleToReadPhotos) {
            fetchLocalPhotos();
        }
        if (mFacebookCallbackManager == null) {
            mFacebookCallbackManager = CallbackManager.Factory.create();
        }
        // The main fragment sits at index 0 (see getFragmentTags), so it is cast and registered to
        // receive Facebook login results; with an empty list registration is skipped here and done
        // again in onActivityResult.
        if (fragments != null && fragments.size() > 0) {
            MainFragment mMainFragment = (MainFragment) fragments.get(0);
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager, mMainFragment);
        }

        // Checking if app requested for rating or not...
        if (BraroVanSession.mShowRatingDialog) {
            // Clearing and storing the flag before the 1000 ms delay makes the dialog appear once,
            // even if the activity is recreated before it shows.
            BraroVanSession.mShowRatingDialog = false;
            BraroVanSession.storeSession(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onShowAppRatingDialog();
                }
            }, 1000);
        }
        // The update-check service is started only while no update is known to be available.
        if (!AppConfigs.updateAvailable) {
            // Starting the Updation Service. It checks if there is update available
            Intent mAppUpdationService = new Intent(this, AppUpdationServices.class);
            startService(mAppUpdationService);
        }
    }

    @Override
    public int getViewLayoutID() {
        return R.layout.activity_classicactivity;
    }

    @Override
    public void onViewCreated() {
        // Hands the pager to the base activity and, on KitKat and later in portrait, switches to
        // immersive sticky mode so the status and navigation bars stay hidden until swiped in.
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        setViewPager(viewpager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hiding the Status Bar if it's available on phone...
            if (!isLandscape) {
                viewpager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void onActivityCreatedForFirstTime() {

    }

    @Override
    public void onActivityRecreated(Bundle savedInstanceState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registering again before forwarding makes sure the main fragment receives the result
        // even if onCreate found no fragments.
        if (mFacebookCallbackManager == null) {
            mFacebookCallbackManager = CallbackManager.Factory.create();
        }
        if (fragments != null && fragments.size() > 0) {
            MainFragment mMainFragment = (MainFragment) fragments.get(0);
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager, mMainFragment);
        }
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotosFetched(ArrayList<PhoneAlbum> mPhoneAlbums) {
        // Only the first successful fetch sets the flag and reloads the stored session; later
        // calls change nothing.
        if (!BraroVanSession.mAbleToReadPhotos) {
            BraroVanSession.mAbleToReadPhotos = true;
            BraroVanSession.loadSession(this);
        }
    }

    @Override
    public void onPhotosNotFound() {
    }

    @Override
    public void onUnableToReadPhotos() {
    }

    @Override
    public String[] getFragmentTags() {
        // This order fixes the pager indices: 0 is the main fragment and 1 the layouts fragment,
        // which showFragmentAtIndex calls and the MainFragment casts rely on.
        return new String[]{"mainfragment", "layoutfragment"};
    }

    @Override
    public void initializeFragments(ArrayList<BaseFragment> fragments) {
        // Makes this activity the listener of each created fragment; a CreationsFragment gets no
        // listener.
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof LayoutsFragment) {
                ((LayoutsFragment) fragment).setLayoutFragmentListener(this);
            } else if (fragment instanceof CreationsFragment) {

            } else if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).setMainFragmentListener(this);
            }
        }
    }

    @Override
    public BaseFragment getFragmentInstanceForTag(String tag) {
        // Maps each tag to a new fragment instance; an unknown tag returns null.
        if (tag.contentEquals("layoutfragment")) {
            return new LayoutsFragment();
        } else if (tag.contentEquals("CreationsFragment")) {
            return new CreationsFragment();
        } else if (tag.contentEquals("mainfragment")) {
            return new MainFragment();
        }
        return null;
    }

    // Starting Listeners
    public void onSettingsClicked(View view) {
        // Public with a View parameter so it can act as a click handler; forwards to the main
        // fragment at index 0 and does nothing when no fragments exist.
        if (fragments != null && fragments.size() != 0) {
            MainFragment mainFragment = (MainFragment) fragments.get(0);
            mainFragment.onShowSettingsView();
        }
    }

    // End Listeners

    // Starting Listener for MainFragment
    @Override
    public void onRateUsClicked() {
        super.onRateUsClicked();
    }

    @Override
    public void onShareUsClicked() {
        // Opens a chooser with a plain-text subject and body taken from resources, then logs the
        // share to Answers.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.sharing_string_subject));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.sharing_string_body));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.sharing_string_title)));
        Answers.getInstance().logEvent("App Shared");
    }

    @Override
    public void onContactUsClicked() {
        // Tries an email app prefilled with the support address and subject; if none resolves or
        // building the intent throws, it falls through to a snack bar whose Copy action puts the
        // address on the clipboard and confirms with a second snack bar.
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@photoapp.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "BraroVan Support v3.0");
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
                return;
            }
        } catch (Exception ignored) {
        }
        SnackBar.make(ClassicActivity.this, 3000L, getResources().getString(R.string.unable_to_open_email), getResources().getString(R.string.copy), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("email", "support@photoapp.example");
                    clipboard.setPrimaryClip(clipData);
                    SnackBar.make(ClassicActivity.this, 2000L, getResources().getString(R.string.email_copied_to_clipboard), getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SnackBar.hide();
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });

    }

    @Override
    public void onLayoutClicked() {
        // Pages to the layouts fragment at index 1.
        showFragmentAtIndex(1);
    }

    // End Listener for MainFragment

    // Starting Listener for Layout Fragment


    @Override
    public void onLayoutBackClicked() {
        // Returns to the main fragment at index 0.
        showFragmentAtIndex(0, true);
    }

    @Override
    public void onPhotosClicked() {
        Intent intent = new Intent(this, BeamSelectionActivity.class);
        intent.putExtra("internal", true);
        startActivity(intent);
    }

    @Override
    public void onTutorialClicked() {
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("internal", true);
        startActivity(intent);
    }

    @Override
    public void onUpdateClicked() {
        // Opens this app's store page through the market scheme, always with no history and
        // multiple-task flags; Lollipop and later add new-document, earlier versions
        // clear-when-task-reset. If no app handles the market URI, startActivity throws and the
        // web store page for the same package is opened instead.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent rateUsIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rateUsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            rateUsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(rateUsIntent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }


    @Override
    public synchronized void onCollageGridClicked(int layout_id) {
        // Ignores layout id -1 and any tap while a launch is pending; with the method
        // synchronized, two quick taps start only one activity. The choice is recorded in
        // EventStorage before selection opens with the layout id.
        if (layout_id == -1 || mWillNavigateToNextActivity) {
            return;
        }
        mWillNavigateToNextActivity = true;
        EventStorage.onLayoutSelected(layout_id);
        Intent intent = new Intent(this, BeamSelectionActivity.class);
        intent.putExtra("layoutID", layout_id);
        intent.putExtra("internal", true);
        startActivity(intent);
    }
    // End Listener for Layout Fragment

    private BlackAndWhiteApp.OnBWCrashDetectionListener mOnBWCrashDetectionListener = new BlackAndWhiteApp.OnBWCrashDetectionListener() {
        @Override
        public void onAppCrashedLastTime() {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here lets a grid tap navigate again once the user returns to this
        // screen.
        mWillNavigateToNextActivity = false;
    }
}
