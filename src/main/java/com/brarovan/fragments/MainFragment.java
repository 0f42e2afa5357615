/*
 * Builds the app's main screen: it wires the screen's buttons to a host-supplied listener, and it
 * runs a fading settings overlay where the user links or unlinks Facebook and Twitter. Two flags
 * hold the link state. onViewCreated sets them from BraroVanSession.icTwitter and the current
 * Facebook access token, and the overlay's click handler and login callbacks change them, with
 * each change mirrored in the icon and label colours and text. Facebook login outcomes arrive
 * through the FacebookCallback methods this class implements. Twitter login goes through
 * ParseTwitterUtils with an inline callback that saves the credentials into BraroVanSession. A
 * one-time tutorial box or an update notice may also be shown, driven by AppConfigs.
 */
package com.brarovan.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brarovan.AppConfigs;
import com.brarovan.BraroVanSession;
import com.brarovan.objects.ICTwitter;
import com.brarovan.views.SnackBar;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.twitter.Twitter;
import com.ixvivio.brarovan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainFragment extends BaseFragment implements FacebookCallback<LoginResult> {
	public static final String TAG = "mainfragment";
	
	/**
	 * May be null; every forwarded click checks for null, so clicks made before
	 * setMainFragmentListener is called are dropped.
	 */
	private MainFragmentListener mMainFragmentListener;
	private View mSettingsView;
	
	/**
	 * Target state of the latest show or hide request; the fade's end handler reads it to decide
	 * whether to remove the overlay.
	 */
	private boolean mSettingsViewVisible = false;
	/**
	 * These two flags decide whether a Facebook or Twitter click links or unlinks.
	 */
	private boolean mLoggedInToFacebook = false;
	private boolean mLoggedInToTwitter = false;
	
	/**
	 * Callbacks the host implements; this fragment only forwards clicks and does no navigation
	 * itself.
	 */
	public interface MainFragmentListener {
		public void onLayoutClicked();
		public void onPhotosClicked();
		public void onTutorialClicked();
		public void onContactUsClicked();
		
		public void onRateUsClicked();
		
		public void onShareUsClicked();
		
		public void onUpdateClicked();
	}
	
	public MainFragment() {
		this.mICTag = TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout_* attributes have no parent
		// to apply to.
		return inflater.inflate(R.layout.fragment_mainfragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.icon_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMainFragmentListener != null) {
					mMainFragmentListener.onLayoutClicked();
				}
			}
		});
		
		view.findViewById(R.id.icon_gallery).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMainFragmentListener != null) {
					mMainFragmentListener.onPhotosClicked();
				}
			}
		});
		
				
		// Reset on every view creation so a recreated view reflects current session state rather
		// than values left from an earlier view.
		mLoggedInToTwitter = false;
		mLoggedInToFacebook = false;
		// Any exception while checking leaves both flags false, so the overlay shows the account
		// as unlinked.
		try {
			if (BraroVanSession.icTwitter != null) {
				mLoggedInToTwitter = true;
			}
			// Facebook counts as linked only if a token exists, has a user id and includes the
			// public_profile permission; a token without public_profile still shows as unlinked.
			if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getUserId() != null && AccessToken.getCurrentAccessToken().getPermissions() != null && 
					AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile")) {
				mLoggedInToFacebook = true;
			}
		} catch (Exception e) {}
		
		mSettingsView = view.findViewById(R.id.overlay_settings_view);
		TextView mFacebookIconView = (TextView) mSettingsView.findViewById(R.id.facebook_icon);
		TextView mFacebookLabelView = (TextView) mSettingsView.findViewById(R.id.facebook_label);
		TextView mTwitterIconView = (TextView) mSettingsView.findViewById(R.id.twitter_icon);
		TextView mTwitterLabelView = (TextView) mSettingsView.findViewById(R.id.twitter_label);
		
		// All four account views share onSettingsClickListener, which dispatches by view id.
		mFacebookIconView.setOnClickListener(onSettingsClickListener);
		mFacebookLabelView.setOnClickListener(onSettingsClickListener);
		mTwitterIconView.setOnClickListener(onSettingsClickListener);
		mTwitterLabelView.setOnClickListener(onSettingsClickListener);
		
		if (mLoggedInToFacebook) {
			// Opaque orange 0xfff57c00 marks a linked account; white 0xffffffff marks an unlinked
			// one in the click handler.
			mFacebookIconView.setTextColor(0xfff57c00);
			mFacebookLabelView.setTextColor(0xfff57c00);
			mFacebookLabelView.setText(getResources().getString(R.string.settings_unlink_facebook));
		}
		
		if (mLoggedInToTwitter) {
			mTwitterIconView.setTextColor(0xfff57c00);
			mTwitterLabelView.setTextColor(0xfff57c00);
			mTwitterLabelView.setText(getResources().getString(R.string.settings_unlink_twitter));
		}
		
		// The remaining overlay controls also go through the shared listener, which needs a case
		// for each id here.
		int[] icon_ids = new int[] {R.id.cross, R.id.tell_your_friends, R.id.mailto, R.id.talk_to_us, R.id.rate_us};
		for (int i = 0 ; i < icon_ids.length ; ++i) {
			mSettingsView.findViewById(icon_ids[i]).setOnClickListener(onSettingsClickListener);
		}
		
		// On tablets the tutorial link is hidden, and the condition below also keeps the tutorial
		// box from appearing.
		boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
		if (isTablet) {
			view.findViewById(R.id.learn_how_to_use).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.learn_how_to_use).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMainFragmentListener != null) {
						mMainFragmentListener.onTutorialClicked();
					}
				}
			});
		}
		view.findViewById(R.id.contact_us).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMainFragmentListener != null) {
					mMainFragmentListener.onContactUsClicked();
				}
			}
		});
		
		// Loads configs on first use so that tutorialBoxShown and updateAvailable below hold their
		// loaded values.
		if (AppConfigs.areConfigsLoaded == false) {
			AppConfigs.loadConfigs(getActivity().getApplicationContext());
		}
		// The flag is set before storing, so the tutorial box shows once; an update notice appears
		// only on a view where the tutorial box is not shown.
		if (AppConfigs.tutorialBoxShown == false && isTablet == false) {
			AppConfigs.tutorialBoxShown = true;
			View mainscreenView = view.findViewById(R.id.mainscreen_info);
			mainscreenView.setVisibility(View.VISIBLE);
			TextView actionButton = (TextView) mainscreenView.findViewById(R.id.action_button);
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMainFragmentListener != null) {
						mMainFragmentListener.onTutorialClicked();
					}
				}
			});
			
			// Called only on the tutorial branch, right after tutorialBoxShown becomes true.
			AppConfigs.storeConfigs(getActivity().getApplicationContext());
		} else if (AppConfigs.updateAvailable) {
			View mainscreenView = view.findViewById(R.id.mainscreen_info);
			mainscreenView.setVisibility(View.VISIBLE);
			TextView actionTextBox = (TextView) mainscreenView.findViewById(R.id.action_textbox);
			actionTextBox.setText(AppConfigs.updateText);
			TextView actionButton = (TextView) mainscreenView.findViewById(R.id.action_button);
			actionButton.setText("Update Now");
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMainFragmentListener != null) {
						mMainFragmentListener.onUpdateClicked();
					}
				}
			});
		}
	}
	
	@Override
	public String getTitle() {
		return "MainScreen";
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		// Only permissions granted in this login are checked, not all permissions on the token.
		Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
		try {
			if (permissions.contains("public_profile")) {
				// Attaches the Facebook user id to the current Parse installation under the key
				// facebookId.
				ParseInstallation installation = ParseInstallation.getCurrentInstallation();
				installation.put("facebookId", loginResult.getAccessToken().getUserId());
				// mSettingsView is null if this runs before any view was created; the flag is
				// still set, so the next click treats Facebook as linked.
				if (mSettingsView != null) {
					TextView mFacebookIconView = (TextView) mSettingsView.findViewById(R.id.facebook_icon);
					TextView mFacebookLabelView = (TextView) mSettingsView.findViewById(R.id.facebook_label);
					mFacebookIconView.setTextColor(0xfff57c00);
					mFacebookLabelView.setTextColor(0xfff57c00);
					mFacebookLabelView.setText(getResources().getString(R.string.settings_unlink_facebook));
				}
				mLoggedInToFacebook = true;
			}
		} catch (Exception e) {}
	}
	
	/* (non-Javadoc)
	 * @see com.facebook.FacebookCallback#onCancel()
	 */
	@Override
	public void onCancel() {
		// A cancelled or failed login logs out, clearing any current Facebook token so the next
		// click starts from an unlinked state.
		LoginManager.getInstance().logOut();
	}

	/* (non-Javadoc)
	 * @see com.facebook.FacebookCallback#onError(com.facebook.FacebookException)
	 */
	@Override
	public void onError(FacebookException exception) {
		LoginManager.getInstance().logOut();
	}
	
	public void setMainFragmentListener(MainFragmentListener listener) {
		this.mMainFragmentListener = listener;
	}
	
	public void onHideSettingsView() {
		toggleSettingsViewVisibility(false);
	}
	
	public void onShowSettingsView() {
		toggleSettingsViewVisibility(true);
	}
	
	/**
	 * The overlay is made visible before a fade-in so the animation can be seen, while hiding
	 * waits for the fade to end before setting GONE.
	 */
	private synchronized void toggleSettingsViewVisibility(boolean mShowSettingsView) {
		if (mSettingsView != null) {
			mSettingsViewVisible = mShowSettingsView;
			if (mSettingsViewVisible) {
				mSettingsView.setVisibility(View.VISIBLE);
			}
			
			// Only an end value is given, so the fade starts from the current alpha; toggling
			// mid-fade continues from wherever the overlay is.
			ObjectAnimator mAnimator = ObjectAnimator.ofFloat(mSettingsView, "alpha", mSettingsViewVisible? 1f : 0f);
			mAnimator.setDuration(300);
			mAnimator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					// Reads the shared flag rather than the argument, so an older hide fade that
					// ends after a newer show leaves the overlay visible.
					if (!mSettingsViewVisible && mSettingsView != null) {
						mSettingsView.setVisibility(View.GONE);
					}
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					// A cancelled fade is treated as finished, so a cancelled hide still removes
					// the overlay.
					onAnimationEnd(animation);
				}
			});
			mAnimator.start();
		}
	}
	
	/**
	 * Dispatches every overlay click by view id; ids without a case are ignored.
	 */
	public OnClickListener onSettingsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.cross:
				onHideSettingsView();
				break;
			case R.id.facebook_icon:
			case R.id.facebook_label:
				if (mSettingsView != null) {
					TextView mFacebookIconView = (TextView) mSettingsView.findViewById(R.id.facebook_icon);
					TextView mFacebookLabelView = (TextView) mSettingsView.findViewById(R.id.facebook_label);
					// Unlinking updates the views at once; linking only starts the login, and
					// onSuccess later recolours the views and sets the flag.
					if (mLoggedInToFacebook) {
						LoginManager.getInstance().logOut();
						mFacebookIconView.setTextColor(0xffffffff);
						mFacebookLabelView.setTextColor(0xffffffff);
						mFacebookLabelView.setText(getResources().getString(R.string.settings_link_facebook));
						mLoggedInToFacebook = false;
					} else {
						Activity activity = getActivity();
						if (activity != null) {
							List<String> permissions = new ArrayList<String>();
							permissions.add("public_profile");
							LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
						}
					}
				}
				break;
			case R.id.twitter_icon:
			case R.id.twitter_label:
				if (mSettingsView != null) {
					final TextView mTwitterIconView = (TextView) mSettingsView.findViewById(R.id.twitter_icon);
					final TextView mTwitterLabelView = (TextView) mSettingsView.findViewById(R.id.twitter_label);
					// Unlinking drops the stored Twitter credentials through BraroVanSession and
					// resets the views to white immediately.
					if (mLoggedInToTwitter) {
						BraroVanSession.removeTwitter(getActivity());
						mTwitterIconView.setTextColor(0xffffffff);
						mTwitterLabelView.setTextColor(0xffffffff);
						mTwitterLabelView.setText(getResources().getString(R.string.settings_link_twitter));
						mLoggedInToTwitter = false;
					} else {
						final Activity activity = getActivity();
						if (activity != null) {
							ParseTwitterUtils.logIn(activity, new LogInCallback() {
								// Shows a 3000 ms snackbar whose OK button hides it; it is used
								// for every Twitter login failure path below.
								private void showErrorSnackbar() {
									if (activity != null) {
										SnackBar.make(activity, 3000,
												getResources().getString(R.string.unable_to_login_to_twitter),
												getResources().getString(R.string.ok),
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														SnackBar.hide();
													}
												}
										);
									}
								}
								@Override
								public void done(ParseUser user, ParseException error) {
									
									// A Parse error, a missing user id or screen name, or any
									// exception while reading the account all show the same
									// snackbar and leave the flag false.
									if (error != null) {
										showErrorSnackbar();										
									} else {
										try {
											Twitter twitter = ParseTwitterUtils.getTwitter();
											if (twitter.getUserId() == null || twitter.getScreenName() == null) {
												showErrorSnackbar();
											} else {
												ICTwitter icTwitter = new ICTwitter();
												// Long.parseLong throws NumberFormatException on a
												// non-numeric id, which the catch below turns into
												// the error snackbar.
												icTwitter.userId = Long.parseLong(twitter.getUserId());
												icTwitter.username = twitter.getScreenName();
												icTwitter.accessToken = twitter.getAuthToken();
												icTwitter.accessTokenSecret = twitter.getAuthTokenSecret();
											
												// onViewCreated checks this session field, so after
												// it is set and stored, later views start with
												// Twitter shown as linked.
												BraroVanSession.icTwitter = icTwitter;
												BraroVanSession.storeSession(activity);
												
												if (mTwitterIconView != null && mTwitterLabelView != null) {
													mTwitterIconView.setTextColor(0xfff57c00);
													mTwitterLabelView.setTextColor(0xfff57c00);
													mTwitterLabelView.setText(getResources().getString(R.string.settings_unlink_twitter));
												}
												mLoggedInToTwitter = true;
											}
										} catch (Exception ex) {
											showErrorSnackbar();
										}
									}
								}
							});
						}
					}
				}
				break;
			case R.id.rate_us:
				if (mMainFragmentListener != null) {
					mMainFragmentListener.onRateUsClicked();
				}
				break;
			case R.id.talk_to_us:
			// Both the mail and talk controls lead to the same contact callback.
			case R.id.mailto:
				if (mMainFragmentListener != null) {
					mMainFragmentListener.onContactUsClicked();
				}
				break;
			case R.id.tell_your_friends:
				if (mMainFragmentListener != null) {
					mMainFragmentListener.onShareUsClicked();
				}
				break;
			}
		}
	};
	
}
