/*
 * Builds a square grid of tappable photo cells from a collage layout and tracks which cell
 * receives the next chosen photo. init, called directly or through setLayoutId, must run before
 * the other methods, because it creates the cell list. It adds one CToggleView per layout region,
 * places each cell with margins, and focuses the first cell. setPhoto fills the focused cell and
 * moves focus to the next cell without an image, while the cell callbacks move focus or clear a
 * cell. Photo paths and orientations can be saved to and restored from a Bundle keyed by each
 * cell's position.
 */
package com.brarovan.views.selectionscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.brarovan.collage.Collage;
import com.brarovan.collage.CollageList;
import com.brarovan.collage.CollageRect;
import com.brarovan.managers.DisplayManager;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.CToggleView;
import com.ixvivio.Utils.CoordinateMatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoCollageView extends RelativeLayout implements CToggleView.OnCToggleViewClickListener {

    private CollageList collageList;
    private Collage collage;
    private CoordinateMatcher coordinateMatcher;

    private int width;
    private int padding = 5;
    /**
     * Size in pixels, used for both sides, of the images Glide loads into a cell; it is 0 until
     * init reads the grid thumbnail size.
     */
    private int bitmap_size = 0;
    private ArrayList<CToggleView> toggleViews;
    /**
     * Cell that the next setPhoto fills and the only one shown focused; it is null until init adds
     * a first cell.
     */
    private CToggleView focusToggleView;
    private int numberOfRegions = 0;
    private Context mContext;

    /**
     * Key prefixes that get the cell position appended, so cell 2 uses load_data2 for its path and
     * load_data_orient2 for its orientation.
     */
    public static final String LOAD_DATA = "load_data";
    public static final String LOAD_DATA_ORIENT = "load_data_orient";

    public PhotoCollageView(Context context) {
        super(context);

        mContext = context;
    }

    public PhotoCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public PhotoCollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
    }

    @TargetApi(21)
    public PhotoCollageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
    }

    public void setLayoutId(int layoutId, int width) {
        init(mContext, layoutId, width);
    }

    /**
     * The view must already have RelativeLayout layout params, because they are read and cast at
     * the end rather than created. Cells use _width less one padding. Each cell is inset by
     * padding on its top and left and shrunk by padding in both sizes, so neighbouring cells keep
     * a gap.
     */
    public void init(Context context, int layoutID, int _width) {
        toggleViews = new ArrayList<CToggleView>();

        // 3.5 dp converted to pixels and truncated to a whole pixel.
        this.padding = (int)(3.5f * DisplayManager.one_dp);
        this.width = _width - this.padding;
        bitmap_size = DisplayManager.getPhotoSelectionDisplayParams().gridThumbnailSize;
        coordinateMatcher = new CoordinateMatcher(this.width);
        collageList = new CollageList();
        collage = CollageList.getCollage(layoutID);

        numberOfRegions = collage.getNumber();
        for (int i = 0; i < numberOfRegions; i++) {
            CToggleView toggleView = new CToggleView(context);
            toggleView.setPositionInCollage(i);
            toggleView.setPadding(padding);
            toggleView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            toggleView.setCToggleViewClickListener(this);
            toggleViews.add(toggleView);

            CollageRect rect = collage.getCollageRect(i);
            // Cell width and height come from the matcher for the region's left/right and
            // top/bottom bounds, less the padding gap.
            int w = coordinateMatcher.getWidth(rect.left, rect.right) - padding;
            int h = coordinateMatcher.getWidth(rect.top, rect.bottom) - padding;
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(w, h);
            // Cells are positioned only through their top and left margins.
            int x_c = coordinateMatcher.getLength(rect.left) + padding;
            int y_c = coordinateMatcher.getLength(rect.top) + padding;
            rllp.setMargins(x_c, y_c, 0, 0);
            toggleView.setLayoutParams(rllp);
            addView(toggleView);
            // The first region starts with focus, so the first photo picked lands in cell 0.
            if (i == 0) {
                focusToggleView = toggleView;
            }
        }
        if (focusToggleView != null) {
            focusToggleView.setFocused();
        }

        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = _width;
        layoutParams.height = _width;
        setLayoutParams(layoutParams);
        setBackgroundColor(0xfff1f1f1);
    }

    /**
     * A null photo, or no focused cell, does nothing. If starting the load throws, the cell is
     * emptied and focus stays put. Otherwise focus moves to the first cell in collage order whose
     * imageLoaded flag is false. If every cell reports loaded, focusToggleView still refers to the
     * same cell, but that cell is now shown unfocused.
     */
    public void setPhoto(PhotoObject photoObject) {
        if (focusToggleView != null) {
            if (photoObject != null) {
                focusToggleView.photoObject = photoObject;
                try {
                    Glide.with(getContext()).load(new File(photoObject.photo_url)).override(bitmap_size, bitmap_size).centerCrop().into(focusToggleView);
                } catch (Exception e) {
                    focusToggleView.photoObject = null;
                    focusToggleView.setImageBitmap(null);
                    return;
                }
                focusToggleView.setUnFocused();
                for (CToggleView toggleView : toggleViews) {
                    if (!toggleView.imageLoaded) {
                        focusToggleView = toggleView;
                        focusToggleView.setFocused();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Restores only the photoObject of each cell that has a saved path, and no images are loaded
     * here. Cells with no saved path keep their current photo, and a missing orientation becomes
     * 0.
     */
    public void setPhotoBundle(Bundle bundle) {
        for (CToggleView toggleView : toggleViews) {
            String url = bundle.getString(LOAD_DATA + toggleView.getPositionInCollage(), null);
            if (url != null) {
                int orientation = bundle.getInt(LOAD_DATA_ORIENT + toggleView.getPositionInCollage(), 0);
                toggleView.photoObject = new PhotoObject(url, orientation, 0L);
            }
        }
    }

    /**
     * Empty cells add no keys, which is how setPhotoBundle tells them apart from filled ones.
     */
    public Bundle getPhotoBundle() {
        Bundle bundle = new Bundle();
        for (CToggleView toggleView : toggleViews) {
            PhotoObject po = toggleView.photoObject;
            if (po != null) {
                bundle.putString(LOAD_DATA + toggleView.getPositionInCollage(), po.photo_url);
                bundle.putInt(LOAD_DATA_ORIENT + toggleView.getPositionInCollage(), po.orientation);
            }
        }
        return bundle;
    }

    /**
     * One entry per cell in collage order, with null for an empty cell, so the size always equals
     * the region count.
     */
    public ArrayList<PhotoObject> getPhotoObjects() {
        ArrayList<PhotoObject> photoObjects = new ArrayList<PhotoObject>();
        for (CToggleView toggleView : toggleViews) {
            photoObjects.add(toggleView.photoObject);
        }

        return photoObjects;
    }

    /**
     * Expects every child of parentLayout to be an ImageView holding a drawable. Each drawable's
     * callback and image are cleared before the children are removed, so the drawables no longer
     * refer back to the views.
     */
    public void releaseMemory(RelativeLayout parentLayout) {
        int childcount = parentLayout.getChildCount();
        for (int i = 0; i < childcount; i++) {
            ImageView iv = (ImageView) parentLayout.getChildAt(i);
            iv.getDrawable().setCallback(null);
            iv.setImageDrawable(null);
        }
        parentLayout.removeAllViews();
    }

    @Override
    public void onClick(CToggleView view) {
        if (focusToggleView != null) {
            focusToggleView.setUnFocused();
        }

        focusToggleView = view;
        focusToggleView.setFocused();
    }

    @Override
    public void onCameraClicked(CToggleView view) {

    }

    /**
     * Clearing a cell also makes it the focused cell, so the next setPhoto refills the same slot.
     */
    @Override
    public void onCrossClicked(CToggleView view) {
        if (focusToggleView != null) {
            focusToggleView.setUnFocused();
        }
        focusToggleView = view;
        focusToggleView.photoObject = null;
        focusToggleView.setImageBitmap(null);
        focusToggleView.setFocused();
    }

    /**
     * Decodes in two passes. The first reads only the dimensions, and the second decodes with the
     * sample size computed from them. Each stream is closed after its pass, and a missing file
     * throws FileNotFoundException.
     */
    private static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        File file = new File(filename);
        InputStream in = new FileInputStream(file);
        BitmapFactory.decodeStream(in, null, options);
        closeStream(in);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        in = new FileInputStream(file);
        Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
        closeStream(in);
        return bmp;
    }

    private static void closeStream(InputStream is) {
        try {
            is.close();
        } catch (Exception e) {
        }
    }

    /**
     * Doubles the sample size while both scaled sides still exceed the request, then halves the
     * last value. For a 1000x800 image with 200x200 requested, the size goes 1, 2, 4 and stops at
     * 4 because 800/4 is not above 200, so 2 is returned. If either side is already within the
     * request, the loop never runs and the result is 0, which BitmapFactory treats like 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int rW, int rH) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        while (height / inSampleSize > rH && width / inSampleSize > rW) {
            inSampleSize <<= 1;
        }
        return inSampleSize / 2;
    }
}
