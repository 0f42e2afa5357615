/*
 * Shows a list of PhotoObject items as a grid of square thumbnails and passes taps and
 * pull-to-refresh to a listener. setPhotos swaps the list and notifies the adapter. onViewCreated
 * reads the cell sizes from DisplayManager's selection params, builds the adapter once and wires
 * up the grid and refresh layout. The adapter pads the list to a full row and adds one taller
 * footer cell, and Glide loads each photo's file path at thumbnail size. DisplayManager must be
 * constructed before onViewCreated, because the params it reads there are null until then.
 */
package com.brarovan.fragments.selection;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarovan.fragments.BaseFragment;
import com.brarovan.managers.DisplayManager;
import com.brarovan.photos.PhotoObject;
import com.brarovan.views.selectionscreen.CustomImageView;
import com.ixvivio.brarovan.R;

import java.io.File;
import java.util.List;

public class LocalPhotoGridFragment extends BaseFragment {
    private static final String TAG = "LocalPhotoGridFragment";

    /**
     * onPhotoClicked receives null when a padding or footer cell is tapped, since those positions
     * are at or past the list size.
     */
    public interface LocalPhotoGridClickListener {
        public void onPhotoClicked(PhotoObject photo);

        /**
         * The listener is handed the layout that started the refresh, so it can end the refreshing
         * state itself.
         */
        public void onRefreshClicked(SwipeRefreshLayout mSwipeRefreshLayout);
    }

    private LocalPhotoGridClickListener localPhotoGridClickListener;
    /**
     * The list is held by reference and read live by the adapter's getCount and getView, so
     * changes to it show up on the next redraw.
     */
    private List<PhotoObject> photoObjects;
    private GridAdapter gridAdapter;
    /**
     * The defaults in these three fields are overwritten in onViewCreated. layout_size is the base
     * height of the footer cell.
     */
    private int numItemsPerRow = 4;
    private int bitmap_size = 60;
    protected int layout_size = 180;
    /**
     * Subclasses can set this to false before onViewCreated to turn off the pull-to-refresh
     * gesture.
     */
    protected boolean mEnableRefreshLayout = true;

    public LocalPhotoGridFragment() {
        mICTag = "LocalPhotoGridFragment";
    }

    @Override
    public String getTitle() {
        return "ALL PHOTOS";
    }

    /**
     * If the view is not created yet, the adapter is null and the list is simply read once the
     * adapter exists. A null list gives an empty grid.
     */
    public void setPhotos(List<PhotoObject> photos) {
        this.photoObjects = photos;
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    public void setLocalPhotoGridClickListener(LocalPhotoGridClickListener _clickListener) {
        this.localPhotoGridClickListener = _clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_localphotogrid, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is null until a DisplayManager has been constructed, and the field reads below
        // would then throw.
        DisplayManager.PhotoSelectionDisplayParams displayParams = DisplayManager.getPhotoSelectionDisplayParams();

        numItemsPerRow = displayParams.numItemsPerRowInGrid;
        bitmap_size = displayParams.gridThumbnailSize;
        layout_size = displayParams.collageLayoutSize;

        Log.d(TAG, "Num Items Per Row: " + numItemsPerRow);
        Log.d(TAG, "Bitmap Size: " + bitmap_size);

        // The adapter survives when the view is recreated, and its cell layout params keep the
        // sizes from when it was first built.
        if (gridAdapter == null) {
            // The application context is used, so a retained adapter does not hold the activity.
            gridAdapter = new GridAdapter(view.getContext().getApplicationContext());
        }

        final GridView gridview = (GridView) view.findViewById(R.id.gridview);
        gridview.setNumColumns(numItemsPerRow);
        gridview.setAdapter(gridAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PhotoObject photoObject = null;
                // The bounds check covers padding and footer positions, which map to no photo.
                if (photoObjects != null && position < photoObjects.size()) {
                    photoObject = photoObjects.get(position);
                }
                if (localPhotoGridClickListener != null) {
                    localPhotoGridClickListener.onPhotoClicked(photoObject);
                }
            }
        });

        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        if (mEnableRefreshLayout) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (localPhotoGridClickListener != null) {
                        localPhotoGridClickListener.onRefreshClicked(mSwipeRefreshLayout);
                    }
                }
            });
        } else {
            // With refresh disabled, the pull gesture does nothing and no listener is set.
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The item count includes blank padding cells and a final footer. getItem and getItemId return
     * fixed placeholders, so callers read photoObjects directly.
     */
    private class GridAdapter extends BaseAdapter {
        /**
         * lastPosition is set in getCount and read by getItemViewType and getView. It stays -1
         * until the grid has asked for the count.
         */
        private int lastPosition = -1;
        private Context mContext;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        private AbsListView.LayoutParams mLastImageViewLayoutParams;
        private int ITEM_VIEW_TYPE_NORMAL = 0;
        private int ITEM_VIEW_TYPE_FOOTER = 1;

        public GridAdapter(Context context) {
            this.mContext = context;
            mImageViewLayoutParams = new AbsListView.LayoutParams(bitmap_size, bitmap_size);
            // The footer is thumbnail-wide and 40dp taller than layout_size. For example, with
            // layout_size 180 and one_dp 3, it is 180 + 120 = 300px high.
            mLastImageViewLayoutParams = new AbsListView.LayoutParams(bitmap_size, layout_size + DisplayManager.one_dp * 40);
        }

        @Override
        public int getCount() {

            if (photoObjects != null) {
                // Pad the photos up to a full row, then add one footer cell
                int itemsInLastRow = photoObjects.size() % numItemsPerRow;
                if (itemsInLastRow < 0) {
                    itemsInLastRow += numItemsPerRow;
                }
                // Example with 4 per row: 10 photos gives 10 % 4 = 2 and lastPosition = 10 + 2 = 12.
                // Positions 10 and 11 are blank, 12 is the footer, and the count is 13. An empty
                // list gives a footer alone at 0.
                lastPosition = photoObjects.size() + ((itemsInLastRow == 0) ? 0 : numItemsPerRow - itemsInLastRow);
                return lastPosition + 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep footer and normal cells in separate recycling pools, so a
            // recycled footer is only reused as a footer.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == lastPosition) ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_NORMAL;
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
            CustomImageView imageView = null;

            // The footer cell never gets an image. It only gets the tall layout params when it is
            // first created.
            if (position == lastPosition) {
                if (convertView == null) {
                    imageView = new CustomImageView(mContext);
                    imageView.setLayoutParams(mLastImageViewLayoutParams);
                } else {
                    imageView = (CustomImageView) convertView;
                }

                imageView.setPosition(position);
            } else {
                PhotoObject photoObject = null;

                if (photoObjects != null && position < photoObjects.size()) {
                    photoObject = photoObjects.get(position);
                }

                // A recycled normal cell might carry the tall params, which is why the height
                // checks below restore the right size.
                if (convertView == null) {
                    imageView = new CustomImageView(mContext);
                    imageView.setLayoutParams(mImageViewLayoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    imageView = (CustomImageView) convertView;
                }

                imageView.setPosition(position);

                // If current item is not at the last position show it and load data normally
                if (position < lastPosition) {
                    if (imageView.getHeight() != mImageViewLayoutParams.height) {
                        imageView.setLayoutParams(mImageViewLayoutParams);
                    }

                    if (photoObject != null && photoObject.photo_url != null) {

                        try {
                            File file = new File(photoObject.photo_url);
                            // The load is tied to this fragment's lifecycle and decoded at the
                            // cell size. If it fails, the cell is cleared so a recycled view
                            // doesn't show a previous photo.
                            Glide.with(LocalPhotoGridFragment.this).load(file).override(bitmap_size, bitmap_size).centerCrop().into(imageView);
                        } catch (Exception ex) {
                            imageView.setImageBitmap(null);
                        }
                    } else {
                        imageView.setImageBitmap(null);
                    }
                }
                // Positions past the footer stay empty
                else {
                    if (imageView.getHeight() != mLastImageViewLayoutParams.height) {
                        imageView.setLayoutParams(mLastImageViewLayoutParams);
                    }
                    imageView.setImageBitmap(null);
                }
            }
            return imageView;
        }
    }
}
