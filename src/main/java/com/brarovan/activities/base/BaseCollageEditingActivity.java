/*
 * Runs a collage editor: it lays out one photo cell per region of a collage layout, moves from a
 * transform mode into an editing mode driven by a pager of editing fragments, and merges and saves
 * the result so it can be shared. onViewCreated first sizes the collage box and the options pager
 * from screen metrics into static fields. Then onActivityCreatedForFirstTime or
 * onActivityRecreated builds the collage object from the intent or saved state, creates the cell
 * views and hands them to the shared CollageEditingManager. Overlays are inflated lazily through
 * StubManager instances and tracked by boolean flags, which onBackClicked checks in a fixed
 * priority order. The edited state combines isPhotoEdited with each fragment's isObjectEdited, and
 * onSaveInGalleryClicked clears both after a successful save before running any follow-up such as
 * a share.
 */
package com.brarovan.activities.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brarovan.CollageMerger;
import com.brarovan.EventStorage;
import com.brarovan.BraroVanSession;
import com.brarovan.PhotoFilterStats;
import com.brarovan.activities.ClassicActivity;
import com.brarovan.activities.PhotoSharingActivity;
import com.brarovan.adapters.OverlayLayoutsGridAdapter;
import com.brarovan.collage.Collage;
import com.brarovan.collage.CollageRect;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.fragments.editing.AdjustmentsFragment;
import com.brarovan.fragments.editing.BackgroundFragment;
import com.brarovan.fragments.editing.FiltersFragment;
import com.brarovan.fragments.editing.FramesFragment;
import com.brarovan.fragments.editing.StickersFragment;
import com.brarovan.fragments.editing.TagFragment;
import com.brarovan.fragments.editing.TransformationFragment;
import com.brarovan.managers.CollageEditingManager;
import com.brarovan.managers.DisplayManager;
import com.brarovan.managers.PhotoFilterManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.overlays.StickerOverlayManager;
import com.brarovan.overlays.StubManager;
import com.brarovan.sharing_services.UploadMedia;
import com.brarovan.stickers.MultipleStickerLayout;
import com.brarovan.views.ArrowActionImageView;
import com.brarovan.views.FrameView;
import com.brarovan.views.SnackBar;
import com.brarovan.views.TagOverlayView;
import com.brarovan.views.colorpicker.ICColorPickerView;
import com.brarovan.views.customfontviews.BraroVanIconTextView;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.editorhandlingviews.ICPatternView;
import com.brarovan.views.editorhandlingviews.TagView;
import com.brarovan.views.maincollageimageview.ReorderHandlerLayout;
import com.parse.ParseInstallation;
import com.ixvivio.Utils.CoordinateMatcher;
import com.ixvivio.asyncperformer.PhotoAsyncSaver;
import com.ixvivio.brarovan.R;
import com.ixvivio.interfaces.PhotoAsyncSaved;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses supply the listener for every collage cell through getICImageViewListener, and the
 * bottom arrow view calls back into the onExpanded and onContracted overrides below.
 */
public abstract class BaseCollageEditingActivity extends PhotoSharingActivity implements ArrowActionImageView.ArrowActionImageViewCallback {
    /**
     * Pixel measurements that onViewCreated overwrites in both orientations, so these starting
     * values only hold until then. Because they are static, every instance and any other reader
     * sees whatever the last activity to run onViewCreated computed.
     */
    public static int AVAILABLE_BOTTOM_OPTIONS_HEIGHT = 270;
    public static int HEIGHT_BELOW_COLLAGE_FRAME = 390;
    public static int HEIGHT_ABOVE_COLLAGE_FRAME = 330;
    public static int BOTTOM_POSITION_OF_COLLAGE_FRAME = 0;

    private static final String TAG = "CollageEditingActivity";


    /**
     * Read as positions in the array returned by getFragmentTags, where 0 is
     * TransformationFragment; by that order PATTERN_FRAGMENT_INDEX points at BackgroundFragment
     * and 6 is the last entry.
     */
    private static final int FILTER_FRAGMENT_INDEX = 1;                                                 //Index for the Filter Fragment
    private static final int FRAMES_FRAGMENT_INDEX = 2;                                                 //Index for the Frames Fragment
    private static final int PATTERN_FRAGMENT_INDEX = 3;                                                //Index for the Pattern Fragment
    private static final int TAG_FRAGMENT_INDEX = 4;                                                    //Index for the Tag Fragment
    private static final int ADJUSTMENT_FRAGMENT_INDEX = 5;                                             //Index for Adjustments Fragment
    public static final int SELECTED_COLOR = 0XFFF57C00;                                                //The Color for the Selected effects
    private static final int STICKERS_FRAGMENT_INDEX = 6;                                               //Index for Sticker Fragment

    //MODE
    public static final int MODE_TRANSFORM = 1;                                                         //first mode
    public static final int MODE_EDITING = 2;                                                           //second mode

    /**
     * Starts in transform mode and switches to editing in onNextClicked; it is stored under
     * "app-mode" and read back in onActivityRecreated to decide which controls and manager setup
     * to restore.
     */
    private int MODE = MODE_TRANSFORM;                                                                  //current mode
    /**
     * Updated by both showFragmentAtIndex overrides and stored under "current-fragment-index", so
     * a recreated editing session can tell which page was last shown.
     */
    private int mCurrentFragmentIndex = 0;                                                              //current fragment index

    /**
     * When true, isCollageEdited returns true without asking the fragments. It is set on first
     * creation and on entering editing mode, recomputed in onFinishClicked, and cleared only after
     * a save returns a URI.
     */
    protected boolean isPhotoEdited = false;                                                            //true if photo is edited
    /**
     * Blocks a second merge while a save runs; it is cleared when the saver reports back or when
     * the merge yields no bitmap.
     */
    protected boolean isSavingCollage = false;                                                          //Set to be true while saving otherwise false
    /**
     * Both share marks are set by onWorkStatusSuccess, cleared by onWorkStatusFailure, and also
     * cleared in onFinishClicked when the collage was edited after sharing.
     */
    protected boolean isCollageSharedOnFacebook = false;                                                //Set to be true once shared on Facebook
    protected boolean isCollageSharedOnTwitter = false;                                                 //Set to be true once shared on Twitter

    private StubManager mTagEditOverlayStubManager;                                                     //manages stubfor the tag edit
    private StubManager mNavigationOverlayStubManager;                                                  //manages the stub for the navigation
    private StubManager mArrowActionOverlayStubManager;                                                 //manages the stub for the arrow
    private StubManager mLayoutsOverlayStubManager;                                                     //manages the stub for the overlay
    private StubManager mColorOverlayStubManager;                                                       //manages the stub for the color picker
    /**
     * Each flag is set when its overlay is shown and cleared when it is hidden; onBackClicked
     * reads them to pick which overlay to close on the current press.
     */
    private boolean isTagEditOverlayShowing = false;                                                    //if True, then tag is showing
    private boolean isNavigationOverlayShowing = false;                                                 //True if Navigation overlay showing
    private boolean isArrowActionOverlayShowing = false;                                                //True if Action Overlay Showing
    private boolean isLayoutsOverlayShowing = false;                                                    //True if layout overlay showing
    private boolean isColorOverlayStubInflated = false;                                                 //True if the stub is shown

    /**
     * Set only in onActivityCreatedForFirstTime and cleared after the first successful save bumps
     * the installation's "collages" counter, so each such creation adds at most one to it.
     */
    private boolean mDoIncrementParseCollagesKey = false;



    /**
     * Loaded from "collagesaved" on recreation, where it decides the starting isPhotoEdited, and
     * set after each successful save.
     */
    private boolean mIsCollageSaved = false;                                                            //true once the collage has been saved
    /**
     * Lets the first back press on an unedited collage open the rating dialog and the second one
     * leave through onForceBackPressed.
     */
    private boolean mIsRatingShowing = false;                                                           //true if rating dialog is showing

    /**
     * These two must agree: the key is the ObjectAnimator property name that matches the axis of
     * the animation type. onViewCreated sets X in landscape and Y in portrait.
     */
    private String KEY_PREFFERED_TRANSLATION = "translationY";                                          //transalation
    private int PrefferedAnimationType = StubManager.AnimationTypeTranslateY;                           //type for animation

    /**
     * Shared with TransformationFragment and AdjustmentsFragment. Whichever of
     * createCollageImageViews or initializeFragments runs first creates it, and the other reuses
     * it, so views and fragments work on one instance.
     */
    protected CollageEditingManager mManager;                                                        //instance of editing
    /**
     * Created on demand in initializeFragments or onActivityRecreated, so it can be null before
     * either runs; it reaches the editing manager only when a recreated session is restored into
     * editing mode.
     */
    private PhotoFilterManager mFilterManager;
    /*Sticker Manager Class To Handle all the sticker operations*/
    private StickerOverlayManager mStickerOverlayManager;
    /*The adapter for the layouts list*/
    private OverlayLayoutsGridAdapter mLayoutsGridAdapter;
    /*Meant to handle download button whose animation is to be carried*/
    private BraroVanIconTextView mDownloadButtonView;
    /**
     * Returns null until createCollageImageViews or initializeFragments has created the manager.
     */
    public CollageEditingManager getManager ()
    {
        return mManager;
    }

    /**
     * Measures the layout for the current orientation, then wires the arrow, ad and caption views;
     * the static measurements must be set before the editor container is sized from them below.
     */
    @Override
    public void onViewCreated()
    {
        if(isLandscape)
        {
            PrefferedAnimationType = StubManager.AnimationTypeTranslateX;
            KEY_PREFFERED_TRANSLATION = "translationX";
        }else
        {
            PrefferedAnimationType = StubManager.AnimationTypeTranslateY;
            KEY_PREFFERED_TRANSLATION = "translationY";
        }



        final ViewPager viewpager = (ViewPager)findViewById(R.id.viewpager);

        setViewPager(viewpager);

        final Resources mResources = getResources();


        // In landscape the collage sits just below the action bar, the pager keeps its layout
        // height and all of it is the options area, and the frame bottom is measured up from the
        // screen bottom.
        if(isLandscape)
        {
            float spaceAbove = mResources.getDimension(R.dimen.action_bar_height);
            HEIGHT_ABOVE_COLLAGE_FRAME = (int) spaceAbove;
            HEIGHT_BELOW_COLLAGE_FRAME = viewpager.getLayoutParams().height;
            AVAILABLE_BOTTOM_OPTIONS_HEIGHT = HEIGHT_BELOW_COLLAGE_FRAME;
            BOTTOM_POSITION_OF_COLLAGE_FRAME = DisplayManager.getScreenHeight() - HEIGHT_BELOW_COLLAGE_FRAME;
        }else
        {
            // In portrait the collage is a square as wide as the screen under the action bar and
            // ad. Example: with a 1920 px tall, 1080 px wide screen and bars adding to 330, 1920 -
            // 330 - 1080 = 510 px lie below the frame; a 60 px down arrow leaves 450 px for the
            // pager, and the frame ends at 330 + 1080 = 1410.
            float spaceAbove   = mResources.getDimension(R.dimen.action_bar_height) + mResources.getDimension(R.dimen.ad_height);
            HEIGHT_ABOVE_COLLAGE_FRAME = (int) spaceAbove;
            //The space left between the collage frame and the bottom of the screen
            HEIGHT_BELOW_COLLAGE_FRAME = DisplayManager.getScreenHeight() - HEIGHT_ABOVE_COLLAGE_FRAME - DisplayManager.getScreenWidth();
            AVAILABLE_BOTTOM_OPTIONS_HEIGHT = HEIGHT_BELOW_COLLAGE_FRAME - (int)mResources.getDimension(R.dimen.down_arrow_height);
            BOTTOM_POSITION_OF_COLLAGE_FRAME = HEIGHT_ABOVE_COLLAGE_FRAME + DisplayManager.getScreenWidth();

            // The pager's params are changed in place so it takes exactly the options height
            // computed above.
            RelativeLayout.LayoutParams mViewPagerParams = (RelativeLayout.LayoutParams)viewpager.getLayoutParams();
            mViewPagerParams.height = AVAILABLE_BOTTOM_OPTIONS_HEIGHT;

        }
        /*Find the relative layout alignment*/
        RelativeLayout editorContainerLayout = (RelativeLayout)findViewById(R.id.editor_container);
        // The container gets the photo box size and a top margin equal to the space above the
        // frame, so the collage starts where the measurements above assume.
        RelativeLayout.LayoutParams editorContainerParams = (RelativeLayout.LayoutParams)editorContainerLayout.getLayoutParams();
        editorContainerParams.width = DisplayManager.getPhotoBoxWidth();
        editorContainerParams.height = DisplayManager.getPhotoBoxHeight();
        editorContainerParams.setMargins(0, HEIGHT_ABOVE_COLLAGE_FRAME, 0, 0);
        editorContainerLayout.setLayoutParams(editorContainerParams);

        ArrowActionImageView arrowActionImageView = (ArrowActionImageView)findViewById(R.id.bottom_arrow_action);
        // Assigning the callback routes the arrow's expansion and contraction events to onExpanded
        // and onContracted here; a tap only toggles the arrow.
        arrowActionImageView.callback = this;
        arrowActionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrowActionImageView arrowActionIView =(ArrowActionImageView)v;
                arrowActionIView.toggleExpansion();
            }
        });


        // Asks for a 32-bit RGBA window format; any exception is swallowed and the window keeps
        // its default format.
        try {
            getWindow().getAttributes().format=PixelFormat.RGBA_8888;
        }
        catch (Exception e) {
        }
        PhotoFilterStats.refresh();
        try {
            // The ad view may be absent from the layout. When it is present, it loads a default
            // request; any exception, including a failed cast, is swallowed so the editor still
            // opens.
            View advw = (View) this.findViewById(R.id.adView);
            if(advw != null) {
                AdView adView = (AdView) advw;
                com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                AdRequest adRequest = builder.build();
                if(adView != null) {
                    adView.loadAd(adRequest);
                }
            }
        }catch (Exception e)
        {

        }
        // Tapping the caption on the collage opens the tag edit overlay.
        findViewById(R.id.tag_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShowTagsEditView();
            }
        });
    }

    /**
     * createCollageImageViews
     *
     * create the imageviews for the collage.
     */
    protected void createCollageImageViews()
    {
        // Needs mCollageObject set first. Each pass adds one new ICImageView per region without
        // removing earlier ones, so the views handed to the manager are exactly the ones created
        // in this call.
        final ReorderHandlerLayout parentLayout = (ReorderHandlerLayout)findViewById(R.id.image_container);
        final ArrayList<ICImageView> imageViews = new ArrayList<>();
        final Collage collage = mCollageObject.mCollage;
        final Context context = this.getApplicationContext();
        // The matcher is built from the box width only and is used for vertical values too, so
        // both axes share one scale; rect edges equal to 0 or 6 are treated as the outer edges of
        // the collage.
        final CoordinateMatcher coordinateMatcher = new CoordinateMatcher (DisplayManager.getPhotoBoxWidth());
        final int spacing = ICImageView.DEFAULT_SPACING;
        for (int i = 0; i < collage.getNumber(); i++)
        {
            ICImageView iv = new ICImageView(context);
            iv.positionInCollage = i;
            final CollageRect rect = collage.getCollageRect(i);

            int ic_width = coordinateMatcher.getWidth(rect.left,rect.right);
            int ic_height = coordinateMatcher.getWidth (rect.top , rect.bottom);
            int len_left = coordinateMatcher.getLength (rect.left);
            int len_top = coordinateMatcher.getLength(rect.top);

            // Trims each cell so an outer edge keeps a gap of two spacings and an inner edge a gap
            // of one spacing per cell. Example with spacing 4: a full-width cell loses 16 px and
            // starts 8 px in; a left cell loses 12 px and starts 8 px in, leaving 4 px on its
            // right, which meets a neighbour's 4 px to make an 8 px gutter.
            if (rect.left == 0 && rect.right == 6)
            {
                ic_width -= (spacing * 4);
                len_left += (spacing * 2);
            }
            else if (rect.left == 0)
            {
                ic_width-= (spacing * 3);
                len_left += (spacing * 2);
            }
            else if (rect.right == 6)
            {
                ic_width -= (spacing * 3);
                len_left += spacing;
            }
            else
            {
                ic_width -= (spacing * 2);
                len_left += spacing;
            }

            // The same rule vertically: two spacings at the collage's top and bottom edges, and
            // one spacing on each side of an inner edge.
            if (rect.top == 0 && rect.bottom == 6)
            {
                ic_height -= (spacing * 4);
                len_top += (2 * spacing);
            }
            else if (rect.top == 0)
            {
                ic_height -= (spacing * 3);
                len_top += (2 * spacing);
            }
            else if (rect.bottom == 6)
            {
                ic_height -= (spacing * 3);
                len_top += spacing;
            }
            else
            {
                ic_height -= (spacing * 2);
                len_top += spacing;
            }

            // Top-left margins place each cell by absolute offset inside the container, so every
            // cell is positioned independently of the others.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ic_width,ic_height);
            layoutParams.setMargins(len_left, len_top, 0, 0);
            iv.setLayoutParams(layoutParams);

            imageViews.add(iv);
            parentLayout.addView(iv);
            iv.setOnICImageViewListener(getICImageViewListener());
        }

        // initializeFragments may already have created the manager; reusing it keeps the fragments
        // and these views on one instance.
        if(mManager == null) {
            mManager = new CollageEditingManager(getApplicationContext(), mHandler);
        }
        mManager.setImageViews(imageViews);
    }

    @Override
    public void onActivityCreatedForFirstTime() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(CollageObject.bundleKey());

        mCollageObject = new CollageObject(bundle);
        // A layoutID of -1 means no layout was chosen, so one is picked at random before cells are
        // created from it.
        if(mCollageObject.layoutID == -1) {
            mCollageObject.assignRandomLayout();
        }
        // Cells must exist before the calls below, and this call also guarantees mManager is
        // non-null.
        createCollageImageViews();

        mManager.setCollageObject(mCollageObject);
        mManager.onActivityCreated(null);
        // A fresh collage counts as edited so it can be saved at once, and its first successful
        // save bumps the installation counter.
        isPhotoEdited = true;
        mDoIncrementParseCollagesKey = true;
    }

    /**
     * Rebuilds the editor from saved state, restoring the mode, the page index and the saved mark;
     * with no collage bundle it falls back to first creation.
     */
    @Override
    public void onActivityRecreated(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState.getBundle(CollageObject.bundleKey());
        if (bundle != null) {
            mCollageObject = new CollageObject(bundle);
            MODE = savedInstanceState.getInt("app-mode", MODE_TRANSFORM);
            if(mCollageObject.layoutID == -1) {
                mCollageObject.assignRandomLayout();
            }

            createCollageImageViews();
            if(mFilterManager == null) {
                mFilterManager = new PhotoFilterManager(getApplicationContext());
            }
            mManager.setCollageObject(mCollageObject);
            // Editing mode hides the action bar and shows the editing controls as onNextClicked
            // does, then lets the manager and the tag view restore their own saved values.
            if(MODE == MODE_EDITING) {
                mCurrentFragmentIndex = savedInstanceState.getInt("current-fragment-index",FILTER_FRAGMENT_INDEX);
                //Just to hide the actionbar tabs
                findViewById(R.id.action_bar).setVisibility(View.INVISIBLE);
                findViewById(R.id.bottom_arrow_action).setVisibility(View.VISIBLE);
                findViewById(R.id.tag_view).setVisibility(View.VISIBLE);
                findViewById(R.id.finish_bar).setVisibility(View.VISIBLE);
                mManager.onRestoreInstanceState(savedInstanceState);
                ((TagView)findViewById(R.id.tag_view)).restoreInstance(savedInstanceState);
            }
            // Only editing mode hands the filter manager to the editing manager.
            if(MODE == MODE_EDITING) {
                mManager.onActivityCreated(mFilterManager);
            }else {
                mManager.onActivityCreated(null); // since mode is transform
            }
            mIsCollageSaved = savedInstanceState.getBoolean("collagesaved",false);
            // A collage not yet saved counts as edited, so the next save is not skipped. A saved
            // one also clears the new fragments' edited marks.
            isPhotoEdited = !mIsCollageSaved;
            if(mIsCollageSaved) {
                for (BaseFragment fragment : fragments) {
                    fragment.onCollageSaved();
                }
            }
        }else
        {
            onActivityCreatedForFirstTime();
        }




    }

    /**
     * getTagView ()
     * return the tagview
     * @return
     */
    public TagView getTagView()
    {
        return (TagView)findViewById(R.id.tag_view);
    }

    /**
     * getFrameView ()
     * return the FrameView
     * @return
     */
    public FrameView getFrameView()
    {
        return (FrameView)findViewById(R.id.frame_view);
    }


    public ICPatternView getPatternView()
    {
        return (ICPatternView)findViewById(R.id.pattern_view);
    }


    public MultipleStickerLayout getStickerLayout() {return (MultipleStickerLayout)findViewById(R.id.stickers_view);}

    /**
     * Created on first request. onBackClicked reads the field directly, so before any request it
     * finds no sticker overlay to close.
     */
    public StickerOverlayManager getStickerOverlayManager()
    {
        if(mStickerOverlayManager == null)
        {
            mStickerOverlayManager = new StickerOverlayManager(this);
        }
        return mStickerOverlayManager;
    }
    /**
     * Can return null before initializeFragments or a recreation has created the filter manager.
     */
    public PhotoFilterManager getFilterManager()
    {
        return mFilterManager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mCollageObject.reCheckPhotoObjects();

        Bundle collageBundle = mCollageObject.getBundle();

        outState.putBundle (CollageObject.bundleKey(), collageBundle);
        // These keys are read back in onActivityRecreated, so a rename must be made on both sides.
        outState.putInt("app-mode", MODE);
        outState.putInt("current-fragment-index", mCurrentFragmentIndex);
        ((TagView)findViewById(R.id.tag_view)).saveInstance(outState);
        mManager.onSaveInstanceState(outState);
        // An edit since the save makes the recreated collage count as unsaved again.
        outState.putBoolean("collagesaved", mIsCollageSaved && !isCollageEdited());
    }

    /**
     * Both overloads record the index after the page switch so onSaveInstanceState stores the page
     * shown last.
     */
    @Override
    public void showFragmentAtIndex(final int index)
    {
        super.showFragmentAtIndex(index);
        mCurrentFragmentIndex = index;
    }
    @Override
    public void showFragmentAtIndex(final int index, boolean smoothScroll)
    {
        super.showFragmentAtIndex(index, smoothScroll);
        mCurrentFragmentIndex = index;
    }
    /**
     * Leaves for ClassicActivity with task-clearing flags; the rating choice is stored in the
     * session before this activity finishes.
     */
    public synchronized void onMoveToHomeScreen (boolean showRating)
    {
        Intent intent = new Intent(BaseCollageEditingActivity.this, ClassicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Answers.getInstance().logEvent("Home Clicked");

        BraroVanSession.mShowRatingDialog = showRating;
        BraroVanSession.storeSession(BaseCollageEditingActivity.this);
        startActivity(intent);
        finish();
    }

    /**
     * Closes one thing per press in this order: sticker overlay, layouts, tag editor, share panel.
     * With none open, an unedited collage shows the rating dialog on the first press and leaves on
     * the next, while an edited one toggles the confirm-leave navigation overlay.
     */
    @Override
    public synchronized void onBackClicked(View view)
    {
        if (mStickerOverlayManager != null && mStickerOverlayManager.isShowing)
        {
            mStickerOverlayManager.hide(this);
        }
        else if(isLayoutsOverlayShowing)
        {
            onHideLayoutsView();
        }
        else if(isTagEditOverlayShowing)
        {
            onHideTagsEditView();

        }else if(isArrowActionOverlayShowing)
        {
            onContracted();
        }else if(!isCollageEdited())
        {
            if(!mIsRatingShowing) {
                onShowAppRatingDialog();
                mIsRatingShowing = true;
            }else
            {
                onForceBackPressed();
            }
        }else if(isNavigationOverlayShowing)
        {
            onHideNavigationOverlay();
        }else
        {
            // When the share panel is open, the two move together over 500 ms: the navigation
            // overlay slides in while the panel slides a full screen height up in portrait, or a
            // screen width right in landscape.
            isNavigationOverlayShowing = true;
            // Created once with off-screen hidden positions and a shown position at the origin;
            // later calls only re-fetch its view.
            if(mNavigationOverlayStubManager == null) {
                mNavigationOverlayStubManager = new StubManager(R.id.navigation_overlay_stub, R.id.navigation_overlay_view);
                mNavigationOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(), DisplayManager.getScreenHeight());
                mNavigationOverlayStubManager.setShownPositions(0, 0);
            }
            View mNavigationOverlayView = mNavigationOverlayStubManager.inflate(this);
            if(!isArrowActionOverlayShowing) {
                mNavigationOverlayStubManager.show(mNavigationOverlayView, StubManager.AnimationTypeFade);
            }else
            {
                ObjectAnimator mNavigationOverlayAnimator = mNavigationOverlayStubManager.objectAnimatorToShowView(mNavigationOverlayView, PrefferedAnimationType);
                View mArrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
                ObjectAnimator mArrowActionOverlayAnimator = ObjectAnimator.ofFloat(mArrowActionOverlayView, KEY_PREFFERED_TRANSLATION, PrefferedAnimationType == StubManager.AnimationTypeTranslateY ? -DisplayManager.getScreenHeight() : DisplayManager.getScreenWidth());

                mNavigationOverlayAnimator.setDuration(500);
                mArrowActionOverlayAnimator.setDuration(500);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(mNavigationOverlayAnimator, mArrowActionOverlayAnimator);
                animatorSet.start();
            }
        }
    }

    /**
     * Moves from arranging photos to editing. With no photos set it shows a 3 s snackbar and stays
     * in transform mode; otherwise it puts the cells in enhance mode, shows the editing controls
     * and opens the filters page.
     */
    public synchronized void onNextClicked(View view)
    {
        mCollageObject.reCheckPhotoObjects();
            if((mCollageObject == null) || (mCollageObject.mPhotoObjects == null) || (mCollageObject.mPhotoObjects.size() == 0)) {
                final Resources mResources = getResources();
                SnackBar.make(BaseCollageEditingActivity.this,
                        3000,
                        mResources.getString(R.string.photo_not_set),
                        mResources.getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SnackBar.hide();
                            }
                        }
                );
            }else
            {
                // Cells enter enhance mode before the page switch so they already match the
                // filters page when it appears.
                mManager.setICImageViewState(ICImageView.STATE_ENHANCE_MODE);
                //Just to hide the actionbar tabs
                findViewById(R.id.action_bar).setVisibility(View.INVISIBLE);
                findViewById(R.id.bottom_arrow_action).setVisibility(View.VISIBLE);
                findViewById(R.id.tag_view).setVisibility(View.VISIBLE);
                findViewById(R.id.finish_bar).setVisibility(View.VISIBLE);
                showFragmentAtIndex(FILTER_FRAGMENT_INDEX);
                // Setting isPhotoEdited here makes the first save possible even before any
                // fragment reports an edit.
                MODE = MODE_EDITING;
                isPhotoEdited = true;
            }
        }

    /**
     * Discard takes exactly the same path as back.
     */
    public synchronized void onDiscardClicked(View view)
    {
        onBackClicked(view);
    }
    /**
     * Opens the share panel and, once it has slid in, saves the collage through
     * onSaveInGalleryClicked with the download icon as the progress view.
     */
    public synchronized void onFinishClicked(View view)
    {
        /*Show the arrow action overlay and save the collage*/
        View arrowActionOverlayView;

        // The first user creates the stub manager and stretches the panel to full screen height;
        // onExpanded does the same, so whichever runs first sets it up.
        if(mArrowActionOverlayStubManager == null)
        {
            mArrowActionOverlayStubManager = new StubManager(R.id.overlay_stub, R.id.overlay_view);
            mArrowActionOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(), DisplayManager.getScreenHeight());
            mArrowActionOverlayStubManager.setShownPositions(0, 0);
            arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
            RelativeLayout.LayoutParams mLayoutParams  = (RelativeLayout.LayoutParams)arrowActionOverlayView.getLayoutParams();
            mLayoutParams.height = DisplayManager.getScreenHeight();
        }else
        {
            arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
        }
        // The download icon is looked up once and cached for every later save and share.
        if(mDownloadButtonView == null) {
            mDownloadButtonView = (BraroVanIconTextView) arrowActionOverlayView.findViewById(R.id.download);
        }

        // Refreshes isPhotoEdited from the fragments, and the download icon shows selected only
        // when nothing is left to save.
        isPhotoEdited = isCollageEdited();
        mDownloadButtonView.setSelected(!isPhotoEdited);
        // Editing after a share drops that service's mark and unselects its icon, so the panel no
        // longer shows the new version as shared.
        if(isCollageSharedOnFacebook && isPhotoEdited)
        {
            isCollageSharedOnFacebook = false;
            arrowActionOverlayView.findViewById(R.id.facebook).setSelected(false);
        }

        if(isCollageSharedOnTwitter && isPhotoEdited)
        {
            isCollageSharedOnTwitter = false;
            arrowActionOverlayView.findViewById(R.id.twitter).setSelected(false);
        }
        isArrowActionOverlayShowing = true;
        ObjectAnimator animator = mArrowActionOverlayStubManager.objectAnimatorToShowView(arrowActionOverlayView, PrefferedAnimationType).setDuration(500);
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                if(mDownloadButtonView != null) {
                    mDownloadButtonView.animateIndefiniteProgress();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSaveInGalleryClicked(null, mDownloadButtonView);
                        }
                    }, 1500);
                }else
                {
                    onSaveInGalleryClicked(null, mDownloadButtonView);
                }
            }

            // A cancelled slide still triggers the save.
            @Override
            public void onAnimationCancel(Animator animation)
            {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.start();
    }

    /**
     * show the TagEdit view as when it's called
     */
    public synchronized void onShowTagsEditView()
    {
        View view;
        // The listener is attached only on first creation: confirmed text goes to the caption
        // view, and both confirm and the cross close the overlay.
        if(mTagEditOverlayStubManager == null)
        {
            mTagEditOverlayStubManager = new StubManager(R.id.tag_overlay_stub, R.id.tag_overlay_view);
            mTagEditOverlayStubManager.setShownPositions(0, 0);
            mTagEditOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(),
                    DisplayManager.getScreenHeight());
            view = mTagEditOverlayStubManager.inflate(this);
            TagOverlayView mTagOverlayView = (TagOverlayView)view;
            mTagOverlayView.setOnTextEditChangeListener(new TagOverlayView.OnTagOverlayActionListener()
            {
                @Override
                public void onTextChanged(String newText)
                {
                    ((TagView)findViewById(R.id.tag_view)).setText(newText);
                    onHideTagsEditView();
                }

                @Override
                public void onCrossClicked()
                {
                    onHideTagsEditView();
                }
            });
        }else
        {
            view = mTagEditOverlayStubManager.inflate(this);
        }
        isTagEditOverlayShowing = true;
         /*Show Tags Editing Window*/
        mTagEditOverlayStubManager.show(view, StubManager.AnimationTypeFade);

        // Focuses the field and forces the keyboard open so typing can start at once;
        // onHideTagsEditView reverses both.
        EditText editText = (EditText)view.findViewById(R.id.tag_edit_field);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * remove the Tag edit overlay
     */
    public synchronized void onHideTagsEditView()
    {
        // Relies on onShowTagsEditView having run, since the stub manager is only created there.
        isTagEditOverlayShowing = false;
        View view = mTagEditOverlayStubManager.inflate(this);
        mTagEditOverlayStubManager.hide(view, StubManager.AnimationTypeFade);
        EditText editText = (EditText)view.findViewById(R.id.tag_edit_field);
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * show the shuffler view
     */
    public synchronized void onShowLayoutsView()
    {
        View view;
        // The adapter is built once from the photo count and layout at that time, and it reports
        // picks to onLayoutItemClickListener.
        if(mLayoutsOverlayStubManager == null)
        {
            mLayoutsOverlayStubManager = new StubManager(R.id.layout_overlay_stub, R.id.layout_overlay_view);
            mLayoutsOverlayStubManager.setShownPositions(0, 0);
            mLayoutsOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(),
                    DisplayManager.getScreenHeight());

            view = mLayoutsOverlayStubManager.inflate(this);
            ListView listView = (ListView)view.findViewById(R.id.layout_listview);
            mLayoutsGridAdapter = new OverlayLayoutsGridAdapter(getApplicationContext());
            mLayoutsGridAdapter.setNumRegions(mCollageObject.numPhotos);
            mLayoutsGridAdapter.setCurrentLayoutID(mCollageObject.layoutID);
            mLayoutsGridAdapter.onConfigureListView(listView);
            mLayoutsGridAdapter.setOnClickListener(onLayoutItemClickListener);
            listView.setAdapter(mLayoutsGridAdapter);
        }else
        {
            view = mLayoutsOverlayStubManager.inflate(this);
        }
        isLayoutsOverlayShowing = true;
        // The current layout is re-marked on every show, since a pick may have changed it after
        // the adapter was built.
        mLayoutsGridAdapter.setCurrentLayoutID(mCollageObject.layoutID);
        mLayoutsOverlayStubManager.show(view, StubManager.AnimationTypeFade);
    }

    /**
     * remove the shuffler view
     */
    public void onHideLayoutsView()
    {
        // If the overlay was never created, only the flag is cleared.
        isLayoutsOverlayShowing = false;
        if(mLayoutsOverlayStubManager != null) {
            View view = mLayoutsOverlayStubManager.inflate(this);
            mLayoutsOverlayStubManager.hide(view, StubManager.AnimationTypeFade);
        }
    }

    /**
     * Called through the arrow callback; it shows the share panel like onFinishClicked but starts
     * no save.
     */
    @Override
    public synchronized void onExpanded() {
        if(mArrowActionOverlayStubManager == null)
        {
            mArrowActionOverlayStubManager = new StubManager(R.id.overlay_stub, R.id.overlay_view);
            mArrowActionOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(), DisplayManager.getScreenHeight());
            mArrowActionOverlayStubManager.setShownPositions(0, 0);
            View arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
            RelativeLayout.LayoutParams mLayoutParams  = (RelativeLayout.LayoutParams)arrowActionOverlayView.getLayoutParams();
            mLayoutParams.height = DisplayManager.getScreenHeight();
        }
        View arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
        if(mDownloadButtonView == null) {
            mDownloadButtonView = (BraroVanIconTextView) arrowActionOverlayView.findViewById(R.id.download);
        }
        mDownloadButtonView.setSelected(!isCollageEdited());
        isArrowActionOverlayShowing = true;
        mArrowActionOverlayStubManager.objectAnimatorToShowView(arrowActionOverlayView, PrefferedAnimationType).setDuration(500).start();
    }

    /**
     * Slides the share panel out; if it was never created, only the flag changes.
     */
    @Override
    public synchronized void onContracted() {
        isArrowActionOverlayShowing = false;
        if(mArrowActionOverlayStubManager != null) {
            View arrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
            mArrowActionOverlayStubManager.objectAnimatorToHideView(arrowActionOverlayView, PrefferedAnimationType).setDuration(500).start();
        }
    }

    public synchronized void showColorOverlayView(ICColorPickerView.OnICColorPickedListener onColorPickedListener)
    {
        ICColorPickerView mColorPickerView;
        if(mColorOverlayStubManager == null)
        {
            mColorOverlayStubManager = new StubManager(R.id.color_overlay_stub, R.id.color_overlay_view);
            mColorPickerView = (ICColorPickerView)mColorOverlayStubManager.inflate(this);
            mColorOverlayStubManager.setShownPositions(0, 0);
            // The hidden offset is the picker's own height plus 50 dp, so the picker slides fully
            // below its shown spot.
            mColorOverlayStubManager.setHiddenPositions(0, mColorPickerView.onCalculateHeight() +
                    50 * DisplayManager.one_dp);
        }else
        {
            mColorPickerView = (ICColorPickerView)mColorOverlayStubManager.inflate(this);
        }
        // The listener passed in is given to the picker on every call, so each caller receives its
        // own picks.
        mColorPickerView.onInstantiate(mColorOverlayStubManager, onColorPickedListener);
        mColorOverlayStubManager.show(mColorPickerView, StubManager.AnimationTypeTranslateY);
    }

    @Override
    public int getViewLayoutID()
    {
        return R.layout.activity_collageactivity;
    }

    @Override
    public String[] getFragmentTags()
    {
        // The names must match the strings tested in getFragmentInstanceForTag, and their order
        // lines up with the fragment index constants.
        return new String[]{"TransformationFragment",
                "FiltersFragment",
                "FramesFragment",
                "BackgroundFragment",
                "TagsFragment",
                "AdjustmentsFragment",
                "StickersFragment"};
    }

    /**
     * Hands shared helpers to the fragments that need them: the frame view to frames, one filter
     * manager to filters, and the single editing manager to both the transformation and
     * adjustments pages.
     */
    @Override
    public void initializeFragments(ArrayList<BaseFragment> fragments)
    {
        FrameView frameView = (FrameView)findViewById(R.id.frame_view);
        for(BaseFragment fragment : fragments)
        {
            if(fragment instanceof FramesFragment)
            {
                FramesFragment framesFragment = (FramesFragment) fragment;
                framesFragment.setFrameView(frameView);
            }else if(fragment instanceof FiltersFragment)
            {
                if(mFilterManager == null)
                {
                    mFilterManager = new PhotoFilterManager(getApplicationContext());
                }
                ((FiltersFragment)fragment).setFilterManager(mFilterManager);
            }
            else if(fragment instanceof TransformationFragment)
            {
                // This can run before createCollageImageViews, so the manager is created here when
                // needed and reused there.
                if(mManager == null) {
                    mManager = new CollageEditingManager(getApplicationContext(), mHandler);
                }
                ((TransformationFragment)fragment).setCollageEditingManager(mManager);
            }
            else if(fragment instanceof AdjustmentsFragment)
            {
                if(mManager == null) {
                    mManager = new CollageEditingManager(getApplicationContext(), mHandler);
                }
                ((AdjustmentsFragment)fragment).setCollageEditingManager(mManager);
            }
            else if(fragment instanceof StickersFragment)
            {
            }
        }
    }

    /**
     * A tag not in this chain yields null.
     */
    @Override
    public BaseFragment getFragmentInstanceForTag(String tag)
    {
        return tag.contentEquals("FiltersFragment") ? new FiltersFragment()
                : tag.contentEquals("FramesFragment") ? new FramesFragment()
                : tag.contentEquals("BackgroundFragment") ? new BackgroundFragment()
                : tag.contentEquals("TagsFragment") ? new TagFragment()
                : tag.contentEquals("TransformationFragment") ? new TransformationFragment()
                : tag.contentEquals("AdjustmentsFragment") ? new AdjustmentsFragment()
                : tag.contentEquals("StickersFragment") ? new StickersFragment()
                : null;
    }
    /**
     * A picked layout resets the collage's layout ID and re-sends the object to the manager so the
     * cells follow it; the overlay closes even when no collage is set.
     */
    public OverlayLayoutsGridAdapter.OnOverlayLayoutsItemClickListener onLayoutItemClickListener = new OverlayLayoutsGridAdapter.OnOverlayLayoutsItemClickListener()
    {
        @Override
        public void onCollageLayoutClicked(int layoutID) {
            if(mCollageObject != null) {
                mCollageObject.resetLayoutID(layoutID);
                mManager.setCollageObject(mCollageObject);
            }
            onHideLayoutsView();
        }
    };



    /**
     * Reverses the show in onBackClicked and expects the navigation stub manager to exist already.
     */
    public synchronized void onHideNavigationOverlay()
    {
        // With the share panel open, the navigation overlay slides out while the panel returns to
        // translation 0 over 500 ms; otherwise the overlay just fades.
        if(isArrowActionOverlayShowing)
        {
            View mNavigationOverlayView = mNavigationOverlayStubManager.inflate(this);
            ObjectAnimator mNavigationOverlayAnimator = mNavigationOverlayStubManager.objectAnimatorToHideView(mNavigationOverlayView, PrefferedAnimationType);
            View mArrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
            ObjectAnimator mArrowActionOverlayAnimator = ObjectAnimator.ofFloat(mArrowActionOverlayView,KEY_PREFFERED_TRANSLATION, 0);
            mNavigationOverlayAnimator.setDuration(500);
            mArrowActionOverlayAnimator.setDuration(500);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(mNavigationOverlayAnimator, mArrowActionOverlayAnimator);
            animatorSet.start();
        }else {
            mNavigationOverlayStubManager.hide(mNavigationOverlayStubManager.inflate(this), StubManager.AnimationTypeFade);
        }
        isNavigationOverlayShowing = false;
    }
    /**
     * Handles the navigation overlay's buttons.
     */
    public void onNavigateOverlayActionClicked(View view)
    {
        switch (view.getId())
        {
            // Confirming while the share panel is open leaves for home without the rating flag;
            // otherwise it performs a forced back.
            case R.id.yes_sure:
                if(isArrowActionOverlayShowing)
                {
                    onMoveToHomeScreen(false);
                }else {
                    onForceBackPressed();
                }
                break;
            case R.id.go_back:
                onHideNavigationOverlay();
                break;
            case R.id.save_copy:
                // The save_copy view must be an BraroVanIconTextView, because it also serves
                // as the progress icon.
                onSaveInGalleryClicked(null, (BraroVanIconTextView)view);
                break;
        }
    }

    /**
     * For each share target, unsaved edits are saved first and sharing starts from the save
     * callback; with nothing to save, sharing starts at once.
     */
    public void onShareClicked(final View view)
    {
        switch (view.getId())
        {
            case R.id.download:
                onSaveInGalleryClicked(null, mDownloadButtonView);
                break;
            case R.id.facebook:
                if(isCollageEdited())
                {
                    // The save callback passes null arguments to this delegate, so sharing reads
                    // the saved file from the collage object, where the path is stored before the
                    // delegate runs.
                    onSaveInGalleryClicked(new PhotoAsyncSaved()
                    {
                        @Override
                        public void onPhotoSaved(Uri uri, File result)
                        {
                            if(mCollageObject != null) {
                                if(view != null) {
                                    ((BraroVanIconTextView) view).animateIndefiniteProgress();
                                }
                                onStartSharingOnFacebook(mCollageObject);
                            }
                        }
                    }, mDownloadButtonView);
                }else
                {
                    if(view != null) {
                        ((BraroVanIconTextView) view).animateIndefiniteProgress();
                    }
                    onStartSharingOnFacebook(mCollageObject);
                }
                break;
            case R.id.twitter:

                if(isCollageEdited())
                {
                    onSaveInGalleryClicked(new PhotoAsyncSaved() {
                        @Override
                        public void onPhotoSaved(Uri uri, File result)
                        {
                            if (mCollageObject != null) {
                                if (view != null) {
                                    ((BraroVanIconTextView) view).animateIndefiniteProgress();
                                }
                                onStartSharingOnTwitter(mCollageObject);
                            }
                        }
                    },mDownloadButtonView);
                }else
                {
                    if(view != null) {
                        ((BraroVanIconTextView) view).animateIndefiniteProgress();
                    }
                    onStartSharingOnTwitter(mCollageObject);
                }
                break;
            // Instagram and the more option show no spinner on their own icon.
            case R.id.instagram:
                if(isCollageEdited())
                {
                    onSaveInGalleryClicked(new PhotoAsyncSaved() {
                        @Override
                        public void onPhotoSaved(Uri uri, File result)
                        {
                            onStartSharingOnInstagram(mCollageObject);
                        }
                    }, mDownloadButtonView);
                }else
                {
                    onStartSharingOnInstagram(mCollageObject);
                }
                break;
            case R.id.more:
                if(isCollageEdited())
                {
                    onSaveInGalleryClicked(new PhotoAsyncSaved() {
                        @Override
                        public void onPhotoSaved(Uri uri, File result) {
                            onStartSharingOnMore(mCollageObject);
                        }
                    }, mDownloadButtonView);
                }else
                {
                    onStartSharingOnMore(mCollageObject);
                }
                break;
        }
    }
    /**
     * The listener returned here is attached to every cell in createCollageImageViews.
     */
    public abstract ICImageView.OnICImageViewListener getICImageViewListener();
    /**
     * Toolbar handler: each tool opens its page, decides whether the caption and sticker layers
     * take touches, and sets the cell highlight style, 2 for effects and 0 for the others; every
     * branch but home then collapses the arrow.
     */
    public void onActionClicked(View view)
    {
        TagView tagView = (TagView)findViewById(R.id.tag_view);
        MultipleStickerLayout multipleStickerLayout = (MultipleStickerLayout)findViewById(R.id.stickers_view);
        switch (view.getId())
        {
            // Adjustments, frames and patterns turn caption touches off but leave sticker touch
            // handling as it was.
            case R.id.adjustments:
                tagView.doHandleTouch(false);
                showFragmentAtIndex(ADJUSTMENT_FRAGMENT_INDEX);
                if(mManager != null) {
                    mManager.setHighlightStyle(0);
                }
                break;
            case R.id.frames:
                tagView.doHandleTouch(false);
                showFragmentAtIndex(FRAMES_FRAGMENT_INDEX);
                if(mManager != null) {
                    mManager.setHighlightStyle(0);
                }
                break;
            case R.id.stickers:
                showFragmentAtIndex(STICKERS_FRAGMENT_INDEX);
                tagView.doHandleTouch(false);
                multipleStickerLayout.setHandleTouch(true);
                if(mManager != null) {
                    mManager.setHighlightStyle(0);
                }
                break;
            case R.id.effects:
                tagView.doHandleTouch(false);
                multipleStickerLayout.setHandleTouch(false);
                showFragmentAtIndex(FILTER_FRAGMENT_INDEX);
                if(mManager != null) {
                    mManager.setHighlightStyle(2);
                }
                break;
            case R.id.patterns:
                tagView.doHandleTouch(false);
                showFragmentAtIndex(PATTERN_FRAGMENT_INDEX);
                if(mManager != null) {
                    mManager.setHighlightStyle(0);
                }
                break;
            // Captions take touches only on their own page, and the caption view is made visible
            // if it was hidden.
            case R.id.captions:
                showFragmentAtIndex(TAG_FRAGMENT_INDEX);
                tagView.doHandleTouch(true);
                multipleStickerLayout.setHandleTouch(false);
                if(tagView.getVisibility() != View.VISIBLE)
                {
                    tagView.setVisibility(View.VISIBLE);
                }
                if(mManager != null) {
                    mManager.setHighlightStyle(0);
                }
                break;

            // Home with unsaved edits asks for confirmation through the navigation overlay,
            // animated as in onBackClicked; without edits it goes home with the rating flag set.
            case R.id.home:
                if(isCollageEdited())
                {
                    isNavigationOverlayShowing = true;
                    if(mNavigationOverlayStubManager == null) {
                        mNavigationOverlayStubManager = new StubManager(R.id.navigation_overlay_stub, R.id.navigation_overlay_view);
                        mNavigationOverlayStubManager.setHiddenPositions(-DisplayManager.getScreenWidth(), DisplayManager.getScreenHeight());
                        mNavigationOverlayStubManager.setShownPositions(0, 0);
                    }
                    View mNavigationOverlayView = mNavigationOverlayStubManager.inflate(this);
                    if(!isArrowActionOverlayShowing) {
                        mNavigationOverlayStubManager.show(mNavigationOverlayView, StubManager.AnimationTypeFade);
                    }else
                    {
                        ObjectAnimator mNavigationOverlayAnimator = mNavigationOverlayStubManager.objectAnimatorToShowView(mNavigationOverlayView, PrefferedAnimationType);
                        View mArrowActionOverlayView = mArrowActionOverlayStubManager.inflate(this);
                        ObjectAnimator mArrowActionOverlayAnimator = null;
                        if(PrefferedAnimationType == StubManager.AnimationTypeTranslateY) {
                            mArrowActionOverlayAnimator = ObjectAnimator.ofFloat(mArrowActionOverlayView, "translationY", -DisplayManager.getScreenHeight());
                        }else
                        {
                            mArrowActionOverlayAnimator = ObjectAnimator.ofFloat(mArrowActionOverlayView, "translationX", DisplayManager.getScreenWidth());

                        }
                        mNavigationOverlayAnimator.setDuration(500);
                        mArrowActionOverlayAnimator.setDuration(500);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(mNavigationOverlayAnimator, mArrowActionOverlayAnimator);
                        animatorSet.start();
                    }
                }else
                {
                    onMoveToHomeScreen(true);
                }
                // Returns early so the arrow collapse after the switch does not run for home.
                return;
        }
        ((ArrowActionImageView)findViewById(R.id.bottom_arrow_action)).setExpanded(false);
    }

    /**
     * True when isPhotoEdited is set or any fragment reports an edit; the fragments are asked only
     * when the flag is false, and an empty list gives false.
     */
    public  boolean isCollageEdited()
    {
        if(isPhotoEdited )
        {
            return isPhotoEdited;
        }
        for(BaseFragment fragment : fragments)
        {
            if(fragment.isObjectEdited())
            {
                return true;
            }
        }
        return isPhotoEdited;
    }
    /**
     * The icon is looked up by ID in the share panel, so the panel must have been inflated for
     * this to find it.
     */
    @Override
    public void onTwitterError(int errorCode)
    {
        super.onTwitterError(errorCode);
        BraroVanIconTextView twitterIconView = (BraroVanIconTextView)findViewById(R.id.twitter);
        twitterIconView.stopAnimation();
        twitterIconView.setSelected(false);
    }

    /**
     * Same as the twitter case for the facebook icon.
     */
    @Override
    public void onFacebookError(int errorCode) {
        super.onFacebookError(errorCode);
        BraroVanIconTextView facebookIconView = (BraroVanIconTextView)findViewById(R.id.facebook);
        facebookIconView.stopAnimation();
        facebookIconView.setSelected(false);
    }

    /**
     * Marks the matching icon as shared by the mUploadOn name; any other name only reaches the
     * superclass.
     */
    @Override
    public void onWorkStatusSuccess(UploadMedia mUploadMedia) {
        super.onWorkStatusSuccess(mUploadMedia);
        if(mUploadMedia != null)
        {
            if(mUploadMedia.mUploadOn.contentEquals("facebook"))
            {
                BraroVanIconTextView facebookIconView = (BraroVanIconTextView)findViewById(R.id.facebook);
                facebookIconView.stopAnimation();
                facebookIconView.setSelected(true);
                isCollageSharedOnFacebook = true;
            }else if(mUploadMedia.mUploadOn.contentEquals("twitter")) {
                BraroVanIconTextView twitterIconView = (BraroVanIconTextView)findViewById(R.id.twitter);
                twitterIconView.stopAnimation();
                twitterIconView.setSelected(true);
                isCollageSharedOnTwitter = true;
            }
        }
    }

    /**
     * Unmarks the matching icon and clears its shared flag so the user can try again.
     */
    @Override
    public void onWorkStatusFailure(UploadMedia mUploadMedia) {
        super.onWorkStatusFailure(mUploadMedia);
        if(mUploadMedia != null)
        {
            if(mUploadMedia.mUploadOn.contentEquals("facebook"))
            {
                BraroVanIconTextView facebookIconView = (BraroVanIconTextView)findViewById(R.id.facebook);
                facebookIconView.stopAnimation();
                facebookIconView.setSelected(false);
                isCollageSharedOnFacebook = false;
            }else if(mUploadMedia.mUploadOn.contentEquals("twitter")) {
                BraroVanIconTextView twitterIconView = (BraroVanIconTextView)findViewById(R.id.twitter);
                twitterIconView.stopAnimation();
                twitterIconView.setSelected(false);
                isCollageSharedOnTwitter = false;
            }
        }
    }

    /**
     * Merges the frame, caption, pattern, stickers and cells into one bitmap and saves it with
     * PhotoAsyncSaver. Calls during a running save are dropped, and with no edits a snackbar
     * reports it already saved and the delegate is not called.
     */
    public synchronized void onSaveInGalleryClicked (final PhotoAsyncSaved onSavedDelegate, final BraroVanIconTextView iconView)
    {
        if(!isSavingCollage)
        {
            if(!isCollageEdited())
            {
                final Resources mResources = getResources();
                SnackBar.make (BaseCollageEditingActivity.this, 2000, mResources.getString(R.string.photo_already_saved), mResources.getString(R.string.ok), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SnackBar.hide();
                    }
                });
            }else {
                // The guard is set before the merge, so a second tap during merging or saving is
                // ignored.
                isSavingCollage = true;
                EventStorage.onPhotoDownloaded();
                if(iconView!=null) {
                    iconView.animateIndefiniteProgress();
                }
                // The merger reads every layer from the views and objects assigned below, so each
                // one must be in place before generateBitmap.
                CollageMerger mCollageMerger = new CollageMerger();
                mCollageMerger.mFrameView = (FrameView)findViewById(R.id.frame_view);
                mCollageMerger.mTagView = (TagView)findViewById(R.id.tag_view);
                mCollageMerger.mCollageObject = mCollageObject;
                mCollageMerger.mManager = mManager;
                mCollageMerger.mPatternView = (ICPatternView) findViewById(R.id.pattern_view);
                mCollageMerger.mStickerLayout = (MultipleStickerLayout) findViewById(R.id.stickers_view);
                mCollageMerger.generateBitmap();
                Bitmap bmp = mCollageMerger.getBitmap();
                if(bmp != null) {
                    PhotoAsyncSaver saver = new PhotoAsyncSaver(BaseCollageEditingActivity.this, new PhotoAsyncSaved() {
                        @Override
                        public void onPhotoSaved(Uri uri, File result)
                        {
                            // A null URI is a failure: the edit marks stay set, so a later call
                            // saves again.
                            isSavingCollage = false;
                            if (uri == null) {
                                if(iconView!=null) {
                                    iconView.stopAnimation();
                                    iconView.setSelected(false);
                                }
                                onUnableToSavePhotoCollage();
                            } else {
                                // Success clears the edit marks in the activity and in every
                                // fragment, so isCollageEdited stays false until the next change.
                                isPhotoEdited = false;
                                for (BaseFragment fragment : fragments) {
                                    fragment.onCollageSaved();
                                }
                                if(iconView!=null) {
                                    iconView.stopAnimation();
                                    iconView.setSelected(true);
                                }
                                // Path and URI are stored before the delegate runs, since share
                                // callbacks read them from the collage object.
                                mCollageObject.mSavedCollagePath = result.getAbsolutePath();
                                mCollageObject.mSavedUriString = uri.toString();
                                Log.d(TAG, "SavedCollagePath: " + mCollageObject.mSavedCollagePath);
                                if(onSavedDelegate != null) {
                                    onSavedDelegate.onPhotoSaved(null, null);
                                }
                                EventStorage.onPhotoSaved();
                                EventStorage.getInstance().reset();
                                // Errors from the counter update are ignored, and the flag clears
                                // either way, so it is tried only once.
                                if (mDoIncrementParseCollagesKey) {
                                    try {
                                        ParseInstallation mParseInstallation = ParseInstallation.getCurrentInstallation();
                                        mParseInstallation.increment("collages", 1);
                                        mParseInstallation.saveEventually();
                                    } catch (Exception e) {
                                    }
                                    mDoIncrementParseCollagesKey = false;
                                }
                                // onSaveInstanceState keeps this mark only while no new edit
                                // exists.
                                mIsCollageSaved = true;
                            }
                        }
                    });
                    saver.execute(bmp);
                }else {
                    // A missing bitmap takes the same failure path as a failed save.
                    isSavingCollage = false;
                    if(iconView!=null) {
                        iconView.stopAnimation();
                        iconView.setSelected(false);
                    }
                    onUnableToSavePhotoCollage();
                }
            }
        }
    }

    /**
     * Shows a 4 s message with no action button and records the failure in EventStorage.
     */
    public void onUnableToSavePhotoCollage() {
        Log.e(TAG, "onUnableToSavePhotoCollage");
        SnackBar.make (BaseCollageEditingActivity.this, 4000, getResources().getString(R.string.on_not_able_to_save_collage), null, null);
        EventStorage.onPhotoSaveFailed();
        EventStorage.getInstance().reset();
    }
}
