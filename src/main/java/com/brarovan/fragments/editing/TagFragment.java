/*
 * Edits the tag text view owned by the hosting BaseCollageEditingActivity, covering its background
 * opacity, text size, font and text color. A single ICSeekbar serves both opacity and font size.
 * selected_id says which one the seekbar drives, and each mode keeps its own last progress, so
 * switching tabs restores it. Fonts are picked from a list that fades in and out. Colors arrive
 * through onColorPicked after the activity's color overlay is opened with this fragment as the
 * listener.
 */
package com.brarovan.fragments.editing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.activities.base.BaseCollageEditingActivity;
import com.brarovan.adapters.FontsAdapter;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.views.colorpicker.ICColorPickerView;
import com.brarovan.views.editorhandlingviews.ICSeekbar;
import com.brarovan.views.editorhandlingviews.TagView;
import com.ixvivio.brarovan.R;

public class TagFragment extends BaseFragment implements ICColorPickerView.OnICColorPickedListener {

    public static final String TAG = "TagsFragment";

    private TagView mTagView;
    /**
     * Id of the tab whose value the seekbar edits; only R.id.opacity and R.id.fontsize change what
     * the seekbar does.
     */
    private int selected_id = R.id.opacity;

    private float maximumFontSize;
    private float minimumFontSize;

    /**
     * Last seekbar positions, 0 to 100, for each mode. Font size starts at 0, which is the minimum
     * size; opacity starts at 100, which maps to 255, fully opaque.
     */
    private int seekbarFontSizeProgressValue = 0;
    private int seekbarOpacityProgressValue = 100;

    private LinearLayout mFontListLayout;
    /**
     * The last fade-out animator started, kept so that showing the list can cancel it.
     */
    private ObjectAnimator mFontListHideAnimator;

    public TagFragment() {
        mICTag = TAG;
    }

    @Override
    public String getTitle() {
        return "TAGS";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources resources = getResources();

        maximumFontSize = resources.getDimension(R.dimen.maximum_text_size);
        minimumFontSize = resources.getDimension(R.dimen.minimum_text_size);

        View view = inflater.inflate(R.layout.fragment_tagfragment, null);
        // A new view shows the opacity tab selected, so the seekbar edits the opacity.
        selected_id = R.id.opacity;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.opacity).setOnClickListener(onClickListener);
        view.findViewById(R.id.fontsize).setOnClickListener(onClickListener);
        view.findViewById(R.id.fontstyle).setOnClickListener(onClickListener);

        ICSeekbar seekbar = (ICSeekbar) view.findViewById(R.id.tag_seekbar);
        seekbar.setOnSeekbarChangedListener(onSeekbarChangedListener);
        // The seekbar starts at the stored opacity progress, which matches the opacity tab that
        // onCreateView selects.
        seekbar.setProgress(seekbarOpacityProgressValue);

        mFontListLayout = (LinearLayout) view.findViewById(R.id.fonts_list_layout);

        RecyclerView fontsRecyclerView = (RecyclerView) view.findViewById(R.id.fonts_recycler_view);

        FontsAdapter fontsAdapter = new FontsAdapter(view.getContext());

        fontsAdapter.configureRecyclerView(fontsRecyclerView);

        fontsAdapter.setOnFontItemClickListener(onFontItemClickListener);

        fontsRecyclerView.setAdapter(fontsAdapter);

        view.findViewById(R.id.text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();

                if (activity != null) {
                    // The cast requires the host to be a BaseCollageEditingActivity. The fragment
                    // passes itself as the color listener, so onColorPicked receives the choice.
                    BaseCollageEditingActivity collageEditingActivity = (BaseCollageEditingActivity) activity;
                    collageEditingActivity.showColorOverlayView(TagFragment.this);
                }
            }
        });
    }

    /**
     * Fetches the TagView from the activity once and caches it. Returns null when there is no
     * activity or when the activity is not a BaseCollageEditingActivity, and every setter below
     * then does nothing.
     */
    private TagView getTagView() {
        if (mTagView != null) {
            return mTagView;
        } else {

            Activity activity = getActivity();

            if (activity == null) {
                return null;
            } else {

                if (activity instanceof BaseCollageEditingActivity) {
                    mTagView = ((BaseCollageEditingActivity) activity).getTagView();
                }

                return mTagView;
            }
        }
    }

    private ICSeekbar.OnSeekbarChangedListener onSeekbarChangedListener = new ICSeekbar.OnSeekbarChangedListener() {
        @Override
        public void onSeekbarChanged(int progressValue) {

            // The progress is stored for the active mode before it is applied, so switching away
            // and back restores the same position. For example, 50 on the opacity tab sets opacity
            // 127.
            if (selected_id == R.id.opacity) {
                seekbarOpacityProgressValue = progressValue;
                setOpacity(opacityFromProgressValue(progressValue));
            } else if (selected_id == R.id.fontsize) {
                seekbarFontSizeProgressValue = progressValue;
                setFontSize(fontSizeFromProgressValue(progressValue));
            }

            isObjectEdited = true;
        }
    };

    private FontsAdapter.OnFontItemClickListener onFontItemClickListener = new FontsAdapter.OnFontItemClickListener() {
        @Override
        public void onFontItemClicked(String font_item) {

            TagView tagView = getTagView();
            if (tagView != null) {
                tagView.setFont(font_item);
            }
        }

        @Override
        public void onFontCrossClicked() {
            onHideFontsList();
        }
    };

    /**
     * The font style button only opens the font list and leaves the seekbar mode unchanged.
     * Tapping the tab that is already selected returns at once. Switching tabs highlights the new
     * tab and its label in orange, sets the other pair to white and moves the seekbar to the new
     * mode's stored progress. If a lookup or cast throws, the handler returns before moving the
     * seekbar, with selected_id already switched.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();

            if (activity != null) {
                if (v.getId() == R.id.fontstyle) {
                    onShowFontsList();
                } else {

                    int seekbarProgressValue = 0;

                    switch (v.getId()) {
                        case R.id.opacity:

                            if (selected_id != R.id.opacity) {
                                seekbarProgressValue = seekbarOpacityProgressValue;
                                selected_id = R.id.opacity;

                                try {
                                    ((TextView) activity.findViewById(R.id.opacity)).setTextColor(0xFFF57C00);
                                    ((TextView) activity.findViewById(R.id.opacity_label)).setTextColor(0xFFF57C00);

                                    ((TextView) activity.findViewById(R.id.fontsize)).setTextColor(0xFFFFFFFF);
                                    ((TextView) activity.findViewById(R.id.fontsize_label)).setTextColor(0xFFFFFFFF);
                                } catch (Exception ex) {
                                    return;
                                }
                            } else return;

                            break;
                        case R.id.fontsize:
                            if (selected_id != R.id.fontsize) {
                                seekbarProgressValue = seekbarFontSizeProgressValue;
                                selected_id = R.id.fontsize;

                                try {
                                    ((TextView) activity.findViewById(R.id.fontsize)).setTextColor(0xFFF57C00);
                                    ((TextView) activity.findViewById(R.id.fontsize_label)).setTextColor(0xFFF57C00);

                                    ((TextView) activity.findViewById(R.id.opacity)).setTextColor(0xFFFFFFFF);
                                    ((TextView) activity.findViewById(R.id.opacity_label)).setTextColor(0xFFFFFFFF);
                                } catch (Exception ex) {
                                    return;
                                }
                            } else return;

                            break;
                    }

                    ((ICSeekbar) activity.findViewById(R.id.tag_seekbar)).setProgress(seekbarProgressValue);
                }
            }
        }
    };

    /**
     * Maps progress linearly between the two dimension limits, so 0 gives minimumFontSize and 100
     * gives maximumFontSize. With limits of 10 and 30, progress 25 gives 10 + 20 * 25 / 100 = 15.
     */
    private float fontSizeFromProgressValue(int progressValue) {
        return minimumFontSize + (maximumFontSize - minimumFontSize) * progressValue / 100f;
    }

    /**
     * Scales 0 to 100 onto an alpha of 0 to 255 with integer division, e.g. 50 gives 12750 / 100 =
     * 127.
     */
    private int opacityFromProgressValue(int progressValue) {
        return progressValue * 255 / 100;
    }

    private void setOpacity(int opacity) {

        TagView tagView = getTagView();
        if (tagView != null) {
            tagView.setBackgroundTransparency(opacity);
        }
    }


    /**
     * Fades the font list in from alpha 0 over 200 ms.
     */
    public synchronized void onShowFontsList() {

        if (mFontListLayout != null) {
            // A fade-out still running is cancelled first, so its end does not hide the list again.
            if (mFontListHideAnimator != null) {
                mFontListHideAnimator.cancel();
            }
            // The hide listener sets the list GONE when a fade is cancelled, so setting VISIBLE
            // after the cancel keeps the list on screen.
            mFontListLayout.setAlpha(0f);
            mFontListLayout.setVisibility(View.VISIBLE);

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFontListLayout, "alpha", 1f);
            objectAnimator.setDuration(200l);
            objectAnimator.start();
        }
    }

    /**
     * Fades the list out over 200 ms and sets it GONE at the end. A cancelled fade also ends in
     * GONE, because onAnimationCancel calls onAnimationEnd.
     */
    public synchronized void onHideFontsList() {

        if (mFontListLayout != null) {
            ObjectAnimator objectAnimator = mFontListHideAnimator = ObjectAnimator.ofFloat(mFontListLayout, "alpha", 0f);
            objectAnimator.setDuration(200l);

            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if (mFontListLayout != null) {
                        mFontListLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            objectAnimator.start();
        }
    }

    private void setFontSize(float textSize) {
        TagView tagView = getTagView();
        if (tagView != null) {
            tagView.setTextSize(textSize);
        }
    }

    /**
     * Called back from the activity's color overlay; applies the color to the tag text when the
     * tag view can be found.
     */
    @Override
    public void onColorPicked(int color) {
        TagView tagView = getTagView();
        if (tagView != null) {
            tagView.setTextColor(color);
        }
    }
}
