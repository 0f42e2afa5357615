/*
 * Lets the user pick phone photos for a collage, either filling the fixed number of slots of a
 * chosen layout or, with no layout, choosing up to nine photos. The album list passed to
 * onPhotosFetched fills the photo grid fragment with its first album and feeds the album overlay
 * grid. Taps reported through onPhotoClicked add copies to mCollageObject, which the horizontal
 * strip adapter reads directly; the strip's cross buttons remove them again, and each change
 * refreshes the strip and the status text. onNextClicked numbers the selected photos and starts a
 * phone or tablet editing activity with the collage bundle.
 */
package com.brarovan.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarovan.BraroVanSession;
import com.brarovan.activities.base.BaseFragmentActivity;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.fragments.selection.FolderPhotosFragment;
import com.brarovan.fragments.selection.LocalPhotoGridFragment;
import com.brarovan.managers.DisplayManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhoneAlbum;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.SnackBar;
import com.brarovan.views.selectionscreen.AlbumItemView;
import com.brarovan.views.selectionscreen.SelectedPhotoView;
import com.ixvivio.brarovan.R;

import java.util.ArrayList;

/**
 * Registered as the grid fragment's click listener in initializeFragments, so photo taps arrive in
 * onPhotoClicked.
 */
public class BeamSelectionActivity extends BaseFragmentActivity implements LocalPhotoGridFragment.LocalPhotoGridClickListener{
    private static final String TAG = "BeamSelectionActivity";

    private FolderPhotosFragment mFolderPhotosFragment;

    private RecyclerView mRecyclerView;

    /**
     * The overlay is a ViewStub, which can be inflated only once; isOverlayStubInflated makes
     * later expansions reuse the inflated view instead of inflating again.
     */
    private boolean isOverlayExpanded, isOverlayStubInflated;

    private AlbumGridViewAdapter mAlbumGridViewAdapter;

    private ArrayList<PhoneAlbum> mAlbums;

    private CollageObject mCollageObject;

    /**
     * Set by onNextClicked to block a second launch of the editing activity; cleared in onResume,
     * onPause and when Next is refused.
     */
    private boolean isGoingNext;
    /**
     * Lets the show and hide methods skip starting an animation when the panel is already in the
     * requested state.
     */
    private boolean isHorizontalViewShowing;

    /**
     * Held only while a pull-to-refresh is in progress, so the fetch callbacks can stop its
     * spinner and then drop it.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private SelectedPhotosRecyclerAdapter mPhotoDisplayAdapter;

    /**
     * Looked up lazily in onSelectedPhotosCountUpdated and cleared in onPause, which forces a
     * fresh lookup.
     */
    private TextView informativeTextView;

    private DisplayManager.PhotoSelectionDisplayParams mDisplayParams;

    @Override
    public void onViewCreated(){

        // Resets every flag so a recreated view starts with the overlay collapsed and the strip
        // hidden.
        isOverlayExpanded = false;
        isOverlayStubInflated = false;
        isGoingNext = false;
        isHorizontalViewShowing = false;

        mDisplayParams = DisplayManager.getPhotoSelectionDisplayParams();

        fetchLocalPhotos();

        // The adapter reads mCollageObject on each bind and count, and copes with it still being
        // null at this point.
        mPhotoDisplayAdapter = new SelectedPhotosRecyclerAdapter(getApplicationContext());

        mRecyclerView = (RecyclerView)findViewById(R.id.photo_selection_display);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mPhotoDisplayAdapter);
        mRecyclerView.setHasFixedSize(true);

        LinearLayout.LayoutParams mListLayoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // The strip is one collage thumbnail tall plus 24 dp, e.g. collageLayoutSize 200 px with
        // one_dp 3 gives 200 + 72 = 272 px; the width fills the parent.
        mListLayoutParams.height = mDisplayParams.collageLayoutSize + DisplayManager.one_dp * 24;mListLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        setViewPager(viewPager);

        // Parks the selected-photos panel so only its top 40 dp show at the bottom of the screen;
        // onHideHorizontalScrollView animates back to this same offset.
        findViewById(R.id.selected_photos_llayout).setTranslationY(DisplayManager.getScreenHeight() - DisplayManager.one_dp * 40);
    }

    @Override
    public int getViewLayoutID(){
        return R.layout.activity_beamselection;
    }

    @Override
    public void onActivityCreatedForFirstTime(){
        // Collage Object
        int layoutID = getIntent().getIntExtra("layoutID", -1);
        mCollageObject = new CollageObject(layoutID);
        // Sets the initial status text and hides the strip, since a new collage has no photos yet.
        onSelectedPhotosCountUpdated();

        // PhotoGrid
        if(mFolderPhotosFragment != null && mAlbums != null && mAlbums.size() > 0){
            mFolderPhotosFragment.setPhotos(mAlbums.get(0).getPhotos());
        }
    }

    @Override
    public void onActivityRecreated(Bundle savedInstanceState){
        // Restores the collage saved by onSaveInstanceState; a missing key or any failure while
        // rebuilding falls back to a fresh collage from the intent.
        if(savedInstanceState.containsKey(CollageObject.bundleKey())){
            try{
                mCollageObject = new CollageObject(savedInstanceState.getBundle(CollageObject.bundleKey()));
                onSelectedPhotosCountUpdated();

                if(mFolderPhotosFragment != null && mAlbums != null && mAlbums.size() > 0){
                    mFolderPhotosFragment.setPhotos(mAlbums.get(0).getPhotos());
                }
            } catch(Exception ex){
                Log.e(TAG, "Exception: " + ex);
                onActivityCreatedForFirstTime();
            }
        } else{
            onActivityCreatedForFirstTime();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Coming back from the editing activity must re-enable the Next button.
        isGoingNext = false;
    }

    @Override
    protected void onPause(){
        super.onPause();

        informativeTextView = null;
        isGoingNext = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Written under the same key that onActivityRecreated reads back.
        if(mCollageObject != null) outState.putBundle(CollageObject.bundleKey(), mCollageObject.getBundle());
    }

    @Override
    public String[] getFragmentTags(){
        // The only tag; getFragmentInstanceForTag builds a FolderPhotosFragment for it and returns
        // null for any other tag.
        return new String[]{
                "folderphotosfragment"
        };
    }

    @Override
    public BaseFragment getFragmentInstanceForTag(String tag){
        return (tag.contentEquals("folderphotosfragment") ? new FolderPhotosFragment() : null);
    }

    @Override
    public void initializeFragments(ArrayList<BaseFragment> fragments){
        for(BaseFragment fragment : fragments){
            if(fragment instanceof FolderPhotosFragment){
                ((LocalPhotoGridFragment)fragment).setLocalPhotoGridClickListener(this);
                // Kept so album changes and fetched photos can be pushed into the grid.
                mFolderPhotosFragment = (FolderPhotosFragment)fragment;
            }
        }
    }


    /**
     * Slides the panel up by one thumbnail height to reveal the strip. Example: screen height
     * 1920, one_dp 3, collageLayoutSize 200 gives 1920 − 200 − 120 = 1600, against the hidden
     * offset 1800.
     */
    private synchronized void onShowHorizontalScrollView(){
        if(!isHorizontalViewShowing){
            isHorizontalViewShowing = true;
            final View view = findViewById(R.id.selected_photos_llayout);
            Log.d(TAG, "Translation Y: " + (DisplayManager.getScreenHeight() - DisplayManager.one_dp * 40 - mDisplayParams.collageLayoutSize) + "");
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", DisplayManager.getScreenHeight() - mDisplayParams.collageLayoutSize - DisplayManager.one_dp * 40);
            animator.setDuration(250);
            animator.start();
        }
    }

    /**
     * Returns the panel to the hidden offset set in onViewCreated, over 250 ms.
     */
    private synchronized void onHideHorizontalScrollView(){
        if(isHorizontalViewShowing){
            isHorizontalViewShowing = false;
            final View view = findViewById(R.id.selected_photos_llayout);
            Log.d(TAG, "Translation Y: " + (DisplayManager.getScreenHeight() - DisplayManager.one_dp * 40) + "");
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", DisplayManager.getScreenHeight() - DisplayManager.one_dp * 40);
            animator.setDuration(250);
            animator.start();
        }
    }

    /**
     * Chooses the status text and strip visibility from the selection count. With a layout,
     * remaining = slots − selected, floored at 0: 4 slots and 3 selected gives remaining 1 and the
     * one-remaining text; 0 selected hides the strip. Without a layout the text just reports how
     * many are selected. Exceptions inside either branch are swallowed, leaving the text
     * unchanged.
     */
    private void onSelectedPhotosCountUpdated(){
        if(mCollageObject.layoutID >= 0){
            try{

                int selectedPhotosCount = mCollageObject.mPhotoObjects.size();
                int requiredPhotosCount = mCollageObject.mCollagePhotoObjects.size();
                int remainingCount = requiredPhotosCount - selectedPhotosCount;

                // A selection larger than the slot count still reads as ready rather than a
                // negative number.
                if(remainingCount < 0) remainingCount = 0;

                String displayText;

                if(selectedPhotosCount == 0){
                    onHideHorizontalScrollView();
                    displayText = getResources().getString(R.string.tap_and_select);
                } else if(remainingCount == 0){
                    onShowHorizontalScrollView();
                    displayText = getResources().getString(R.string.ready_to_go);
                } else if(remainingCount == 1){
                    onShowHorizontalScrollView();
                    displayText = getResources().getString(R.string.one_photo_remaining);
                } else{
                    onShowHorizontalScrollView();
                    displayText = String.format(getResources().getString(R.string.more_photos_remaining), remainingCount);
                }

                if(informativeTextView == null) informativeTextView = (TextView)findViewById(R.id.informative_view);
                informativeTextView.setText(displayText);
            } catch(Exception e){}
        } else{
            try{
                int selectedPhotosCount = mCollageObject.mPhotoObjects.size();
                String displayText;

                if(selectedPhotosCount == 0){
                    onHideHorizontalScrollView();
                    displayText = getResources().getString(R.string.tap_and_select);
                } else if(selectedPhotosCount == 1){
                    onShowHorizontalScrollView();
                    displayText = getResources().getString(R.string.single_photo_selected);
                } else{
                    onShowHorizontalScrollView();
                    displayText = String.format(getResources().getString(R.string.num_photos_selected), selectedPhotosCount);
                }

                if(informativeTextView == null) informativeTextView = (TextView)findViewById(R.id.informative_view);
                informativeTextView.setText(displayText);
            } catch(Exception e){}
        }
    }


    @Override
    public void onPhotoClicked(PhotoObject photoObject){
        // Photos without a URL cannot be shown in the strip, so they are ignored.
        if(photoObject == null || photoObject.photo_url == null) return;

        // Fixed layout: selection is limited by the layout's photo slots
        if(mCollageObject.layoutID >= 0){

            // Full when the selection equals the slot count; this method refuses to add past that
            // point, so the count does not climb beyond it here.
            if(mCollageObject.mPhotoObjects.size() == mCollageObject.mCollagePhotoObjects.size()){
                SnackBar.make(this, 3000, getResources().getString(R.string.cannot_select_more), getResources().getString(R.string.ok), new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        SnackBar.hide();
                    }
                });
                return;
            }
        } else{
            // Free mode caps the selection at nine photos.
            if(mCollageObject.mPhotoObjects.size() == 9){
                SnackBar.make(this, 3000, getResources().getString(R.string.maximum_photo_selection_reached), getResources().getString(R.string.ok), new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        SnackBar.hide();
                    }
                });

                return;
            }
        }

        // The collage stores the result of copy() rather than the grid's own object.
        mCollageObject.addPhotoObject(photoObject.copy());

        if(mPhotoDisplayAdapter != null){
            mPhotoDisplayAdapter.notifyDataSetChanged();

            // In portrait the strip scrolls forward by a full screen width to bring the newly
            // added photo into view; isLandscape comes from the base activity.
            if(!isLandscape) mRecyclerView.smoothScrollBy(DisplayManager.getScreenWidth(), 0);
        }

        onSelectedPhotosCountUpdated();
    }

    @Override
    public void onUserBackPressedOnce(){
        // Back first closes an open album overlay; only when it is closed does back leave the
        // screen.
        if(isOverlayExpanded){
            onContractOverlayView();
        } else{
            onForceBackPressed();
        }
    }

    @Override
    public void onRefreshClicked(SwipeRefreshLayout swipeRefreshLayout){
        // Remembered so the fetch callbacks can stop its spinner.
        this.mSwipeRefreshLayout = swipeRefreshLayout;
        fetchLocalPhotos();
    }

    @Override
    public void onPhotosFetched(ArrayList<PhoneAlbum> albums){
        // The spinner is stopped on every fetch result, whether photos were found or not.
        if(mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout = null;

        mAlbums = albums;

        if(mAlbums == null || mAlbums.size() == 0){
            onPhotosNotFound();
        } else{
            // The grid always shows the first album after a fetch, whichever album was selected
            // before.
            if(mFolderPhotosFragment != null){
                PhoneAlbum album = mAlbums.get(0);
                mFolderPhotosFragment.setPhotos(album.getPhotos());
            }

            // The album grid adapter exists only once the overlay has been inflated.
            if(mAlbumGridViewAdapter != null) mAlbumGridViewAdapter.notifyDataSetChanged();

            // Photos Found
            if(!BraroVanSession.mAbleToReadPhotos){
                // Photos were previously unreadable, store that they can be read now
                BraroVanSession.mAbleToReadPhotos = true;
                BraroVanSession.storeSession(this);
            }
        }
    }

    @Override
    public void onPhotosNotFound(){
        if(mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout = null;
    }

    @Override
    public void onUnableToReadPhotos(){
        if(mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout = null;

        // store that it is unable to read photos
        BraroVanSession.mAbleToReadPhotos = false;
        BraroVanSession.storeSession(this);

        // Skip calls onNextClicked(null); in free mode with no photos that shows the photo-not-set
        // message rather than moving on.
        SnackBar.make(this, 5000, getResources().getString(R.string.unable_to_read), "Skip", new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onNextClicked(null);
            }
        });
    }

    // Navigation Functions
    public synchronized void onNextClicked(View view){
        // Synchronized check-and-set so repeated taps start at most one editing activity until the
        // flag is cleared.
        if(!isGoingNext){
            isGoingNext = true;
        } else{
            return;
        }

        int len = mCollageObject.mPhotoObjects.size();

        // Only free mode refuses an empty selection; with a layout, Next proceeds even when no
        // slot is filled.
        if(len == 0 && mCollageObject.layoutID == -1){
            SnackBar.make(this, 3000, getResources().getString(R.string.photo_not_set), getResources().getString(R.string.ok), new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    SnackBar.hide();
                }
            });
            // Cleared so the user can press Next again after selecting a photo.
            isGoingNext = false;
            return;
        }

        // Assign collage positions in reverse selection order
        for(int i = 0; i < len; i++){
            PhotoObject po = mCollageObject.mPhotoObjects.get(i);
            po.positionInCollage = len - i - 1;
        }

        Bundle collage_bundle = mCollageObject.getBundle();

        Intent intent;
        // Landscape opens the tablet editing screen, portrait the phone one.
        if(isLandscape) intent = new Intent(this, TabletCollageEditingActivity.class);
        else intent = new Intent(this, PhoneCollageEditingActivity.class);

        // The editing activity receives this flag plus the collage bundle under
        // CollageObject.bundleKey().
        intent.putExtra("internal", true);
        intent.putExtra(CollageObject.bundleKey(), collage_bundle);

        startActivity(intent);
    }

    public void onAlbumButtonClicked(View view){
        if(isOverlayExpanded) onContractOverlayView();
        else onExpandOverlayView();
    }

    /**
     * Does nothing until the grid fragment has been attached; otherwise shows the album's photos
     * and puts its name in the heading.
     */
    public void setAsCurrentAlbum(PhoneAlbum album){
        if(mFolderPhotosFragment != null){
            mFolderPhotosFragment.setPhotos(album.getPhotos());

            final TextView textView = (TextView)findViewById(R.id.heading);
            textView.setText(album.getName());
        }
    }

    /**
     * Attached to album tiles by AlbumGridViewAdapter; each tile carries the album that getView
     * stored on it.
     */
    public View.OnClickListener onAlbumClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if(v instanceof AlbumItemView){
                AlbumItemView imageView = (AlbumItemView)v;
                if(imageView.album != null){
                    setAsCurrentAlbum(imageView.album);
                    BeamSelectionActivity.this.onContractOverlayView();
                }
            }
        }
    };

    /**
     * Clears the navigation buttons while the overlay covers the screen and switches the arrow to
     * point up; showNavigationButtons reverses both.
     */
    public void hideNavigationButtons(){
        View mButtonNext = findViewById(R.id.next_btn);
        View mButtonNextText = findViewById(R.id.next);
        View mButtonBack = findViewById(R.id.back);
        View mButtonBackText = findViewById(R.id.back_btn);

        mButtonNext.setVisibility(View.INVISIBLE);
        mButtonNextText.setVisibility(View.INVISIBLE);
        mButtonBack.setVisibility(View.INVISIBLE);
        mButtonBackText.setVisibility(View.INVISIBLE);

        final TextView arrowTextView = (TextView)findViewById(R.id.arrow_view);
        arrowTextView.setText(R.string.fa_angle_up);
    }

    public void showNavigationButtons(){
        View mButtonNext = findViewById(R.id.next_btn);
        View mButtonNextText = findViewById(R.id.next);
        View mButtonBack = findViewById(R.id.back);
        View mButtonBackText = findViewById(R.id.back_btn);

        mButtonNext.setVisibility(View.VISIBLE);
        mButtonNextText.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonBackText.setVisibility(View.VISIBLE);

        final TextView arrowTextView = (TextView)findViewById(R.id.arrow_view);
        arrowTextView.setText(R.string.fa_angle_down);
    }

    /**
     * Opens the album chooser. On first use it inflates the stub, places the overlay one screen
     * height above view, sizes it to the screen minus the action bar and attaches the album
     * adapter; every call then slides it down to just below the action bar over 300 ms.
     */
    public synchronized void onExpandOverlayView(){
        isOverlayExpanded = true;

        LinearLayout linearLayout;

        int actionBarHeight = (int)getResources().getDimension(R.dimen.action_bar_height);

        if(!isOverlayStubInflated){
            ViewStub stub = (ViewStub)findViewById(R.id.overlay_stub);
            stub.inflate();

            isOverlayStubInflated = true;

            linearLayout = (LinearLayout)findViewById(R.id.overlay_view);
            // Starting off screen makes the first expansion slide in from the top.
            linearLayout.setTranslationY(-DisplayManager.getScreenHeight());

            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
            mLayoutParams.height = DisplayManager.getScreenHeight() - actionBarHeight;

            GridView gridView = (GridView)linearLayout.findViewById(R.id.album_gv);

            mAlbumGridViewAdapter = new AlbumGridViewAdapter(getApplicationContext());
            gridView.setAdapter(mAlbumGridViewAdapter);
        } else{
            linearLayout = (LinearLayout)findViewById(R.id.overlay_view);
        }

        ObjectAnimator mover = ObjectAnimator.ofFloat(linearLayout, "translationY", actionBarHeight);
        mover.setDuration(300);
        mover.start();

        hideNavigationButtons();
    }

    /**
     * Expects the overlay to exist; the callers shown reach this only after onExpandOverlayView
     * has inflated it. Slides it back up one screen height and restores the navigation buttons.
     */
    public synchronized void onContractOverlayView(){
        isOverlayExpanded = false;

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.overlay_view);

        ObjectAnimator mover = ObjectAnimator.ofFloat(linearLayout, "translationY", -DisplayManager.getScreenHeight());
        mover.setDuration(300);
        mover.start();

        showNavigationButtons();
    }

    /**
     * Reads mCollageObject.mPhotoObjects live, so every change to the selection must be followed
     * by notifyDataSetChanged.
     */
    class SelectedPhotosRecyclerAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private LayoutInflater mInflater;

        public SelectedPhotosRecyclerAdapter(Context context){
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            return new SelectedPhotosRecyclerHolder(mInflater.inflate(R.layout.layout_selected_photo, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
            // Any position past the selection clears the holder instead of reading out of range.
            if(mCollageObject != null && position < mCollageObject.mPhotoObjects.size()){
                ((SelectedPhotosRecyclerHolder)holder).setPhotoObject(mCollageObject.mPhotoObjects.get(position));
            } else{
                ((SelectedPhotosRecyclerHolder)holder).setPhotoObject(null);
            }
        }

        @Override
        public int getItemCount(){
            return (mCollageObject == null) ? 0 : mCollageObject.mPhotoObjects.size();
        }
    }

    /**
     * Each holder wires its cross button to the shared onCrossClickListener.
     */
    class SelectedPhotosRecyclerHolder extends RecyclerView.ViewHolder{

        private PhotoObject mPhotoObject;
        private SelectedPhotoView mPhotoView;

        public SelectedPhotosRecyclerHolder(View itemView){
            super(itemView);

            mPhotoView = (SelectedPhotoView)itemView.findViewById(R.id.selected_photo);
            mPhotoView.setOnCrossClickedListener(onCrossClickListener);
        }

        public void setPhotoObject(PhotoObject photoObject){
            mPhotoObject = photoObject;
            // The photo is stored on the view itself so the cross listener can tell which photo to
            // remove.
            mPhotoView.photoObject = photoObject;

            if(mPhotoObject != null && mPhotoObject.photo_url != null){
                // Loads a square, center-cropped thumbnail of collageLayoutSize; the null case
                // clears the bitmap so a recycled view does not keep showing an old photo.
                Glide.with(getApplicationContext()).load(mPhotoObject.photo_url).override(mDisplayParams.collageLayoutSize, mDisplayParams.collageLayoutSize).centerCrop().into(mPhotoView);
            } else{
                mPhotoView.setImageBitmap(null);
            }
        }
    }

    /**
     * Removes the tapped photo from the collage, then refreshes the strip and the status text,
     * which hides the strip when nothing is left.
     */
    private View.OnClickListener onCrossClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if(v instanceof SelectedPhotoView){
                SelectedPhotoView view = (SelectedPhotoView)v;
                PhotoObject po = view.photoObject;

                if(po == null) return;

                if(mCollageObject != null){
                    mCollageObject.removePhotoObject(po);
                    mPhotoDisplayAdapter.notifyDataSetChanged();

                    onSelectedPhotosCountUpdated();
                }
            }
        }
    };

    /**
     * Feeds the album overlay grid straight from mAlbums, so notifyDataSetChanged is needed
     * whenever that list is replaced.
     */
    private class AlbumGridViewAdapter extends BaseAdapter{
        private Context context;

        public AlbumGridViewAdapter(Context _context){
            context = _context;
        }

        @Override
        public int getCount(){
            return (mAlbums == null) ? 0 : mAlbums.size();
        }

        @Override
        public Object getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            AlbumItemView imageView;
            TextView textView;

            // A new view gets the click listener and thumbnail height once; a recycled view
            // already has both, so it only needs its children looked up again.
            if(convertView == null){
                convertView = View.inflate(context, R.layout.layout_album_item, null);

                imageView = (AlbumItemView)convertView.findViewById(R.id.imageview);
                textView = (TextView)convertView.findViewById(R.id.textview);

                imageView.setOnClickListener(onAlbumClickListener);

                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                mLayoutParams.height = mDisplayParams.gridThumbnailSize;
            } else{
                imageView = (AlbumItemView)convertView.findViewById(R.id.imageview);
                textView = (TextView)convertView.findViewById(R.id.textview);
            }

            // Positions past the list leave the recycled view's contents unchanged.
            if(mAlbums != null && position < mAlbums.size()){
                PhoneAlbum album = mAlbums.get(position);

                if(album != null){
                    int thumbsize = mDisplayParams.gridThumbnailSize;

                    Glide.with(context).load(album.getAlbumUri()).override(thumbsize, thumbsize).into(imageView);

                    textView.setText(album.getName());

                    // Read by onAlbumClickListener to switch the grid to this album.
                    imageView.album = album;
                }
            }

            return convertView;
        }
    }
}
