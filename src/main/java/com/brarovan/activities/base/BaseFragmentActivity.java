/*
 * Base for screens that host a fixed, ordered set of BaseFragment pages, which a ViewPager can
 * show once setViewPager is called, plus shared back handling, phone photo scanning and an app
 * rating flow. onCreate locks the orientation, sets the subclass layout, rebuilds or creates the
 * fragments from getFragmentTags, then calls onViewCreated and one of the first-time or recreated
 * hooks. The tags the FragmentManager gave each fragment are saved in onSaveInstanceState and read
 * back by createOrRestoreFragments, so existing instances are reused after recreation. Background
 * work reports back through mHandler, so subclass callbacks run on the main thread.
 */
package com.brarovan.activities.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.brarovan.BraroVanSession;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.managers.DisplayManager;
import com.brarovan.photos.PhoneAlbum;
import com.brarovan.photos.PhoneGalleryPhotos;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.SnackBar;
import com.parse.ParseInstallation;
import com.ixvivio.Utils.Util;
import com.ixvivio.dialogs.AppRatingDialog;
import com.ixvivio.brarovan.R;
import com.ixvivio.storage.FileUtils;

import java.util.ArrayList;

/**
 * Subclasses supply the layout, the ordered fragment tags, a factory for each tag and the
 * lifecycle hooks declared below.
 */
public abstract class BaseFragmentActivity extends
		BaseResultDeliveringActivity {

	private ViewPager mViewPager;
	/**
	 * Static, so shared by every instance; each onCreate overwrites both from the is_tablet
	 * resource, and a tablet is always treated as landscape.
	 */
	public static boolean isTablet = false;
	public static boolean isLandscape = false;
	/**
	 * Created in onCreate on the main thread, so posted tasks run on the main looper; null before
	 * onCreate.
	 */
	public Handler mHandler;

	public abstract void onActivityCreatedForFirstTime();

	public abstract void onActivityRecreated(Bundle savedInstanceState);

	public abstract int getViewLayoutID();

	public abstract void onViewCreated();

	/**
	 * The order of these tags fixes each fragment's index in fragments and therefore its pager
	 * page.
	 */
	public abstract String [] getFragmentTags();
    public abstract BaseFragment getFragmentInstanceForTag(String tagOfFragment);
	public abstract void initializeFragments(ArrayList<BaseFragment> fragmentsInActivity);

	protected boolean mWillCloseActivityDueToBackPress = false;
	/**
	 * Zero until the first press, so the first press always takes the toast branch of
	 * onBackClicked.
	 */
	private long mLastTimeBackPressed = 0;
    /**
     * True while a fetchLocalPhotos scan is running; read and written only while holding lock.
     */
    private boolean executing;
    /**
     * Filled by createOrRestoreFragments in tag order; index i here is pager page i.
     */
    protected ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private Object lock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Glide's disk cache clear does blocking I/O and is not allowed on the main thread, so it
        // runs on its own thread and onCreate does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getApplicationContext()).clearDiskCache();
            }
        }).start();
		isTablet = getResources().getBoolean(R.bool.is_tablet);

		if (isTablet) {
			isLandscape = true;
			Display mDisplay = getWindowManager().getDefaultDisplay();
			int orientation = mDisplay.getRotation();

			// Example: a tablet reporting ROTATION_180 is locked to reverse landscape, while
			// ROTATION_0 or ROTATION_90 lock normal landscape.
			switch (orientation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_90:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;

			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
		} else {
			isLandscape = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		new DisplayManager(BaseFragmentActivity.this);
		mHandler = new Handler();

		// The layout is set before fragments are restored, and onViewCreated runs only after
		// fragments is already filled.
		setContentView(getViewLayoutID());
        // Any failure while tagging the crash report is swallowed so it cannot stop creation.
        try{
            Crashlytics.getInstance().core.
                    setString("CurrentView", this.toString());
        }catch (Exception e){}
		// Stays null on first creation or when the saved state lacks the map, in which case each
		// tag is looked up as itself.
		Bundle mapBundle = null;
        if(savedInstanceState!=null){
            try {
                mapBundle = savedInstanceState.getBundle("fragment-map-bundle");
            }catch (Exception e){}
        }
        createOrRestoreFragments(mapBundle);
        onViewCreated();
        // A fresh start picks its hook from the boolean "internal" extra, where an absent extra
        // counts as false and takes the third-party path; a recreation goes only to
        // onActivityRecreated.
        if(savedInstanceState==null){
            Intent intent = getIntent();
            boolean internallyCalled = intent.getBooleanExtra("internal",false);
            if(internallyCalled){
                onActivityCreatedForFirstTime();
                Answers.getInstance().logEvent("onActivityOpenedInternally");

            }else{
                onActivityOpenedViaThirdParty(intent);
                Answers.getInstance().logEvent("onActivityOpenedViaThirdParty");
            }

        }else{
            this.onActivityRecreated(savedInstanceState);
        }
        BraroVanSession.loadSession(this);
	}

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Forwards memory pressure to Glide so it can shrink its caches.
        Glide.with(getApplicationContext()).onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.with(getApplicationContext()).onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Maps each fragment's mICTag to the tag the FragmentManager holds for it; restoration
        // looks this up with the getFragmentTags entries as keys, so those must equal mICTag.
        Bundle mapBundle = new Bundle();
        for (BaseFragment fragment : fragments) {
            mapBundle.putString(fragment.mICTag, fragment.getTag());
        }

        outState.putBundle("fragment-map-bundle", mapBundle);
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("Configuration", "onConfiguration Changed");
		String showStr;
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			showStr = "SHOW";
			Log.d("Configuration", "onKeyboard: " + showStr);
		} else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			showStr = "Hidden";
			Log.d("Configuration", "onKeyboard: " + showStr);
		} else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_UNDEFINED) {
			showStr = "Undefined";
			Log.d("Configuration", "onKeyboard: " + showStr);
		}
		String orient;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orient = "Landscape";
			Log.d("Configuration", "Orientation: " + orient);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orient = "Portrait";
			Log.d("Configuration", "Orientation: " + orient);
		} else if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			orient = "Landscape";
			Log.d("Configuration", "Orientation: " + orient);
		}

	}

    /**
     * Example: with tags {"a","b"} and a saved map a→x, fragment "x" is reused if the
     * FragmentManager still holds it, while "b" is looked up as "b"; a miss gets a new instance
     * from getFragmentInstanceForTag using the unmapped tag. Entries are appended to fragments
     * without clearing it.
     */
    public void createOrRestoreFragments(Bundle bundle) {
        String[] fragmentTags = getFragmentTags();

        for (String tag : fragmentTags) {
            String mappedTag = tag;
            if (bundle != null) {
                mappedTag = bundle.getString(tag, tag);
            }

            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(mappedTag);

            BaseFragment baseFragment = null;
            if (fragment != null) {
                // The cast requires every fragment found under these tags to be a BaseFragment.
                baseFragment = (BaseFragment) fragment;
            } else {
                baseFragment = getFragmentInstanceForTag(tag);
            }
            fragments.add(baseFragment);
        }

        initializeFragments(fragments);
    }


	public void onForceBackPressed() {
		finish();
	}

	public void onUserBackPressedOnce() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.back_press_exit), Toast.LENGTH_SHORT).show();
	}

	public void onBackClicked(View v) {

		// Example: a press at time t shows the toast; another before t+60000 ms finishes the
		// activity, while one at t+90000 ms shows the toast again and restarts the window.
		if (System.currentTimeMillis() - mLastTimeBackPressed < 60000) {
			onForceBackPressed();
		} else {
			mLastTimeBackPressed = System.currentTimeMillis();
			onUserBackPressedOnce();
		}

	}

    /**
     * By default a third-party launch is handled like an internal first creation; overriding lets
     * a subclass read the incoming intent.
     */
    protected void onActivityOpenedViaThirdParty(Intent intent){
        onActivityCreatedForFirstTime();
        Log.d("BraroVan", "onActivityOpenedViaThirdParty");
    }

	@Override
	public void onBackPressed() {
		onBackClicked(null);
	}

    public int getCountOfFragments(){
        return fragments.size();
    }

    /**
     * Only the upper bound is checked; a negative i throws from ArrayList.get.
     */
    public BaseFragment getFragmentAtIndex(int i){
        if(i<fragments.size()) {
            return fragments.get(i);
        }
        return null;
    }

    public String getTitleAtIndex(int i){
        if(i<fragments.size()){
            return fragments.get(i).getTitle();
        }
        return "";
    }

    /**
     * Returns null until setViewPager has been called or when the pager position falls outside
     * fragments.
     */
    public BaseFragment getVisibleFragment(){
        BaseFragment fragment = null;
        if(mViewPager!=null) {
            int pagerPosition = mViewPager.getCurrentItem();
            if (fragments != null && pagerPosition >= 0 && pagerPosition < fragments.size()) {
                fragment = fragments.get(pagerPosition);
            }
        }
        return fragment;
    }

    /**
     * Requires setViewPager to have been called first; indexes at or past the count are ignored.
     */
    public void showFragmentAtIndex(int i,boolean smooth){
        if(i<fragments.size()) {
            mViewPager.setCurrentItem(i,smooth);
        }
    }

    public void showFragmentAtIndex(int i){
        if(i<fragments.size()) {
            mViewPager.setCurrentItem(i,true);
        }
    }

	/**
	 * The adapter reads the live fragments list, so fragments must already be filled when this is
	 * called.
	 */
	public void setViewPager(ViewPager viewPager){
		mViewPager = viewPager;
        mViewPager.setAdapter(new BaseViewPagerAdapter(this.getSupportFragmentManager()));
	}

    public void postTaskOnHandler(Runnable runnable){
        mHandler.post(runnable);
    }
    /**
     * Inner class, so every call reads the enclosing activity's fragments list and count, titles
     * and items stay consistent.
     */
    public class BaseViewPagerAdapter extends FragmentPagerAdapter {

        public BaseViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getCountOfFragments();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitleAtIndex(position);
        }

        @Override
        public Fragment getItem(int i) {
            return getFragmentAtIndex(i);
        }
    }

    /**
     * Empty hooks that fetchLocalPhotos posts to the main thread; subclasses override the ones
     * they need.
     */
    public void onPhotosFetched(ArrayList<PhoneAlbum> albums){

    }

    public void onPhotosNotFound(){

    }

    public void onUnableToReadPhotos(){

    }

    /**
     * Rotation falls back to 0 if it cannot be read. A resolvable file path is preferred;
     * otherwise the URI string is stored and isUri set. Any failure while building the object
     * returns null, so callers must handle null.
     */
    protected PhotoObject getPhotoObjectFromUri(Uri uri){
        int rotation = 0;
        try {
            rotation = Util.getRotationAngle(getApplicationContext(), uri);
        }catch (Exception e){}
        PhotoObject introPhotoObject = null;
        try {
            String path = FileUtils.getPath(getApplicationContext(), uri);
            introPhotoObject = new PhotoObject(uri.toString(), rotation, 1000);
            if (path != null) {
                introPhotoObject.photo_url = path;
            } else {
                introPhotoObject.photo_url = uri.toString();
                introPhotoObject.isUri = true;
            }
            return introPhotoObject;
        }catch (Exception e){
            return null;
        }
    }


    protected void fetchLocalPhotos(){
        // Only one scan runs at a time: a call while executing is true returns at once and no
        // callback is posted for it.
        synchronized (lock) {
            if (executing) {
                return;
            } else {
                executing = true;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PhoneGalleryPhotos phonePhotos = new PhoneGalleryPhotos(getContentResolver());
                    final ArrayList<PhoneAlbum> albums = phonePhotos.getPhoneAlbum();
                    // The flag is cleared before the result is posted, so a callback may start a
                    // new fetch.
                    synchronized (lock) {
                        executing = false;
                    }
                    // An empty album list is a read that found no photos.
                    if (albums.size() == 0) {
                        postTaskOnHandler(new Runnable() {
                            @Override
                            public void run() {
                                onPhotosNotFound();
                            }
                        });
                    }else {
                        // Example: three albums get FRAGMENT_INDEX 1, 2, 2; the first album is
                        // always the one set to 1.
                        for(PhoneAlbum album : albums){
                            album.FRAGMENT_INDEX = 2;
                        }
                        albums.get(0).FRAGMENT_INDEX = 1;
                        postTaskOnHandler(new Runnable() {
                            @Override
                            public void run() {
                                onPhotosFetched(albums);
                            }
                        });
                    }
                }catch (Exception e){
                    // Any exception in the scan clears the flag and reports onUnableToReadPhotos
                    // instead of a result.
                    synchronized (lock) {
                        executing = false;
                    }
                    postTaskOnHandler(new Runnable() {
                        @Override
                        public void run() {
                            onUnableToReadPhotos();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void onPause() {
        // The session is stored before super.onPause, so it is written each time the activity
        // leaves the foreground.
        SnackBar.onActivityPaused();
        BraroVanSession.storeSession(this);
        super.onPause();
    }

    protected AppRatingDialog mAppRatingDialog = null;

    /**
     * Later does nothing, leaving the dialog eligible again; Never persists mShouldShowLater as
     * false when a rating helper exists.
     */
    protected AppRatingDialog.OnAppRatingDialogAction mOnAppRatingDialogAction = new AppRatingDialog.OnAppRatingDialogAction() {
        @Override
        public void onRateNowClicked(AppRatingDialog dialog) {
            onRateUsClicked();
        }

        @Override
        public void onRateLaterClicked(AppRatingDialog dialog) {

        }

        @Override
        public void onRateNeverClicked(AppRatingDialog dialog) {
            if(BraroVanSession.mRatingHelper != null) {
                BraroVanSession.mRatingHelper.mShouldShowLater = false;
                BraroVanSession.storeSession(BaseFragmentActivity.this);
            }
            Answers.getInstance().logEvent("Never Rate");
        }
    };

    /**
     * Loads the session if the helper is missing, shows the dialog only when the helper allows it,
     * then records that it was shown.
     */
    protected void onShowAppRatingDialog() {

        if(BraroVanSession.mRatingHelper == null) {
            BraroVanSession.loadSession(this);
        }

        if (BraroVanSession.mRatingHelper != null && BraroVanSession.mRatingHelper.shouldShowRatingDialog(getApplicationContext())) {
            mAppRatingDialog = new AppRatingDialog(BaseFragmentActivity.this, mOnAppRatingDialogAction);
            mAppRatingDialog.show();
            BraroVanSession.mRatingHelper.showingDialog();
        }

    }
    public void onRateUsClicked() {
        if(BraroVanSession.mRatingHelper != null) {
            BraroVanSession.mRatingHelper.mAppRated = true;
            BraroVanSession.storeSession(this);
        }

        // The store app's market URI is tried first; if starting it throws, for example when no
        // app handles that scheme, the store web page is opened instead.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent rateUs = new Intent(Intent.ACTION_VIEW, uri);

        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop, so older versions use
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            rateUs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        else
            rateUs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(rateUs);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }

        // Marks this install as rated on the Parse backend; saveEventually queues the write if it
        // cannot be sent now.
        ParseInstallation mParseInstallation = ParseInstallation.getCurrentInstallation();
        mParseInstallation.put("rated", "true");
        mParseInstallation.saveEventually();

        Answers.getInstance().logEvent("App Rated");
    }

}
