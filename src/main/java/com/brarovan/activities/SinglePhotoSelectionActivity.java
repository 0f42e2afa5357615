/*
 * Lets the user pick one photo for a collage slot, either from a grid of local album photos or
 * from the system image picker. The chosen photo goes back to the caller with the layout id and
 * slot index that the activity was started with. Those two values come from the launch intent or
 * the saved state, and they are returned unchanged. Albums arrive through onPhotosFetched, and the
 * first album fills the folder-photos fragment. A slide-down overlay grid, inflated from a stub on
 * first expansion, lets the user switch albums.
 */
package com.brarovan.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarovan.activities.base.BaseFragmentActivity;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.fragments.selection.FolderPhotosFragment;
import com.brarovan.fragments.selection.LocalPhotoGridFragment;
import com.brarovan.managers.DisplayManager;
import com.brarovan.photos.PhoneAlbum;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.SnackBar;
import com.brarovan.views.selectionscreen.AlbumItemView;
import com.ixvivio.brarovan.R;

import java.util.ArrayList;

public class SinglePhotoSelectionActivity extends BaseFragmentActivity implements LocalPhotoGridFragment.LocalPhotoGridClickListener {
	/**
	 * These keys serve the incoming intent, the result intent and the saved-state bundle, so the
	 * caller reads the result under the same names it launched with.
	 */
	public static final String EXTRA_PHOTO_OBJECT = "photoobject";
	public static final String EXTRA_LAYOUT_ID = "layoutID";
	public static final String EXTRA_PHOTO_INDEX = "positionInCollage";

	@SuppressWarnings("unused")
	private static final String TAG = "SinglePSActivity";

	private int mLayoutID;
	private int mPhotoIndex;

	private FolderPhotosFragment mFolderPhotosFragment;

	/**
	 * Expanded picks between sliding in and sliding out; inflated guards the one-time ViewStub
	 * inflation, because a ViewStub can be inflated only once.
	 */
	private boolean isOverlayExpanded;
	private boolean isOverlayStubInflated;

	private DisplayManager.PhotoSelectionDisplayParams mDisplayParams;

	private ArrayList<PhoneAlbum> mAlbums;
	private AlbumGridViewAdapter mAlbumGridViewAdapter;

	/**
	 * Static so that the static nested fragment class can read it; it is set in onViewCreated and
	 * can be 0 if the button has not been laid out yet.
	 */
	private static int mSelectFromGalleryButtonHeight;

	public SinglePhotoSelectionActivity() {
	}

	@Override
	public void onViewCreated() {
		isOverlayStubInflated = false;
		isOverlayExpanded = false;

		mDisplayParams = DisplayManager.getPhotoSelectionDisplayParams();

		fetchLocalPhotos();

		// We setup our view pager and its adapter...
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		setViewPager(viewPager);

		// A button not yet laid out reports 0 here; CustomisedFoldersPhotosFragment then falls
		// back to a fixed size.
		mSelectFromGalleryButtonHeight = findViewById(R.id.select_from_gallery).getHeight();
	}

	@Override
	public int getViewLayoutID() {
		return R.layout.activity_singleselection;
	}

	@Override
	public void onActivityCreatedForFirstTime() {
		Intent intent = getIntent();
		// A missing layout id becomes -1 and a missing index becomes 0; both are returned
		// unchanged in the result.
		mLayoutID = intent.getIntExtra(EXTRA_LAYOUT_ID, -1);
		mPhotoIndex = intent.getIntExtra(EXTRA_PHOTO_INDEX, 0);
		// If albums arrived before the fragment was set, onPhotosFetched only stored them, so the
		// first album is handed over here.
		if (mFolderPhotosFragment != null && mAlbums != null && mAlbums.size() > 0) {
			mFolderPhotosFragment.setPhotos(mAlbums.get(0).getPhotos());
		}
	}

	@Override
	public void onActivityRecreated(Bundle savedInstanceState) {
		// Read back under the same keys that onSaveInstanceState writes.
		mLayoutID = savedInstanceState.getInt(EXTRA_LAYOUT_ID);
		mPhotoIndex = savedInstanceState.getInt(EXTRA_PHOTO_INDEX);
		if (mFolderPhotosFragment != null && mAlbums != null && mAlbums.size() > 0) {
			mFolderPhotosFragment.setPhotos(mAlbums.get(0).getPhotos());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(EXTRA_LAYOUT_ID, mLayoutID);
		outState.putInt(EXTRA_PHOTO_INDEX, mPhotoIndex);
	}

	/**
	 * Returns the selected photo together with its collage position to the caller.
	 */
	public void finishWithSendingResult(PhotoObject photoObject) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PHOTO_OBJECT, photoObject);
		intent.putExtra(EXTRA_LAYOUT_ID, mLayoutID);
		intent.putExtra(EXTRA_PHOTO_INDEX, mPhotoIndex);
		setResult(RESULT_OK, intent);
		// setResult comes before finish so that the result is delivered when this activity closes.
		finish();
	}

	public void onGalleryClicked(View view) {
		// Opens the system picker over external image media; the request code must match the case
		// in onActivityResult, or the pick is ignored.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 1231);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1231:
			// A cancelled pick leaves this screen open and shows no message.
			if (resultCode == RESULT_OK) {
				onGalleryResult(data);
			} else {
				// The user cancelled.
			}
			break;
		default:
			break;
		}
	}

	public void onInvalidGalleryResult() {
		// A 3-second snackbar whose OK button only hides it; the activity stays open so the user
		// can pick again.
		SnackBar.make(this, 3000, getResources().getString(R.string.unable_to_read_selected_photo), getResources().getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SnackBar.hide();
					}
				});
	}

	public void onValidGalleryResult(Uri uri) {
		PhotoObject photoObject = getPhotoObjectFromUri(uri);
		finishWithSendingResult(photoObject);
	}

	public void onGalleryResult(Intent data) {
		// A null intent and an intent without a data URI are both treated as unreadable.
		if (data == null) {
			onInvalidGalleryResult();
			return;
		}

		Uri uri = data.getData();
		if (uri == null) {
			onInvalidGalleryResult();
			return;
		}

		onValidGalleryResult(uri);
	}

	@Override
	public String[] getFragmentTags() {
		// One tag is declared, and getFragmentInstanceForTag must match the same string to build
		// the fragment.
		String[] fragmentTags = new String[1];
		fragmentTags[0] = "folderphotosfragment";
		return fragmentTags;
	}

	@Override
	public BaseFragment getFragmentInstanceForTag(String tag) {
		if (tag.contentEquals("folderphotosfragment"))
			return new CustomisedFoldersPhotosFragment();
		// Any other tag yields null.
		return null;
	}

	@Override
	public void initializeFragments(ArrayList<BaseFragment> fragments) {
		for (BaseFragment fragment : fragments) {
			// Registers this activity for the fragment's photo clicks and keeps the fragment for
			// later setPhotos calls.
			if (fragment instanceof FolderPhotosFragment) {
				((LocalPhotoGridFragment) fragment).setLocalPhotoGridClickListener(this);
				mFolderPhotosFragment = (FolderPhotosFragment) fragment;
			}
		}
	}

	@Override
	public void onUserBackPressedOnce() {
		// A single back press leaves at once, with no confirm step.
		onForceBackPressed();
	}

	public static class CustomisedFoldersPhotosFragment extends FolderPhotosFragment {

		public CustomisedFoldersPhotosFragment() {
			// Turns off pull-to-refresh here; onRefreshClicked is empty in this activity.
			mEnableRefreshLayout = false;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			// Uses the gallery button's measured height, or 60 times DisplayManager.one_dp when
			// that height is still 0.
			layout_size = mSelectFromGalleryButtonHeight;

			if (layout_size == 0)
				layout_size = DisplayManager.one_dp * 60;
			return view;
		}
	}

	public void onAlbumButtonClicked(View view) {
		if (isOverlayExpanded)
			onContractOverlayView();
		else
			onExpandOverlayView();
	}

	@Override
	public void onPhotoClicked(PhotoObject photoObject) {
		// Photos without a URL are ignored, and the screen stays open.
		if (photoObject != null && photoObject.photo_url != null)
			finishWithSendingResult(photoObject);
	}

	@Override
	public void onRefreshClicked(SwipeRefreshLayout swipeRefreshLayout) {

	}

	@Override
	public void onPhotosFetched(ArrayList<PhoneAlbum> albums) {
		// Stored even when empty, because the album adapter's count reads this field; only the
		// first album goes to the fragment.
		mAlbums = albums;
		if (albums == null || albums.size() == 0) {
			onPhotosNotFound();
		} else {
			if (mFolderPhotosFragment != null) {
				PhoneAlbum album = albums.get(0);
				mFolderPhotosFragment.setPhotos(album.getPhotos());
			}
			// The adapter exists only after the overlay has been expanded once.
			if (mAlbumGridViewAdapter != null) {
				mAlbumGridViewAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPhotosNotFound() {
	}

	@Override
	public void onUnableToReadPhotos() {
	}

	public void setAsCurrentAlbum(PhoneAlbum album) {
		// Does nothing, heading included, until the fragment has been set.
		if (mFolderPhotosFragment != null) {
			mFolderPhotosFragment.setPhotos(album.getPhotos());
			TextView textView = (TextView) findViewById(R.id.heading);
			textView.setText(album.getName());
		}
	}

	public void hideNavigationButtons() {
		// Called while the overlay covers the screen: back controls are hidden and the arrow
		// switches to point up.
		findViewById(R.id.back).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.arrow_view)).setText(R.string.fa_angle_up);
	}

	public void showNavigationButtons() {
		// Reverses hideNavigationButtons when the overlay slides away.
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.arrow_view)).setText(R.string.fa_angle_down);
	}

	public synchronized void onExpandOverlayView() {
		isOverlayExpanded = true;
		LinearLayout linearLayout;
		int actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
		// On the first expansion the overlay starts one screen height above its place and is sized
		// to the screen minus the action bar. For example, a 1920 px screen with a 168 px bar
		// gives a height of 1752, and the overlay slides from -1920 to 168.
		if (!isOverlayStubInflated) {
			ViewStub stub = (ViewStub) findViewById(R.id.overlay_stub);
			stub.inflate();
			isOverlayStubInflated = true;
			linearLayout = (LinearLayout) findViewById(R.id.overlay_view);
			linearLayout.setTranslationY(-DisplayManager.getScreenHeight());
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
			mLayoutParams.height = DisplayManager.getScreenHeight() - actionBarHeight;

			GridView gridView = (GridView) linearLayout.findViewById(R.id.album_gv);
			// The adapter keeps the application context for inflating cells and loading
			// thumbnails.
			mAlbumGridViewAdapter = new AlbumGridViewAdapter(getApplicationContext());
			gridView.setAdapter(mAlbumGridViewAdapter);
		} else
			linearLayout = (LinearLayout) findViewById(R.id.overlay_view);
		// Slides to just below the action bar over 300 ms; later expansions start from where the
		// last contraction left the view.
		ObjectAnimator mover = ObjectAnimator.ofFloat(linearLayout, "translationY", actionBarHeight);
		mover.setDuration(300);
		mover.start();

		hideNavigationButtons();
	}

	public synchronized void onContractOverlayView() {
		isOverlayExpanded = false;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.overlay_view);
		// Moves the overlay a full screen height up, so it is hidden off screen without being
		// removed.
		ObjectAnimator mover = ObjectAnimator.ofFloat(linearLayout, "translationY", -DisplayManager.getScreenHeight());
		mover.setDuration(300);
		mover.start();

		showNavigationButtons();
	}

	/**
	 * Album grid for the overlay; it reads mAlbums directly, so notifyDataSetChanged in
	 * onPhotosFetched picks up new albums.
	 */
	private class AlbumGridViewAdapter extends BaseAdapter {
		private Context context;

		public AlbumGridViewAdapter(Context _context) {
			this.context = _context;
		}

		@Override
		public int getCount() {
			return mAlbums == null ? 0 : mAlbums.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumItemView imageView;
			TextView textView;

			// The click listener is set only on newly inflated cells; recycled cells keep it, and
			// their bound album is replaced below.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.layout_album_item, null);
				imageView = (AlbumItemView) convertView.findViewById(R.id.imageview);
				textView = (TextView) convertView.findViewById(R.id.textview);
				imageView.setOnClickListener(onAlbumClickListener);
			} else {
				imageView = (AlbumItemView) convertView.findViewById(R.id.imageview);
				textView = (TextView) convertView.findViewById(R.id.textview);
			}
			// Guards against a position past the end of the current album list.
			if (mAlbums != null && position < mAlbums.size()) {
				PhoneAlbum album = mAlbums.get(position);
				if (album != null) {
					int thumbsize = mDisplayParams.gridThumbnailSize;
					// Loads the album thumbnail at the display's grid thumbnail size in both
					// dimensions.
					Glide.with(context).load(album.getAlbumUri()).override(thumbsize, thumbsize).into(imageView);
					textView.setText(album.getName());
					// The album stored on the view is what onAlbumClickListener reads.
					imageView.album = album;
				}
			}
			return convertView;
		}
	}

	public View.OnClickListener onAlbumClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only an AlbumItemView with a bound album switches the album, and choosing one also
			// closes the overlay.
			if (v instanceof AlbumItemView) {
				AlbumItemView imageView = (AlbumItemView) v;
				if (imageView.album != null) {
					setAsCurrentAlbum(imageView.album);
					onContractOverlayView();
				}
			}
		}
	};
}
