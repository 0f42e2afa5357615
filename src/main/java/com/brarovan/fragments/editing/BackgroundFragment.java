/*
 * Offers a horizontal strip of background choices: the item tagged 0 opens a color picker, and any
 * other tag loads that numbered pattern image from the app assets. A click only acts when the
 * shared pattern view can be reached, which is looked up once from the hosting
 * BaseCollageEditingActivity and then cached. Pattern bitmaps are decoded on an AsyncTask and
 * applied in onPostExecute, while picked colors arrive through onColorPicked. onCreateView
 * captures the AssetManager that the decoder reads, so it must run before any pattern is tapped.
 */
package com.brarovan.fragments.editing;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brarovan.EventStorage;
import com.brarovan.activities.base.BaseCollageEditingActivity;
import com.brarovan.adapters.PhotoBaseAdapter;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.views.ColorHighlightImageView;
import com.brarovan.views.HorizontalListView;
import com.brarovan.views.colorpicker.ICColorPickerView;
import com.brarovan.views.editorhandlingviews.ICPatternView;
import com.ixvivio.Utils.BitmapDecoder;
import com.ixvivio.Utils.Util;
import com.ixvivio.brarovan.R;

import java.io.IOException;
import java.io.InputStream;

public class BackgroundFragment extends BaseFragment implements ICColorPickerView.OnICColorPickedListener {
    public final static String TAG = "BackgroundFragment";
    /**
     * Thumbnails in the order the strip shows them.
     */
    private static final int[] resources =
            {R.drawable.pattern_colors,
             R.drawable.patternicon1,
             R.drawable.patternicon2,
             R.drawable.patternicon3,
             R.drawable.patternicon4,
             R.drawable.patternicon5,
             R.drawable.patternicon6,
             R.drawable.patternicon7,
             R.drawable.patternicon8,
             R.drawable.patternicon9,
             R.drawable.patternicon10,
             R.drawable.patternicon11,
             R.drawable.patternicon12,
             R.drawable.patternicon13,
             R.drawable.patternicon14,
             R.drawable.patternicon15,
             R.drawable.patternicon16,
             R.drawable.patternicon17,
             R.drawable.patternicon18,
             R.drawable.patternicon19,
             R.drawable.patternicon20,
             R.drawable.patternicon21,
             R.drawable.patternicon22,
             R.drawable.patternicon23,
             R.drawable.patternicon24,
             R.drawable.patternicon25,
             R.drawable.patternicon26,
             R.drawable.patternicon27,
             R.drawable.patternicon28,
             R.drawable.patternicon29,
             R.drawable.patternicon30};


    private ICPatternView mPatternView;
    private HorizontalListView mHorizontalListView;
    private PhotoBaseAdapter mHorizontalListAdapter;

    /**
     * Set in onCreateView and read on the background thread by AsyncPatternDecoder.
     */
    private AssetManager assets;

    public BackgroundFragment() {
        mICTag = TAG;
    }

    @Override
    public String getTitle() {
        return "PATTERNS";
    }


    /**
     * Caches the pattern view after the first non-null lookup. It returns null while the fragment
     * is detached, or when nothing is cached yet and the host is not a BaseCollageEditingActivity.
     */
    public ICPatternView getPatternView() {
        ICPatternView result;
        if (mPatternView != null) {
            result = mPatternView;
        } else {
            Activity activity = getActivity();
            if (activity == null) {
                result = null;
            } else {
                if (activity instanceof BaseCollageEditingActivity) {
                    mPatternView = ((BaseCollageEditingActivity) activity).getPatternView();
                }

                result = mPatternView;
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filtersfragment, null);
        mHorizontalListView = (HorizontalListView) view.findViewById(R.id.list);
        // The adapter outlives the view, so a recreated view reuses the existing adapter instead
        // of building a new one.
        if (mHorizontalListAdapter == null) {
            mHorizontalListAdapter = new PhotoBaseAdapter(container.getContext());
            mHorizontalListAdapter.setResourcesArray(resources);
        }

        mHorizontalListView.setAdapter(mHorizontalListAdapter);
        mHorizontalListView.setOnItemClickListener(onItemClickListener);
        int imageSize = mHorizontalListAdapter.mSize;
        int padding = mHorizontalListAdapter.mPadding;
        // The strip is one thumbnail tall plus padding above and below: size 80 and padding 6 give
        // 92. If the existing params are not RelativeLayout params, the cast throws and new params
        // of the same size replace them.
        try {
            RelativeLayout.LayoutParams adapterParams = (RelativeLayout.LayoutParams) mHorizontalListView.getLayoutParams();
            adapterParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            adapterParams.height = imageSize + 2 * padding;
            mHorizontalListView.setLayoutParams(adapterParams);
        } catch (Exception e) {
            RelativeLayout.LayoutParams adapterParams;
            adapterParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, imageSize + 2 * padding);
            mHorizontalListView.setLayoutParams(adapterParams);
        }

        assets = getActivity().getAssets();
        return view;
    }


    /**
     * Forwards the tapped row view to onClickListener, which casts it to ColorHighlightImageView.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onClickListener.onClick(view);
        }
    };

    /**
     * Tag 0 opens the color overlay with this fragment as its listener, so the chosen color comes
     * back through onColorPicked. Any other tag starts an asynchronous decode of that pattern. In
     * both cases the item is highlighted and the fragment is marked edited, but only patterns,
     * with tag above 0, are reported to EventStorage.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            ICPatternView patternView = getPatternView();
            if (patternView != null) {

                ColorHighlightImageView imageView = ((ColorHighlightImageView) v);
                int tag = imageView.getViewTag();
                if (tag == 0) {
                    if (activity == null) {
                        return;
                    }
                    BaseCollageEditingActivity collageEditingActivity = ((BaseCollageEditingActivity) activity);
                    collageEditingActivity.showColorOverlayView(BackgroundFragment.this);
                } else {
                    new AsyncPatternDecoder().execute(tag);
                }
                isObjectEdited = true;
                if (mHorizontalListAdapter != null) {
                    mHorizontalListAdapter.setSelected(imageView, tag);
                }
                if (tag > 0) {
                    EventStorage.onPatternApplied(tag);
                }
            }
        }
    };


    private class AsyncPatternDecoder extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Builds the asset path from the pattern number: 3 gives patterns/pattern3.jpg.
         */
        public String getAssetUrl(int patternId) {
            return "patterns/" + "pattern" + patternId + ".jpg";
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int patternId = params[0];
            String url = getAssetUrl(patternId);
            Bitmap result = null;
            // Any decode exception or OutOfMemoryError leaves the result null. onPostExecute then
            // does nothing, so the current background stays.
            try {
                result = BitmapDecoder.decodeBitmapFromAsset(assets, url, null);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                System.gc();
                result = null;
            }
            return result;
        }

        private Bitmap decodeBitmapFromAsset(String filePath) throws IOException {
            InputStream ims = assets.open(filePath);
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            Bitmap temp = BitmapFactory.decodeStream(ims, null, op);
            int scale = 1;
            op.inSampleSize = scale;
            op.inJustDecodeBounds = false;
            temp = BitmapFactory.decodeStream(ims, null, op);
            try {
                ims.close();
            } catch (Exception e) {
                Util.loge(e + " ");
            }
            return temp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                return;
            }

            ICPatternView patternView = getPatternView();
            if (patternView != null) {
                patternView.setPattern(bitmap);
            }


        }
    }

    @Override
    public void onColorPicked(int color) {
        ICPatternView patternView = getPatternView();
        if (patternView != null) {
            patternView.setColor(color);
        }
    }
}
