/*
 * Fades a tag overlay in and out using StubManager's lazy stub inflation, the same way the sticker
 * overlay does. It also defines a text-item adapter and holder whose click reports the holder's
 * text to an OnTextChangeListener set by the caller.
 */
package com.brarovan.overlays;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivio.brarovan.R;

public class TagOverlayManager extends StubManager {
    private LayoutInflater mInflater;
    private RecyclerView mRecyclerView;
    private OnTextChangeListener mTextChangeListener;
    private Context mContext;

    public TagOverlayManager(Activity activity) {
        super(R.id.tag_overlay_stub, R.id.tag_overlay_view);

        // The application context serves for inflating item views, as in the sticker overlay.
        mInflater = LayoutInflater.from(activity.getApplicationContext());
        mContext = activity.getApplicationContext();
    }

    @Override
    public synchronized View inflate(Activity activity) {
        View view = super.inflate(activity);
        if (mRecyclerView == null) {
            initializeRecyclerView(mRecyclerView);
        }
        return view;
    }

    private void initializeRecyclerView(RecyclerView recyclerView){
    }

    public void setOnTextChangeListener(OnTextChangeListener textChangeListener){
        mTextChangeListener = textChangeListener;
    }

    /**
     * Show and hide both go through inflate, so whichever runs first inflates the stub, and both
     * use the fade animation.
     */
    public void show(Activity activity){
        View view = inflate(activity);
        show(view, AnimationTypeFade);
    }

    public void hide(Activity activity){
        View view = inflate(activity);
        hide(view, AnimationTypeFade);
    }

    class TextRecyclerAdaper extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Item views are inflated with no parent, so layout_ attributes on the item layout's
            // root are not applied against a RecyclerView.
            View view = mInflater.inflate(R.layout.layout_text_item, null);
            return new TextRecyclerHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

    class TextRecyclerHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        private TextView textView;
        /**
         * Text stored by setText and passed as-is on click, including null if setText was never
         * called.
         */
        private String text;

        public TextRecyclerHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textview);
            textView.setOnClickListener(this);
        }

        public void setText(String _text){
            text = _text;
        }

        @Override
        public void onClick(View v) {
            // Clicks with no listener set do nothing.
            if(mTextChangeListener != null){
                mTextChangeListener.onTextChanged(text);
            }
        }
    }

    /**
     * Receives the clicked item's stored text.
     */
    public interface OnTextChangeListener{
        void onTextChanged(String text);
    }

}
