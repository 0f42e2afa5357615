/*
 * An Android activity that runs a guided tutorial of the collage editor on a built-in sample
 * collage of three photos. onCreate builds the sample, creates one TutorialImageView per collage
 * region and hands them to a single TutorialCollageEditingManager; initializeFragments passes that
 * same manager to the transform, adjustment and filter pages. onViewCreated turns the screen size
 * and resource dimensions into the sizes that place the editor box and the bottom pager. The user
 * moves through the tutorial by changing the pager page and by advancing the mOverlayActionsState
 * counter. The tag-edit, arrow-action and layouts overlays are inflated lazily through
 * StubManager, and their showing flags decide what onBackClicked does.
 */
package com.brarovan.tutorial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brarovan.activities.base.BaseFragmentActivity;
import com.brarovan.adapters.OverlayLayoutsGridAdapter;
import com.brarovan.collage.Collage;
import com.brarovan.collage.CollageRect;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.managers.DisplayManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.overlays.StubManager;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.ArrowActionImageView;
import com.brarovan.views.FrameView;
import com.brarovan.views.SnackBar;
import com.brarovan.views.TagOverlayView;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.editorhandlingviews.ICPatternView;
import com.brarovan.views.editorhandlingviews.TagView;
import com.brarovan.views.maincollageimageview.ReorderHandlerLayout;
import com.ixvivio.Utils.CoordinateMatcher;
import com.ixvivio.brarovan.R;

import java.util.ArrayList;

public class TutorialActivity extends BaseFragmentActivity implements
		ArrowActionImageView.ArrowActionImageViewCallback, ICImageView.OnICImageViewListener,
		TutorialImageView.TutorialGestureListener {
	private static final String TAG = "TutorialActivity";

	/**
	 * Pixel sizes of the areas around the collage frame. These values are only defaults:
	 * onViewCreated recomputes all four from resources and the screen size, depending on
	 * orientation.
	 */
	public int AVAILABLE_BOTTOM_OPTIONS_HEIGHT = 270;
	public int HEIGHT_BELOW_COLLAGE_FRAME = 390;
	public int HEIGHT_ABOVE_COLLAGE_FRAME = 330;
	public int BOTTOM_POSITION_OF_COLLAGE_FRAME = 0;

	/**
	 * Positions in the getFragmentTags array: 1 is "TTransform", 2 "TStop", 3 "TNone", and so on
	 * up to 9 "TStickers". Index 0, "TGestures", has no constant and is the starting page. These
	 * numbers must change together with the order of the tags.
	 */
	private int TRANSFORM_INDEX = 1;
	private int ONE_STOP_INDEX = 2;
	private int NO_VIEW_INDEX = 3;
	private int FILTER_INDEX = 4;
	private int FRAME_INDEX = 5;
	private int PATTERN_INDEX = 6;
	private int TAG_INDEX = 7;
	private int ADJUST_INDEX = 8;
	private int STICKER_INDEX = 9;

	/**
	 * The index last passed to either showFragmentAtIndex overload. onViewScrolled advances the
	 * tutorial only while it is 0, and onExpanded compares it with ONE_STOP_INDEX.
	 */
	private int mCurrentFragmentIndex = 0;

	/**
	 * Each flag is set when its overlay is shown and cleared when it is hidden. onBackClicked
	 * tests them in the order layouts, tag edit, arrow action, and finishes the activity when none
	 * is set.
	 */
	private boolean isTagEditOverlayShowing = false;
	private boolean isNavigationOverlayShowing = false;
	private boolean isArrowActionOverlayShowing = false;
	private boolean isLayoutsOverlayShowing = false;

	/**
	 * The property name and the StubManager animation type are kept in step: X in landscape, Y in
	 * portrait. onViewCreated assigns both, and onExpanded and onContracted use the type.
	 */
	private String KEY_PREFFERED_TRANSLATION = "translationY";
	private int PrefferedAnimationType = StubManager.AnimationTypeTranslateY;

	/**
	 * A single manager shared by the image views and several fragments. Whichever of
	 * createCollageImageViews and initializeFragments runs first creates it, so both end up
	 * holding the same instance.
	 */
	private TutorialCollageEditingManager mManager;
	private CollageObject mCollageObject;
	private OverlayLayoutsGridAdapter mLayoutsGridAdapter;
	/**
	 * Managers of the overlay stubs
	 */
	private StubManager mTagEditOverlayStubManager, mNavigationOverlayStubManager,
			mArrowActionOverlayStubManager, mLayoutsOverlayStubManager, mColorOverlayStubManager;

	// The arrow view which displays the swap hint
	private TArrowView mArrowView;

	/**
	 * Step counter for the tutorial controls. A tutorial_controls_ok click at 0 reveals the action
	 * controls, and a click at 1 reveals the tutorial actions and removes the OK button. At 2, an
	 * adjustments click restores normal layout behaviour. Every one of those three steps
	 * increments the counter.
	 */
	private int mOverlayActionsState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the sample collage with three photos placed at positions 0, 1 and 2.
		CollageObject collageObject = new CollageObject(9);
		PhotoObject object1 = new PhotoObject("1",0,0L);
		PhotoObject object2 = new PhotoObject("2",0,0L);
		PhotoObject object3 = new PhotoObject("3",0,0L);
		object1.positionInCollage = 0;
		object2.positionInCollage = 1;
		object3.positionInCollage = 2;
		collageObject.addPhotoObject(object1);
		collageObject.addPhotoObject(object2);
		collageObject.addPhotoObject(object3);
		
		
		// mCollageObject is rebuilt from the sample's Bundle rather than taken as is. Its mCollage
		// then decides how many image views createCollageImageViews makes.
		Bundle bundle = collageObject.getBundle();
		mCollageObject = new CollageObject(bundle);
		// This must run before setCollageObject, because createCollageImageViews creates mManager
		// when it is still null. Reversing the two calls could dereference a null manager.
		createCollageImageViews();
		mManager.setCollageObject(mCollageObject);
		mManager.onActivityCreated();
		showFragmentAtIndex(0);
	}
	
	@Override
	public int getViewLayoutID() {
		return R.layout.activity_tutorialactivity;
	}

	@Override
	public void onViewCreated() {
		// Landscape slides overlays horizontally and portrait slides them vertically.
		if (isLandscape) {
			PrefferedAnimationType = StubManager.AnimationTypeTranslateX;
			KEY_PREFFERED_TRANSLATION = "translationX";
		} else {
			PrefferedAnimationType = StubManager.AnimationTypeTranslateY;
			KEY_PREFFERED_TRANSLATION = "translationY";
		}
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		setViewPager(viewpager);
		Resources mResources = getResources();
		// In landscape the space below the frame is the pager's own layout height. The frame's
		// bottom edge is that height measured up from the bottom of the screen.
		if (isLandscape) {
			float spaceAbove = mResources.getDimension(R.dimen.action_bar_height);
			HEIGHT_ABOVE_COLLAGE_FRAME = (int) (spaceAbove);
			HEIGHT_BELOW_COLLAGE_FRAME = viewpager.getLayoutParams().height;
			AVAILABLE_BOTTOM_OPTIONS_HEIGHT = HEIGHT_BELOW_COLLAGE_FRAME;
			BOTTOM_POSITION_OF_COLLAGE_FRAME = DisplayManager.getScreenHeight()
					- HEIGHT_BELOW_COLLAGE_FRAME;
		} else {
			// In portrait the frame is a square as wide as the screen. For example, with a screen
			// of 1920×1080, 300 px above and a down arrow of 60 px: below = 1920 − 300 − 1080 =
			// 540, options = 480, and the bottom edge = 300 + 1080 = 1380. The pager is then
			// shrunk to 480 px.
			float spaceAbove = mResources.getDimension(R.dimen.action_bar_height)
					+ mResources.getDimension(R.dimen.ad_height);
			HEIGHT_ABOVE_COLLAGE_FRAME = (int) (spaceAbove);
			HEIGHT_BELOW_COLLAGE_FRAME = DisplayManager.getScreenHeight()
					- HEIGHT_ABOVE_COLLAGE_FRAME - DisplayManager.getScreenWidth();
			AVAILABLE_BOTTOM_OPTIONS_HEIGHT = HEIGHT_BELOW_COLLAGE_FRAME
					- (int) mResources.getDimension(R.dimen.down_arrow_height);
			BOTTOM_POSITION_OF_COLLAGE_FRAME = HEIGHT_ABOVE_COLLAGE_FRAME
					+ DisplayManager.getScreenWidth();
			RelativeLayout.LayoutParams mViewPagerParams = (RelativeLayout.LayoutParams) viewpager
					.getLayoutParams();
			mViewPagerParams.height = AVAILABLE_BOTTOM_OPTIONS_HEIGHT;
		}

		// The editor container takes the photo box size and is pushed down by the space above the
		// frame, so it sits exactly in the frame area.
		RelativeLayout editorContainerLayout = (RelativeLayout) findViewById(R.id.editor_container);
		RelativeLayout.LayoutParams editorContainerParams = (RelativeLayout.LayoutParams) editorContainerLayout.getLayoutParams();
		editorContainerParams.width = DisplayManager.getPhotoBoxWidth();
		editorContainerParams.height = DisplayManager.getPhotoBoxHeight();
		editorContainerParams.setMargins(0, HEIGHT_ABOVE_COLLAGE_FRAME, 0, 0);
		editorContainerLayout.setLayoutParams(editorContainerParams);
		// A tap only toggles expansion. The resulting onExpanded and onContracted calls reach this
		// activity through the callback field.
		ArrowActionImageView arrowActionImageView = (ArrowActionImageView) findViewById(R.id.bottom_arrow_action);
		arrowActionImageView.callback = this;
		arrowActionImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrowActionImageView arrowActionIView = (ArrowActionImageView) v;
				arrowActionIView.toggleExpansion();
			}
		});
		try {
			// Asks for a 32-bit window format. Any exception is ignored, so the screen still
			// opens.
			getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		} catch (Exception e) {

		}
		// An ad is requested only when the layout contains an adView. Failures are swallowed, so
		// the tutorial is not blocked.
		try {
			View advw = findViewById(R.id.adView);
			if (advw == null) {
			} else {
				AdView adView = (AdView) advw;
				AdRequest.Builder builder = new AdRequest.Builder();
				AdRequest adRequest = builder.build();
				if (adView != null) {
					adView.loadAd(adRequest);
				}
			}
		} catch (Exception e) {
		}
		if (isLandscape) {
			// no implementation yet for the landscape view..
		}

		// The tutorial panel takes the full space below the frame, not the height reduced by the
		// down arrow.
		LinearLayout.LayoutParams mTutorialParams = (LinearLayout.LayoutParams) findViewById(
				R.id.tut_bottom_view).getLayoutParams();
		mTutorialParams.height = HEIGHT_BELOW_COLLAGE_FRAME;
		// Tapping the caption opens the tag-editing overlay.
		findViewById(R.id.tag_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowTagsEditView();
			}
		});
		showFragmentAtIndex(0);
	}
	
	
	/**
	 * Draws the swap hint from the image view at index 0 to the one at index 2, which match the
	 * sample's photo positions. The arrow view is looked up lazily and reused, and onSelected and
	 * onViewTouchedInReorder hide it.
	 */
	public void onShowArrowHintForChangingPhoto() {
		ImageView fromView = mManager.imageViewAtIndex(0);
		ImageView toView = mManager.imageViewAtIndex(2);
		if (mArrowView == null) {
			mArrowView = (TArrowView) findViewById(R.id.arrow_view);
		}
		mArrowView.drawArrowFromToView(fromView, toView);
	}
	
	
	/**
	 * Creates one TutorialImageView for each collage rectangle. Each view is sized and placed in
	 * pixels by a CoordinateMatcher scaled to the photo box width.
	 */
	private void createCollageImageViews() {
		ReorderHandlerLayout parentLayout = (ReorderHandlerLayout) findViewById(R.id.image_container);
		ArrayList<TutorialImageView> imageViews = new ArrayList<TutorialImageView>();
		Collage collage = mCollageObject.mCollage;
		Context context = getApplicationContext();
		CoordinateMatcher coordinateMatcher = new CoordinateMatcher(
				DisplayManager.getPhotoBoxWidth());
		int spacing = ICImageView.DEFAULT_SPACING;
		for (int i = 0; i < collage.getNumber(); i++) {
			TutorialImageView iv = new TutorialImageView(context);
			iv.positionInCollage = i;
			CollageRect rect = collage.getCollageRect(i);
			int ic_width = coordinateMatcher.getWidth(rect.left, rect.right);
			// The height uses the same getWidth conversion on top and bottom, so the vertical span
			// is also scaled against the photo box width.
			int ic_height = coordinateMatcher.getWidth(rect.top, rect.bottom);
			int len_left = coordinateMatcher.getLength(rect.left);
			int len_top = coordinateMatcher.getLength(rect.top);
			// Grid coordinates run from 0 to 6, so 0 and 6 are the outer edges. An outer side gets
			// a 2×spacing gap and an inner side gets 1×spacing, so two neighbours also end up
			// 2×spacing apart. With spacing 4: a full-width rect loses 16 px and shifts 8, a
			// left-edge rect loses 12 and shifts 8, a right-edge rect loses 12 and shifts 4, and
			// an interior rect loses 8 and shifts 4.
			if (rect.left == 0 && rect.right == 6) {
				ic_width = ic_width - spacing * 4;
				len_left += spacing * 2;
			} else if (rect.left == 0) {
				ic_width = ic_width - spacing * 3;
				len_left += spacing * 2;
			} else if (rect.right == 6) {
				ic_width = ic_width - spacing * 3;
				len_left += spacing;
			} else {
				ic_width = ic_width - spacing * 2;
				len_left += spacing;
			}
			// The same edge rules, applied vertically with top and bottom.
			if (rect.top == 0 && rect.bottom == 6) {
				ic_height = ic_height - spacing * 4;
				len_top += spacing * 2;
			} else if (rect.top == 0) {
				ic_height = ic_height - spacing * 3;
				len_top += spacing * 2;
			} else if (rect.bottom == 6) {
				ic_height = ic_height - spacing * 3;
				len_top += spacing;
			} else {
				ic_height = ic_height - spacing * 2;
				len_top += spacing;
			}
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ic_width, ic_height);
			rllp.setMargins(len_left, len_top, 0, 0);
			iv.setLayoutParams(rllp);
			// Each view reports gestures and selection back to this activity.
			iv.setTutorialGestureListener(this);
			imageViews.add(iv);
			parentLayout.addView(iv);
			iv.setOnICImageViewListener(this);
		}
		// The manager may already exist if initializeFragments ran first.
		if (mManager == null) {
			mManager = new TutorialCollageEditingManager(getApplicationContext(), mHandler);
		}
		mManager.setImageViews(imageViews);
	}

	/**
	 * The first scroll or zoom on the gestures page moves to the transform page and reveals the
	 * pager highlight. Because the index is no longer 0 afterwards, this happens only once.
	 */
	@Override
	public void onViewScrolled() {
		if (mCurrentFragmentIndex == 0) {
			showFragmentAtIndex(1);
			onAnimateTutorialOverlay(findViewById(R.id.viewpager_highlight));
		}
	}
	
	/**
	 * Shows the view 500 ms later through mHandler. For the pager highlight, tutorial_overlay_btn
	 * hides it again in onTutorialClicked.
	 */
	public void onAnimateTutorialOverlay(final View view) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		}, 500);
	}

	@Override
	public void onViewZoomed() {
		onViewScrolled();
	}

	@Override
	public void onViewTouchedInReorder() {
		if (mArrowView != null) {
			mArrowView.hide();
		}
	}

	@Override
	public void onCrossClickedInReorder() {
		// In the tutorial the cross only shows a 3-second message.
		SnackBar.make(this, 3000, getResources().getString(R.string.tutorial_cross_disabled), null, null);
	}

	@Override
	public void onActivityCreatedForFirstTime() {
	}
	
	@Override
	public void onActivityRecreated(Bundle savedInstanceState) {
	}

	@Override
	public String[] getFragmentTags() {
		// The array order defines the pager indexes, which the *_INDEX constants mirror.
		String[] fragmentTags = { "TGestures", "TTransform", "TStop", "TNone", "TFilters",
				"TFrames", "TPatterns", "TFonts", "TAdjust", "TStickers", };
		return fragmentTags;
	}

	@Override
	public BaseFragment getFragmentInstanceForTag(String tag) {
		// Maps a tag to a new fragment instance and returns null for any unknown tag. "TFonts"
		// gives the caption page, which is TAG_INDEX.
		return (tag.contentEquals("TTransform")) ? new TutorialTransformationFragment()
				: (tag.contentEquals("TFilters")) ? new TutorialFiltersFragmnet()
				: (tag.contentEquals("TFrames")) ? new TutorialFramesFragment()
				: (tag.contentEquals("TPatterns")) ? new TutorialPatternsFragment()
				: (tag.contentEquals("TFonts")) ? new TutorialFontsFragment()
				: (tag.contentEquals("TAdjust")) ? new TutorialAdjustmentFragment()
				: (tag.contentEquals("TStickers")) ? new TutorialStickersFragment()
				: (tag.contentEquals("TGestures")) ? new TutorialGestureFragment()
				: (tag.contentEquals("TStop")) ? new TutorialOneStopFragmentButton()
				: (tag.contentEquals("TNone")) ? new TutorialNoneFragment() 
				: null;
	}

	@Override
	public void initializeFragments(ArrayList<BaseFragment> fragments) {
		// Gives each fragment the shared view or manager it works on. TutorialStickersFragment
		// receives nothing.
		FrameView frameView = (FrameView) findViewById(R.id.frame_view);
		ICPatternView patternView = (ICPatternView) findViewById(R.id.pattern_view);
		for (BaseFragment fragment : fragments) {
			if (fragment instanceof TutorialFramesFragment) {
				((TutorialFramesFragment) fragment).setFrameView(frameView);
			} else if (fragment instanceof TutorialTransformationFragment) {
				if (mManager == null) {
					mManager = new TutorialCollageEditingManager(
							getApplicationContext(), mHandler);
				}
				((TutorialTransformationFragment) fragment)
						.setCollageEditingManager(mManager);
			} else if (fragment instanceof TutorialAdjustmentFragment) {
				if (mManager == null) {
					mManager = new TutorialCollageEditingManager(
							getApplicationContext(), mHandler);
				}
				((TutorialAdjustmentFragment) fragment)
						.setCollageEditingManager(mManager);
			} else if (fragment instanceof TutorialFontsFragment) {
				((TutorialFontsFragment) fragment)
						.setTagView((TagView) findViewById(R.id.tag_view));
			} else if (fragment instanceof TutorialStickersFragment) {
			} else if (fragment instanceof TutorialFiltersFragmnet) {
				if (mManager == null) {
					mManager = new TutorialCollageEditingManager(
							getApplicationContext(), mHandler);
				}
				((TutorialFiltersFragmnet) fragment)
						.setCollageEditingManager(mManager);
			} else if (fragment instanceof TutorialPatternsFragment) {
				((TutorialPatternsFragment) fragment)
						.setPatternView(patternView);
			}
		}
	}

	@Override
	public void showFragmentAtIndex(int index) {
		// Both overloads record the index, so mCurrentFragmentIndex stays correct whichever one is
		// called.
		super.showFragmentAtIndex(index);
		mCurrentFragmentIndex = index;
	}

	@Override
	public void showFragmentAtIndex(int index, boolean smoothScroll) {
		super.showFragmentAtIndex(index, smoothScroll);
		mCurrentFragmentIndex = index;
	}


	/**
	 * --------------------------------------------------------------------------------------
	 * Implements ArrowActionImageViewCallback methods
	 * --------------------------------------------------------------------------------------
	 */
	@Override
	public synchronized void onExpanded() {
		// The first expansion creates the stub manager, with the overlay hidden at (−screen width,
		// screen height) and shown at (0, 0), and stretches the overlay to full screen height.
		// Later expansions only call inflate to get the view to animate.
		if (mArrowActionOverlayStubManager == null) {
			mArrowActionOverlayStubManager = new StubManager(
					R.id.overlay_stub, R.id.overlay_view);
			mArrowActionOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(), DisplayManager.getScreenHeight());
			mArrowActionOverlayStubManager.setShownPositions(0, 0);
			View arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) arrowActionOverlayView.getLayoutParams();
			mLayoutParams.height = DisplayManager.getScreenHeight();
		}
		View arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
		isArrowActionOverlayShowing = true;
		mArrowActionOverlayStubManager.objectAnimatorToShowView(arrowActionOverlayView, PrefferedAnimationType)
				.setDuration(500).start();
		// While the overlay is open, the one-stop page is swapped for the empty page.
		if (mCurrentFragmentIndex == ONE_STOP_INDEX) {
			showFragmentAtIndex(NO_VIEW_INDEX);
		}
	}

	@Override
	public synchronized void onContracted() {
		// The flag is cleared even if the overlay was never created, so back presses fall through
		// to finish.
		isArrowActionOverlayShowing = false;
		if (mArrowActionOverlayStubManager != null) {
			View arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
			mArrowActionOverlayStubManager.objectAnimatorToHideView(arrowActionOverlayView, 
					PrefferedAnimationType).setDuration(500).start();
		}
	}

	@Override
	public void onSelected(ICImageView imageView, int state) {
		// A selection hides the swap hint, becomes the manager's selected view and is forwarded to
		// the page currently visible.
		if (mArrowView == null) {
			mArrowView = (TArrowView) findViewById(R.id.arrow_view);
		}
		mArrowView.hide();
		if (mManager != null) {
			mManager.setSelectedImageView(imageView);
		}
		BaseFragment fragment = getVisibleFragment();
		if (fragment != null) {
			fragment.onImageViewSelected(imageView);
		}
	}

	@Override
	public void onEmptyViewTapped(ICImageView imageView, int state) {
	}


	
	
	/**
	 * --------------------------------------------------------------------------------------
	 * Implements Various Overlays Methods
	 * --------------------------------------------------------------------------------------
	 */
	
	/**
	 * Code to show Tag editing overlay
	 */
	public synchronized void onShowTagsEditView() {
		View view;
		// On first use this creates the fade overlay and its listener: a text change writes the
		// new caption to the tag view and closes the overlay, and the cross just closes it. Later
		// calls reuse the same view.
		if (mTagEditOverlayStubManager == null) {
			mTagEditOverlayStubManager = new StubManager(
					R.id.tag_overlay_stub, R.id.tag_overlay_view);
			mTagEditOverlayStubManager.setShownPositions(0, 0);
			mTagEditOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(), 
					DisplayManager.getScreenHeight());
			view = mTagEditOverlayStubManager.inflate(this);
			TagOverlayView mTagOverlayView = (TagOverlayView) view;
			mTagOverlayView.setOnTextEditChangeListener(new TagOverlayView.OnTagOverlayActionListener() {
				@Override
				public void onTextChanged(String newText) {
					((TagView) findViewById(R.id.tag_view)).setText(newText);
					onHideTagsEditView();
				}

				@Override
				public void onCrossClicked() {
					onHideTagsEditView();
				}
			});
		} else {
			view = mTagEditOverlayStubManager.inflate(this);
		}
		isTagEditOverlayShowing = true;
		mTagEditOverlayStubManager.show(view, StubManager.AnimationTypeFade);
		EditText editText = (EditText) view.findViewById(R.id.tag_edit_field);
		// Focuses the edit field and forces the soft keyboard open.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
	
	public synchronized void onShowColorOverlayView() {
		// The colour overlay is disabled in the tutorial and only shows a message.
		SnackBar.make(this, 3000, getResources().getString(R.string.tutorial_colors_disabled), null, null);
	}

	/**
	 * method to hide tag editing overlay view
	 */
	public synchronized void onHideTagsEditView() {
		// Requires onShowTagsEditView to have created the stub manager first. onBackClicked meets
		// this because it checks isTagEditOverlayShowing before calling here. Focus is cleared and
		// the keyboard is closed.
		isTagEditOverlayShowing = false;
		View view = mTagEditOverlayStubManager.inflate(this);
		mTagEditOverlayStubManager.hide(view, StubManager.AnimationTypeFade);
		EditText editText = (EditText) view.findViewById(R.id.tag_edit_field);
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Hide overlay grid with layouts
	 */
	public void onHideLayoutsView() {
		// Does nothing besides clearing the flag if the overlay was never shown.
		isLayoutsOverlayShowing = false;
		if (mLayoutsOverlayStubManager != null) {
			View view = mLayoutsOverlayStubManager.inflate(this);
			mLayoutsOverlayStubManager.hide(view, StubManager.AnimationTypeFade);
		}
	}

	public void onReorderTutorialModeEnded() {
		// At the end of reorder mode the action bar is hidden and the Next bar appears.
		findViewById(R.id.action_bar).setVisibility(View.INVISIBLE);
		findViewById(R.id.action_bar_next).setVisibility(View.VISIBLE);
	}
	
	private void onChangeVisibilityOfShareButtonsInLayoutsView(View layoutsView, boolean visible) {
		// Every child of share_layout must be a TextView. Both branches pick white, so only the
		// layout's clickability follows the visible argument.
		LinearLayout shareLayout = (LinearLayout) layoutsView.findViewById(R.id.share_layout);
		shareLayout.setClickable(visible);
		int textColor;
		if (visible) {
			textColor = Color.WHITE;
		} else {
			textColor = Color.WHITE;
		}
		for (int i=0; i<shareLayout.getChildCount(); i++) {
			TextView textView = (TextView) shareLayout.getChildAt(i);
			textView.setTextColor(textColor);
		}
	}
	
	private void onChangeVisibilityOfMainActionButtonsInLayoutsView(View layoutsView, boolean visible) {
		// Walks two levels, rows of LinearLayouts holding TextViews, in both action_upper and
		// action_lower. It sets each text's colour and clickability. Any child of another type
		// would fail the cast.
		LinearLayout upperActionLayout = (LinearLayout) layoutsView.findViewById(R.id.action_upper);
		LinearLayout lowerActionLayout;
		LinearLayout childLayout;
		int textColor;
		if (visible) {
			textColor = Color.WHITE;
		} else {
			textColor = Color.WHITE;
		}
		int i;
		for (i=0; i<upperActionLayout.getChildCount(); i++) {
			childLayout = (LinearLayout) upperActionLayout.getChildAt(i);
			for (int j=0; j<childLayout.getChildCount(); j++) {
				TextView textView = (TextView) childLayout.getChildAt(j);
				textView.setTextColor(textColor);
				textView.setClickable(visible);
			}
		}
		lowerActionLayout = (LinearLayout) layoutsView.findViewById(R.id.action_lower);
		for (i=0; i<lowerActionLayout.getChildCount(); i++) {
			childLayout = (LinearLayout) lowerActionLayout.getChildAt(i);
			for (int j=0; j<childLayout.getChildCount(); j++) {
				TextView textView = (TextView) childLayout.getChildAt(j);
				textView.setTextColor(textColor);
				textView.setClickable(visible);
			}
		}
	}
	
	/**
	 * Makes the arrow-action overlay fully usable: main actions, the share layout and the
	 * power_home texts become clickable, and power_cross is shown. It has no effect before that
	 * overlay has been inflated.
	 */
	public void onChangeLayoutsBehaviorToNormal() {
		if (mArrowActionOverlayStubManager != null) {
			View arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
			onChangeVisibilityOfMainActionButtonsInLayoutsView(arrowActionOverlayView, true);
			View shareLayout = arrowActionOverlayView.findViewById(R.id.share_layout);
			shareLayout.setClickable(true);
			shareLayout.setVisibility(View.VISIBLE);
			LinearLayout powerHomeLayout = (LinearLayout) arrowActionOverlayView.findViewById(R.id.power_home);
			for (int i=0; i<powerHomeLayout.getChildCount(); i++) {
				TextView textView = (TextView) powerHomeLayout.getChildAt(i);
				textView.setTextColor(Color.WHITE);
				textView.setClickable(true);
			}
			findViewById(R.id.power_cross).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * method to show overlay with layouts
	 */
	public synchronized void onShowLayoutsView() {
		Log.d(TAG, "layoutID: "+mCollageObject.layoutID);
		View view;
		// The adapter is built only once, from the collage's photo count and current layout. Every
		// show refreshes the current layout ID so the grid marks the layout now in use.
		if (mLayoutsOverlayStubManager == null) {
			mLayoutsOverlayStubManager = new StubManager(
					R.id.layout_overlay_stub, R.id.layout_overlay_view);
			mLayoutsOverlayStubManager.setShownPositions(0, 0);
			mLayoutsOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(), 
					DisplayManager.getScreenHeight());
			view = mLayoutsOverlayStubManager.inflate(this);
			ListView listView = (ListView) view.findViewById(R.id.layout_listview);
			mLayoutsGridAdapter = new OverlayLayoutsGridAdapter(getApplicationContext());
			mLayoutsGridAdapter.setNumRegions(mCollageObject.numPhotos);
			mLayoutsGridAdapter.setCurrentLayoutID(mCollageObject.layoutID);
			mLayoutsGridAdapter.onConfigureListView(listView);
			mLayoutsGridAdapter.setOnClickListener(onLayoutItemClickListener);
			listView.setAdapter(mLayoutsGridAdapter);
		} else {
			view = mLayoutsOverlayStubManager.inflate(this);
		}
		isLayoutsOverlayShowing = true;
		mLayoutsGridAdapter.setCurrentLayoutID(mCollageObject.layoutID);
		mLayoutsOverlayStubManager.show(view, StubManager.AnimationTypeFade);
	}
	
	public void onDiscardClicked(View view) {
		// Only logs the click.
		Log.d(TAG, "onDiscardClicked: "+view);
	}

	/**
	 * when the back button is clicked, various actions types depending
	 * upon weather an overlay is showing or not
	 * 
	 * @param view
	 *            - the backbutton view
	 */
	@Override
	public void onBackClicked(View view) {
		Log.d(TAG, "onBackClicked: "+view);
		// A back press closes the top overlay first and leaves the activity only when no overlay
		// flag is set.
		if (isLayoutsOverlayShowing) {
			onHideLayoutsView();
		} else if (isTagEditOverlayShowing) {
			onHideTagsEditView();
		} else if (isArrowActionOverlayShowing) {
			onContracted();
		} else {
			finish();
		}
	}

	/**
	 * Hides the next button and shows the arrow action once the collage has photos
	 * 
	 * @param view
	 */
	public synchronized void onNextClicked(View view) {
		// Proceeds only when the collage holds photos. It switches the image views to enhance
		// mode, replaces the Next bar with the arrow action, and opens the one-stop page.
		mCollageObject.reCheckPhotoObjects();
		if (mCollageObject != null && mCollageObject.mPhotoObjects != null
				&& mCollageObject.mPhotoObjects.size() != 0) {
			mManager.setICImageViewState(ICImageView.STATE_ENHANCE_MODE);
			findViewById(R.id.action_bar_next).setVisibility(View.GONE);
			findViewById(R.id.bottom_arrow_action).setVisibility(View.VISIBLE);
			showFragmentAtIndex(ONE_STOP_INDEX);
		}
	}
	
	public void onStartCreatingCollage(View view) {
		// Acts only while the button is visible: it releases the manager's bitmaps, then finishes.
		if (view.getVisibility() == View.VISIBLE) {
			if (mManager != null) {
				mManager.releaseBitmaps();
			}
			finish();
		}
	}
	
	public void onShareClicked(View view) {
		// Sharing is simulated with a 5-second message whose OK button dismisses it.
		SnackBar.make(this, 5000, getResources().getString(R.string.photo_already_saved), getResources().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SnackBar.hide();
			}
		});
	}
	
	/**
	 * Implements code for moving to required fragment
	 * 
	 * @param view
	 *            - action performed on
	 */
	public void onActionClicked(View view) {
		TagView tagView = (TagView) findViewById(R.id.tag_view);
		// Each action opens its page and enables tag touch handling only for captions. It sets
		// highlight style 2 for effects and 0 for every other action.
		switch (view.getId()) {
		case R.id.adjustments:
			tagView.doHandleTouch(false);
			showFragmentAtIndex(ADJUST_INDEX);
			if (mManager != null) {
				mManager.setHighlightStyle(0);
			}
			// When two OK steps have been taken, the first adjustments click hides the upper
			// tutorial and restores normal layouts. Moving the counter to 3 keeps this from
			// happening again.
			if (mOverlayActionsState == 2) {
				findViewById(R.id.tutorial_action_upper).setVisibility(View.GONE);
				onChangeLayoutsBehaviorToNormal();
				mOverlayActionsState++;
			}
			break;
		case R.id.frames:
			tagView.doHandleTouch(false);
			showFragmentAtIndex(FRAME_INDEX);
			if (mManager != null) {
				mManager.setHighlightStyle(0);
			}
			break;
		case R.id.patterns:
			tagView.doHandleTouch(false);
			showFragmentAtIndex(PATTERN_INDEX);
			if (mManager != null) {
				mManager.setHighlightStyle(0);
			}
			break;
		case R.id.effects:
			tagView.doHandleTouch(false);
			showFragmentAtIndex(FILTER_INDEX);
			if (mManager != null) {
				mManager.setHighlightStyle(2);
			}
			break;
		case R.id.captions:
			showFragmentAtIndex(TAG_INDEX);
			tagView.doHandleTouch(true);
			if (mManager != null) {
				mManager.setHighlightStyle(0);
			}
			break;
		case R.id.stickers:
			showFragmentAtIndex(STICKER_INDEX);
			tagView.doHandleTouch(false);
			if (mManager != null) {
				mManager.setHighlightStyle(0);
			}
			break;
		default:
			break;
		}
		// Every action click, including an unknown id, collapses the arrow action afterwards.
		ArrowActionImageView arrowActionImageView = (ArrowActionImageView) findViewById(R.id.bottom_arrow_action);
		arrowActionImageView.setExpanded(false);
	}
	
	public synchronized void onTutorialClicked(View view) {
		if (view.getId() == R.id.tutorial_gesture_btn) {
			findViewById(R.id.tutorial_photo_gesture).setVisibility(View.GONE);
		} else if (view.getId() == R.id.tutorial_overlay_btn) {
			findViewById(R.id.viewpager_highlight).setVisibility(View.GONE);
			// Hides the highlight and asks the transform page to start its layout tutorial, if
			// that page is the expected type.
			BaseFragment fragment = getFragmentAtIndex(TRANSFORM_INDEX);
			if (fragment instanceof TutorialTransformationFragment) {
				((TutorialTransformationFragment) fragment).onShowLayoutTutorial();
			}
		} else if (view.getId() == R.id.tutorial_controls_ok) {
			// Counter 0 swaps the share display for the action display. Counter 1 shows the
			// tutorial actions and removes this button. Counter 2 changes no views. The counter
			// grows on every click.
			if (mOverlayActionsState == 0) {
				findViewById(R.id.share_controls_display).setVisibility(View.GONE);
				findViewById(R.id.action_controls_display).setVisibility(View.VISIBLE);
			} else if (mOverlayActionsState == 1) {
				findViewById(R.id.action_controls_display).setVisibility(View.GONE);
				findViewById(R.id.tutorial_actions_display).setVisibility(View.VISIBLE);
				view.setClickable(false);
				view.setVisibility(View.GONE);
			} else if (mOverlayActionsState == 2) {
			}
			mOverlayActionsState++;
		}
	}
	
	public synchronized void onWelcomeClicked(View view) {
		// Dismisses the welcome screen.
		findViewById(R.id.welcome_layout).setVisibility(View.GONE);
	}

	/**
	 * Grid Item Click listener for the OverlayLayoutsGridAdapter grid view
	 */
	public OverlayLayoutsGridAdapter.OnOverlayLayoutsItemClickListener onLayoutItemClickListener = new OverlayLayoutsGridAdapter.OnOverlayLayoutsItemClickListener() {
		@Override
		public void onCollageLayoutClicked(int layoutID) {
			if (mCollageObject != null) {
				mCollageObject.resetLayoutID(layoutID);
				mManager.setCollageObject(mCollageObject);
			}
			onHideLayoutsView();
		}
	};

}
