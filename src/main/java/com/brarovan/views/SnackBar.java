package com.brarovan.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.brarovan.managers.DisplayManager;
import com.ixvivio.brarovan.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A single process-wide instance is reused for every call. Each request looks up the snackbar view
 * by id in the activity it is given.
 */
public class SnackBar {

	private static final int SNACKBAR_ID = R.id.snackbar_view;
	private static final int SNACKBAR_BUTTON_VIEW_ID = R.id.snackbar_button_view;
	private static final int SNACKBAR_MESSAGE_VIEW_ID = R.id.snackbar_message_view;

	private static SnackBar snackBar;
	private static final Object instanceLock = new Object();
	private Object lock = new Object();
	private Handler mHandler;
	private boolean willShow = false;
	private boolean isShowing = false;
	private Timer mTimer;

	private View mSnackbarView;
	public static Activity mParentActivity;

	/**
	 * Ignored when activity is null. duration is the delay in milliseconds before the automatic
	 * hide, passed straight to Timer.schedule.
	 */
	public static void make(final Activity activity, final long duration, final String message,
		final String buttonText, final View.OnClickListener listener)  {
		if (activity != null) {
			if (null == snackBar) {
				synchronized (instanceLock) {
					snackBar = new SnackBar();
				}
			}
			synchronized (instanceLock) {
				snackBar.makeView(activity, duration, message, buttonText, listener);
			}
		}
	}

	private void makeView(Activity activity, final long duration, final String message, final String buttonText, final View.OnClickListener listener) {
		// While a request is pending, further calls are dropped. The flag is cleared in show, after
		// the animation starts, or here when the activity has no snackbar view.
		if (!willShow) {
			willShow = true;
		} else {
			return ;
		}
		mSnackbarView = activity.findViewById(SNACKBAR_ID);
		if (null != mSnackbarView) {
			final TextView messageView = (TextView)mSnackbarView.findViewById(SNACKBAR_MESSAGE_VIEW_ID);
			final TextView buttonView = (TextView)mSnackbarView.findViewById(SNACKBAR_BUTTON_VIEW_ID);
			// When already visible, the old bar slides out quickly first. The new text and button
			// are applied only when that hide ends or is cancelled, so the content never changes
			// while on screen.
			if (isShowing) {
				hide(true, new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						messageView.setText(message);
						// either add message+action OR message only
						if (buttonText == null) {
							buttonView.setVisibility(View.GONE);
						} else {
							buttonView.setText(buttonText);
							buttonView.setVisibility(View.VISIBLE);
							buttonView.setOnClickListener(listener);
						}
						synchronized (lock) {
							show(duration);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						onAnimationEnd(animation);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {}
				});
			} else {
				messageView.setText(message);
				// either add message+action OR message only
				if (buttonText == null) {
					buttonView.setVisibility(View.GONE);
				} else {
					buttonView.setText(buttonText);
					buttonView.setVisibility(View.VISIBLE);
					buttonView.setOnClickListener(listener);
				}
				synchronized (lock) {
					show(duration);
				}
			}
		} else {
			willShow = false;
		}
	}

	/**
	 *	Animate the snackbar to show from top-center of the screen.
	 *	@note	Need to call after the new data has been filled into the snackbar view.
	 */
	private void show(final long duration) {
		final View snackbarView = mSnackbarView;
		if (snackbarView != null) {
			//Set downward translationY for the view so we can animate it down when invoking the ObjectAnimator
			snackbarView.setTranslationY(-snackbarView.getHeight());

			ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarView, "translationY", 0);
			animator.setDuration(300);

			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					//If the hide handler is missing for whatever reason create a new one!
					if (mHandler == null){
						mHandler = new Handler();
					}

					synchronized (lock) {
						if (null != mTimer) {
							mTimer.cancel();
						}
						// Only one pending auto-hide exists; the previous timer is cancelled
						// first. Timer tasks run on the timer's own thread, so the hide is posted
						// to mHandler's thread.
						mTimer = new Timer();
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										hide(false, null);
									}
								});

							}
						}, duration);
						isShowing = true;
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

			animator.start();
			willShow = false;
			isShowing = true;
		}
	}

	/**
	 *	Animate the snackbar to hide from the top-center position to upper side.
	 */
	private void hide(boolean animate, Animator.AnimatorListener listener) {
		synchronized (lock) {
			if (!isShowing) {
				return;
			}
			if (null != mTimer) {
				mTimer.cancel();
				mTimer = null;
			}
			// Cleared before animating, so repeated hides return early instead of stacking
			// animators.
			isShowing = false;

			final View snackbarView = mSnackbarView;
			if (snackbarView != null) {
				float amountToMove = snackbarView.getHeight();

				// Height is 0 before layout; fall back to 60dp so the bar still moves off screen.
				if (amountToMove == 0) {
					amountToMove = 60 * DisplayManager.one_dp;
				}

				ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarView, "translationY", -amountToMove);
				// animate=true uses the shorter 100 ms; the timer path passes false and gets 300
				// ms.
				animator.setDuration(animate ? 100 : 300);

				if (null != listener) {
					animator.addListener(listener);
				}
				animator.start();
			}
		}
	}

	public static void hide() {
		if (null != snackBar) {
			snackBar.hide(true, null);
		}
	}

	/**
	 * The instance is dropped only after the hide animation finishes, so the next make builds a
	 * fresh one. If nothing is showing, hide returns before attaching this listener and the
	 * instance is kept.
	 */
	public static void onActivityPaused() {
		if (null != snackBar) {
			snackBar.hide(true, new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					if (null != snackBar) {
						snackBar.mSnackbarView = null;
					}
					snackBar = null;
				}
				@Override
				public void onAnimationCancel(Animator animation) { onAnimationEnd(animation); }
				@Override
				public void onAnimationRepeat(Animator animation) {}
			});
		}
	}

	/**
	 * Handler binds to the creating thread's Looper, so the first make must run on a thread that
	 * has one.
	 */
	private SnackBar() {
		mHandler = new Handler();
	}
}
