/*
 * Shows a rating prompt without a title bar and turns each of its three button clicks into one
 * listener callback. onCreate inflates the layout and makes the dialog itself the click handler of
 * all three buttons. onClick chooses the callback from the clicked view's id, passes the dialog
 * along and then dismisses it, so every choice closes the prompt.
 */
package com.ixvivio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvivio.brarovan.R;

/**
 * Asks the user to rate the app: now, later or never. Each choice is passed to the listener and
 * then dismisses the dialog.
 */
public class AppRatingDialog extends Dialog implements View.OnClickListener {

    public interface OnAppRatingDialogAction {
        public void onRateNowClicked(AppRatingDialog dialog);

        public void onRateLaterClicked(AppRatingDialog dialog);

        public void onRateNeverClicked(AppRatingDialog dialog);
    }

    /**
     * Every click calls into this listener, so the constructor needs a non-null one.
     */
    private OnAppRatingDialogAction mOnAppRatingDialogAction;

    public AppRatingDialog(Activity activity, OnAppRatingDialogAction onAppRatingDialogAction) {
        super(activity);
        mOnAppRatingDialogAction = onAppRatingDialogAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_rating);
        findViewById(R.id.take_me_to_appstore).setOnClickListener(this);
        findViewById(R.id.remind_me_later).setOnClickListener(this);
        findViewById(R.id.why_never).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_me_to_appstore:
                mOnAppRatingDialogAction.onRateNowClicked(this);
                break;
            case R.id.remind_me_later:
                mOnAppRatingDialogAction.onRateLaterClicked(this);
                break;
            case R.id.why_never:
                mOnAppRatingDialogAction.onRateNeverClicked(this);
                break;
        }
        // Runs after the callback returns, so a callback sees the dialog still showing and need
        // not dismiss it itself.
        dismiss();
    }
}
