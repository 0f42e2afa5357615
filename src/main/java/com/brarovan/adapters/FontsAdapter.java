/*
 * Supplies a horizontal RecyclerView of font choices. Position 0 is a "cross" item, and positions
 * 1 to 12 show font preview icons. Each font position i maps to index i-1 in both the drawable
 * array and the font asset-name array. The adapter keeps the current selection as a font index and
 * as the bound holder showing it, so a tap can untint the old icon and tint the new one. Taps are
 * reported through OnFontItemClickListener.
 */
package com.brarovan.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivio.brarovan.R;

public class FontsAdapter extends RecyclerView.Adapter {
    /**
     * Preview icons and asset file names are paired by index, so the two arrays must stay the same
     * length and in matching order.
     */
    int[] resources = {R.drawable.font0, R.drawable.font1, R.drawable.font2, R.drawable.font3, R.drawable.font4, R.drawable.font5, R.drawable.font6, R.drawable.font7, R.drawable.font8, R.drawable.font9, R.drawable.font10, R.drawable.font11};
    String[] font_asset_name = {"font1.ttf", "font2.ttf", "font4.ttf", "font5.ttf", "font6.ttf", "font11.ttf", "font7.ttf", "font8.ttf", "font9.ttf", "font13.ttf", "font12.ttf", "font10.ttf"};
    private LayoutInflater inflater;
    private FontViewHolder mSelectedViewHolder;
    /**
     * Font index of the selection; 0 means the first font starts out selected.
     */
    private int mSelectedIndex=0;
    private OnFontItemClickListener mOnFontItemClickListener=null;
    private LinearLayout.LayoutParams mIconViewLayoutParams;
    private int mPadding;



    public interface OnFontItemClickListener {
        void onFontItemClicked(String fontAssetName);
        void onFontCrossClicked();
    }

    /**
     * The icon size and padding are read once and shared by every font holder.
     */
    public FontsAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        int mSize = (int) res.getDimension(R.dimen.horizontal_icon_size);
        mPadding = (int) res.getDimension(R.dimen.horizontal_icon_padding);
        mIconViewLayoutParams = new LinearLayout.LayoutParams(mSize, mSize);

    }

    public void configureRecyclerView(RecyclerView mRecyclerView){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // Sets the list height to the icon size on the existing params object.
        layoutParams.height = mIconViewLayoutParams.width;
    }

    public void setOnFontItemClickListener(OnFontItemClickListener _onItemClickListener)
    {
        mOnFontItemClickListener = _onItemClickListener;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 is the cross at position 0, and type 2 is every font position.
        return (position==0)?1:2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return (viewType==1)?new FontCrossViewHolder(inflater.inflate(R.layout.layout_icon_item,null)):new FontViewHolder(inflater.inflate(R.layout.layout_font_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Position 0 needs no binding, because the cross holder sets its text in its constructor.
        if(i!=0) {
            FontViewHolder fontViewHolder = (FontViewHolder) viewHolder;

            fontViewHolder.setImageResource(resources[i - 1]);
            fontViewHolder.setFontItem(font_asset_name[i-1]);
            fontViewHolder.index=i-1;
            // Recycled holders are re-tinted on every bind; the holder now showing the selected
            // index becomes the tracked one, so a later tap untints the correct view.
            if(i-1==mSelectedIndex)
            {
                mSelectedViewHolder = fontViewHolder;
                fontViewHolder.setSelected(true);
            }
            else
            {
                fontViewHolder.setSelected(false);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Twelve fonts plus the cross item.
        return resources.length + 1;
    }


    class FontCrossViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {


        public FontCrossViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.textview);
            textView.setText(itemView.getResources().getString(R.string.ic_cross));
            itemView.setOnClickListener(this);

            Log.e("FontsAdapter", "FontCrossViewHolder:");
        }

        @Override
        public void onClick(View view)
        {
            if(mOnFontItemClickListener!=null)
            {
                mOnFontItemClickListener.onFontCrossClicked();
            }
        }
    }
    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView mImageView;
        private String font_item;
        private int index;


        public FontViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iconview);
            mImageView.setLayoutParams(mIconViewLayoutParams);
            mImageView.setPadding(mPadding,0,mPadding,0);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        public void setFontItem(String item)
        {
           this.font_item=item;
        }

        public void setImageResource(int resId)
        {
            mImageView.setImageResource(resId);
        }

        /**
         * Selection is shown only as a fixed color filter on the icon, which is cleared when
         * deselected.
         */
        public void setSelected(boolean selected)
        {
            if(!selected)
            {
                mImageView.clearColorFilter();
            }
            else
            {
                mImageView.setColorFilter(-689152);
            }
        }

        /**
         * Untints the previously tracked holder, then records this one and its index before
         * reporting the asset file name to the listener.
         */
        @Override
        public void onClick(View v) {
            if(mSelectedViewHolder!=null)
            {
                mSelectedViewHolder.setSelected(false);
            }
            mSelectedViewHolder = this;
            mSelectedViewHolder.setSelected(true);
            mSelectedIndex = index;

            if(mOnFontItemClickListener!=null)
            {
                mOnFontItemClickListener.onFontItemClicked(font_item);
            }
        }
    }
}
