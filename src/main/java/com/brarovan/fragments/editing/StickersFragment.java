/*
 * Shows sticker groups as a horizontal strip of poster icons and adds the chosen sticker to the
 * collage. Tapping a group icon hands that group to the activity's StickerOverlayManager and opens
 * its overlay. A pick in the overlay comes back through onStickerClickListener, which decodes the
 * asset image off the UI thread in AsyncStickerDecoder and then places it as a new StickerView on
 * the activity's MultipleStickerLayout. onCreateView must run before rows are bound, because it
 * sets mContext, assets and the icon sizes that the holders and the decoder read.
 */
package com.brarovan.fragments.editing;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.brarovan.activities.base.BaseCollageEditingActivity;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.overlays.StickerOverlayManager;
import com.brarovan.stickers.MultipleStickerLayout;
import com.brarovan.stickers.StickerView;
import com.brarovan.stickers.StickersManager;
import com.ixvivio.Utils.BitmapDecoder;
import com.ixvivio.brarovan.R;

public class StickersFragment extends BaseFragment {

    public static final String TAG = "StickersFragment";

    /**
     * Fetched from a BaseCollageEditingActivity on the first icon tap and reused afterwards; it
     * stays null under any other activity, so taps do nothing there.
     */
    private StickerOverlayManager mStickerOverlayManager;

    private RecyclerAdapter mRecyclerAdapter;
    private StickersManager mStickersManager;

    /**
     * Pixel side of each square icon, read from horizontal_icon_size in onCreateView;
     * mIconDecodeSize is 90 percent of it, e.g. 100 gives 90, so Glide loads the poster slightly
     * smaller than its cell.
     */
    private int mItemSize;
    private int mIconDecodeSize;

    /**
     * Asset manager that the background decoder reads sticker images from; set in onCreateView.
     */
    private AssetManager assets;

    private MultipleStickerLayout mStickerLayout;
    private Context mContext;

    public StickersFragment() {
        mICTag = TAG;
        mStickersManager = new StickersManager();
    }

    @Override
    public String getTitle() {
        return "STICKERS";
    }

    /**
     * Looks the layout up from the activity once and caches it. Returns null when there is no
     * activity, and also when the activity is not a BaseCollageEditingActivity, in which case the
     * lookup is retried on the next call.
     */
    public MultipleStickerLayout getStickerLayout() {
        if (mStickerLayout != null) {
            return mStickerLayout;
        } else {

            Activity activity = getActivity();

            if (activity == null) {
                return null;
            } else {

                if (activity instanceof BaseCollageEditingActivity) {
                    mStickerLayout = ((BaseCollageEditingActivity) activity).getStickerLayout();
                }

                return mStickerLayout;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_horizontallist, null);

        // The container's context is kept for the adapter, Glide and new StickerView instances,
        // and setStickerGroup checks it before loading.
        mContext = container.getContext();

        assets = getActivity().getAssets();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // The adapter is kept across view recreation, so a recreated view reuses the same
        // instance.
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new RecyclerAdapter(mContext);
        }

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(mLinearLayoutManager);

        recyclerView.setAdapter(mRecyclerAdapter);

        Resources resources = getResources();

        int item_size = (int) resources.getDimension(R.dimen.horizontal_icon_size);
        int padding = (int) resources.getDimension(R.dimen.horizontal_icon_padding);

        mItemSize = item_size;
        mIconDecodeSize = (int) (mItemSize * 0.9f);

        // Sizes the strip to one row of icons plus padding on both sides, e.g. a 100 px icon with
        // 8 px padding gives 100 + 2 * 8 = 116 px. If the existing params are missing or are not
        // RelativeLayout params, the code throws and fresh params of the same size are set.
        try {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = item_size + 2 * padding;
            recyclerView.setLayoutParams(lp);
        } catch (Exception ex) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, item_size + 2 * padding);
            recyclerView.setLayoutParams(lp);
        }

        return view;
    }

    StickerOverlayManager.OnStickerClickListener onStickerClickListener = new StickerOverlayManager.OnStickerClickListener() {
        @Override
        public void onStickerItemClicked(String imageUrl) {

            Activity activity = getActivity();

            if (activity != null) {

                if (imageUrl.startsWith("file:///android_asset/")) {

                    imageUrl = imageUrl.replace("file:///android_asset/", "");

                    new AsyncStickerDecoder().execute(imageUrl);
                }

                isObjectEdited = true;
                mStickerOverlayManager.hide(activity);
            }
        }
    };


    /**
     * Any exception or OutOfMemoryError during decoding yields null. onPostExecute runs on the UI
     * thread and adds a sticker only when a bitmap was decoded and the sticker layout can be
     * found.
     */
    private class AsyncStickerDecoder extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            String imageUrl = params[0];

            Bitmap bitmap = null;

            try {
                bitmap = BitmapDecoder.decodeBitmapFromAsset(assets, imageUrl, null);
            } catch (Exception | OutOfMemoryError ex) {
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                MultipleStickerLayout layout = getStickerLayout();

                if (layout != null) {
                    StickerView stickerView = new StickerView(mContext);
                    stickerView.setWaterMark(bitmap);

                    layout.addStickerView(stickerView);
                }
            }
        }
    }

    /**
     * One row for each entry in mStickersManager.mStickerGroups, in list order.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter {

        private LayoutInflater mInflater;

        public RecyclerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.layout_sticker_item, null);
            return new RecyclerHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StickersManager.StickerItemGroup group = mStickersManager.mStickerGroups.get(position);
            ((RecyclerHolder) holder).setStickerGroup(group);
        }

        @Override
        public int getItemCount() {
            return mStickersManager.mStickerGroups.size();
        }
    }

    private class RecyclerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;

        private StickersManager.StickerItemGroup mStickerGroup;

        /**
         * The icon is made mItemSize square, a value that onCreateView sets before the adapter is
         * attached.
         */
        public RecyclerHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imageview);
            mImageView.setOnClickListener(this);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();

            params.width = mItemSize;
            params.height = mItemSize;
        }

        /**
         * Keeps the group for the click handler and loads its poster with Glide at mIconDecodeSize
         * square. When mContext is not set yet, the application context is used instead.
         */
        public void setStickerGroup(StickersManager.StickerItemGroup group) {
            mStickerGroup = group;

            if (mContext == null) {
                mContext = getActivity().getApplicationContext();
            }

            if (mContext != null) {
                Glide.with(mContext)
                        .load(mStickerGroup.getPosterUrl())
                        .override(mIconDecodeSize, mIconDecodeSize)
                        .into(mImageView);
            }
        }

        /**
         * Registers the sticker click listener again on every tap, then passes this row's group to
         * the overlay and shows it. The order depends on isInflated: an inflated overlay gets the
         * group before show, otherwise show runs first and the group is set afterwards.
         */
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();

            if (activity != null) {

                if (mStickerOverlayManager == null) {

                    if (activity instanceof BaseCollageEditingActivity) {
                        mStickerOverlayManager = ((BaseCollageEditingActivity) activity).getStickerOverlayManager();
                    }
                }

                if (mStickerOverlayManager != null) {
                    mStickerOverlayManager.setOnStickerClickeListener(onStickerClickListener);

                    if (mStickerOverlayManager.isInflated) {
                        mStickerOverlayManager.setStickerGroup(mStickerGroup);
                        mStickerOverlayManager.show(activity);
                    } else {
                        mStickerOverlayManager.show(activity);
                        mStickerOverlayManager.setStickerGroup(mStickerGroup);
                    }
                }
            }
        }
    }
}
