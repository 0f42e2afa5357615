/*
 * Shows a fading overlay that lists one sticker group in a four-column grid and passes the URL of
 * a tapped sticker to a listener. The overlay view comes from StubManager's stub inflation, which
 * happens on the first call to inflate, show or hide, and the grid is wired up at that same
 * moment. The adapter takes its item count and per-position URLs from the group given to
 * setStickerGroup. Each holder loads its image with Glide at a fixed pixel size and remembers the
 * URL it last bound so a click can report it.
 */
package com.brarovan.overlays;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarovan.managers.DisplayManager;
import com.brarovan.stickers.GridSpacingItemDecoration;
import com.brarovan.stickers.StickersManager;
import com.ixvivio.brarovan.R;

public class StickerOverlayManager extends StubManager {
    private LayoutInflater mInflater;
    private RecyclerView mRecyclerView;
    private StickerRecyclerAdapter mRecyclerAdapter;

    private StickersManager.StickerItemGroup mStickerItemGroup;
    private OnStickerClickListener mOnStickerClickListener;
    private Context mContext;
    private int mItemSize;

    public StickerOverlayManager(Activity activity) {
        super(R.id.sticker_overlay_stub, R.id.sticker_overlay_view);
        // The application context is kept for both inflating items and Glide, so image loads
        // follow the application's lifecycle rather than the activity's.
        mInflater = LayoutInflater.from(activity.getApplicationContext());
        mContext = activity.getApplicationContext();
    }

    @Override
    public synchronized View inflate(Activity activity) {
        View view = super.inflate(activity);
        // The grid is configured only once; later calls return the same view without adding a
        // second adapter or item decoration.
        if (mRecyclerView == null) {
            initializeRecyclerView((RecyclerView) view.findViewById(R.id.sticker_recycler_view));
        }
        return view;
    }

    private void initializeRecyclerView(RecyclerView recyclerView){
        mRecyclerView = recyclerView;
        // 72 dp converted to pixels, e.g. a one_dp of 3 gives 216 px, and used as the Glide decode
        // size for every sticker.
        mItemSize = 72 * DisplayManager.one_dp;

        mRecyclerAdapter = new StickerRecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mRecyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));

        // The 4 matches the grid's span count so spacing of 5 dp is laid out per column.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(
                4, 5 * DisplayManager.one_dp, false));
    }

    public void setOnStickerClickeListener(OnStickerClickListener _onStickerClickListener){
        mOnStickerClickListener = _onStickerClickListener;
    }

    /**
     * Needs inflate to have run first, because the adapter is only created there; the grid then
     * redraws with this group's count and URLs.
     */
    public void setStickerGroup(StickersManager.StickerItemGroup _stickerItemGroup){
        mStickerItemGroup = _stickerItemGroup;
        mRecyclerAdapter.notifyDataSetChanged();
    }

    public void show(Activity activity){
        View view = inflate(activity);
        show(view, AnimationTypeFade);
    }

    public void hide(Activity activity){
        View view = inflate(activity);
        hide(view, AnimationTypeFade);
    }

    class StickerRecyclerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout_ attributes on the item layout's root are not
            // applied against the RecyclerView.
            View view = mInflater.inflate(R.layout.layout_sticker_item, null);
            return new StickerRecyclerHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((StickerRecyclerHolder)holder).setStickerItem(position);
        }

        @Override
        public int getItemCount() {
            // With no group set the grid is empty, so setStickerItem is never asked for a URL.
            return mStickerItemGroup == null ? 0 : mStickerItemGroup.numberOfStickers;
        }
    }

    class StickerRecyclerHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private ImageView mStickerIconView;
        /**
         * URL of the position most recently bound; because holders are recycled, a click always
         * reports the sticker currently shown, not the first one bound.
         */
        private String mItemUrl;

        public StickerRecyclerHolder(View itemView) {
            super(itemView);
            mStickerIconView = (ImageView) itemView.findViewById(R.id.imageview);
            mStickerIconView.setOnClickListener(this);
        }

        public void setStickerItem(final int position){
            final String itemUrl = mStickerItemGroup.getUrlForItemAtPosition(position);
            mItemUrl = itemUrl;
            Log.e("StickerOverlayManager", "Item Size: " + mItemSize);

            Glide.with(mContext)
                 .load(itemUrl)
                 .override(mItemSize, mItemSize)
                 .into(mStickerIconView);
        }

        @Override
        public void onClick(View v) {
            // Clicks before any bind or with no listener set are ignored.
            if(mOnStickerClickListener != null && mItemUrl != null){
                mOnStickerClickListener.onStickerItemClicked(mItemUrl);
            }
        }
    }

    /**
     * Receives the URL string that the group returned for the tapped position.
     */
    public interface OnStickerClickListener{
        void onStickerItemClicked(String stickerUrl);
    }

}
