/*
 * Shows the collage layout picker as a list of sections, each with a header followed by layout
 * thumbnails grouped by photo count. Recent, new and banner sections can come before the
 * photo-count sections. onViewCreated builds the inner adapter, which fills the shared static
 * layout-ID arrays from CollageList, builds a table of sections, and answers CollageAdapter's
 * section and item queries from that table. Tapping a thumbnail reports its layout ID to a
 * LayoutFragmentListener that was set directly, fetched by name, or taken from the host activity.
 * Both back controls report onLayoutBackClicked.
 */
package com.brarovan.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brarovan.activities.ClassicActivity;
import com.brarovan.adapters.CollageAdapter;
import com.brarovan.collage.CollageList;
import com.brarovan.views.shapes.CollageLayoutDisplayView;
import com.ixvivio.brarovan.R;

public class LayoutsFragment extends BaseFragment {

    public static final String TAG = "layoutfragment";

    /**
     * These arrays are static, so all instances share them, and every adapter construction
     * overwrites them from CollageList.
     */
    public static int[] newPhotoLayoutIDs = null;
    /**
     * This array is only read in this code. The recent section appears only if it is non-null when
     * the adapter is built.
     */
    public static int[] recentPhotoLayoutIDs = null;
    public static int[] singlePhotoLayoutIDs = null;
    public static int[] twoPhotoLayoutIDs = null;
    public static int[] threePhotoLayoutIDs = null;
    public static int[] fourPhotoLayoutIDs = null;
    public static int[] fivePhotoLayoutIDs = null;
    public static int[] sixPhotoLayoutIDs = null;
    public static int[] sevenPhotoLayoutIDs = null;
    public static int[] eightPhotoLayoutIDs = null;
    public static int[] ninePhotoLayoutIDs = null;
    public static String LISTENER_STRING = "LayoutFragmentListener";
    /**
     * These flags are read once, in the adapter constructor, so changing them after the view is
     * created does not change the list. showProBanner is also forced to true whenever recent
     * layouts exist.
     */
    public boolean showProBanner = false;
    public boolean rateUsOnStore = false;
    public boolean likeOnFacebook = false;
    public boolean inviteFriends = false;
    private LayoutFragmentListener layoutFragmentListener = null;
    private SimpleCollageAdapter collageAdapter = null;


    public LayoutsFragment() {
        super();
        mICTag = TAG;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the container's layout params are not applied to
        // the root view.
        return inflater.inflate(R.layout.fragment_layoutsfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView) view.findViewById(R.id.listview);

        SimpleCollageAdapter adapter = collageAdapter = new SimpleCollageAdapter(view.getContext());

        //header padding to accommodate for ActionBar
        View headerView = new View(view.getContext());
        // The empty header is as tall as the action bar, so the first section starts below the
        // bar. It also takes list position 0, shifting the adapter rows down by one.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.action_bar_height));
        headerView.setLayoutParams(layoutParams);
        listView.addHeaderView(headerView);

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        // Both back controls do the same thing, and each tap is ignored while no listener is set.
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutFragmentListener != null) {
                    layoutFragmentListener.onLayoutBackClicked();
                }
            }
        });

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutFragmentListener != null) {
                    layoutFragmentListener.onLayoutBackClicked();
                }
            }
        });
    }


    @Override
    public String getTitle() {
        return "LAYOUTS";
    }

    public void setLayoutFragmentListener(LayoutFragmentListener _layoutFragmentListener) {
        layoutFragmentListener = _layoutFragmentListener;
    }

    /**
     * The listener is replaced only when the lookup finds an object. A found object that is not a
     * LayoutFragmentListener causes a ClassCastException.
     */
    public void fetchLayoutFragmentListener() {
        Object object = fetchListenerRegisteredWithString(LISTENER_STRING);
        if (object != null) {
            layoutFragmentListener = (LayoutFragmentListener) object;
        }
    }

    public interface LayoutFragmentListener {

        void onCollageGridClicked(int layoutID);

        void onLayoutBackClicked();
    }

    public class SimpleCollageAdapter extends CollageAdapter {

        private static final int BANNER_TYPE_PRO_BANNER = 100;
        private static final int BANNER_TYPE_RATE_US = 101;
        private static final int BANNER_TYPE_LIKE_US = 102;
        private static final int BANNER_TYPE_INVITE_FRIENDS = 103;
        private static final int BANNER_TYPE_ADVERTISEMENT = 104;

        /**
         * Leading optional sections (recent, new, banner) come first, followed by nine photo-count
         * sections for 1 to 9 photos.
         */
        private Section[] sections;
        private boolean hasRecentLayouts = false, hasNewLayouts = false, extraSection = false;
        private int EXTRA_SECTION_TYPE = 0;

        /**
         * Counts the leading optional sections, from 0 to 3. The photo sections start at this
         * index, so section i holds layouts for i - subtract + 1 photos.
         */
        private int subtract = 0;

        public SimpleCollageAdapter(Context _context) {
            super(_context);

            // Both flags start true and are cleared below only when their array is null.
            hasRecentLayouts = true;
            hasNewLayouts = true;

            newPhotoLayoutIDs = CollageList.getNewLayoutIDs();

            singlePhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(1);
            twoPhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(2);
            threePhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(3);
            fourPhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(4);
            fivePhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(5);
            sixPhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(6);
            sevenPhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(7);
            eightPhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(8);
            ninePhotoLayoutIDs = CollageList.getLayoutIDsForPhotos(9);

            if (newPhotoLayoutIDs == null) {
                hasNewLayouts = false;
            }

            if (recentPhotoLayoutIDs == null) {
                hasRecentLayouts = false;
            }

            subtract += hasRecentLayouts ? 1 : 0;
            subtract += hasNewLayouts ? 1 : 0;

            if (hasRecentLayouts) {
                showProBanner = true;
            }

            // At most one banner section is added, chosen by the first flag that is set, in this
            // order.
            if (showProBanner) {
                extraSection = true;
                EXTRA_SECTION_TYPE = BANNER_TYPE_PRO_BANNER;
            } else if (rateUsOnStore) {
                extraSection = true;
                EXTRA_SECTION_TYPE = BANNER_TYPE_RATE_US;
            } else if (likeOnFacebook) {
                extraSection = true;
                EXTRA_SECTION_TYPE = BANNER_TYPE_LIKE_US;
            } else if (inviteFriends) {
                extraSection = true;
                EXTRA_SECTION_TYPE = BANNER_TYPE_INVITE_FRIENDS;
            }

            subtract += extraSection ? 1 : 0;

            // Example: recent is null, new is present and no flags are set, so subtract is 1. That
            // gives 10 sections: new at 0 and photo counts 1 to 9 at indexes 1 to 9.
            sections = new Section[subtract + 9];

            int i = 0;

            if (hasRecentLayouts) {
                Section section = new Section();
                section.title = "RECENTLY  USED  LAYOUTS";
                section.items = recentPhotoLayoutIDs;
                section.viewtype = ROW_TYPE_HEADER;
                sections[i] = section;
                i++;
            }

            if (hasNewLayouts) {
                Section section = new Section();
                section.title = "NEW  PHOTO  LAYOUTS";
                section.items = newPhotoLayoutIDs;
                section.viewtype = ROW_TYPE_HEADER;
                sections[i] = section;
                i++;
            }

            if (extraSection) {
                Section section = new Section();
                section.title = null;
                section.items = new int[0];
                section.viewtype = ROW_TYPE_BANNER;
                section.bannerType = EXTRA_SECTION_TYPE;
                sections[i] = section;
                i++;
            }

            // Fills the sections for 1 to 5 photos. With subtract 1, i = 1 gives "1  PHOTO
            // LAYOUTS" and the single-photo IDs.
            for (; i < 5 + subtract; i++) {
                Section section = new Section();
                section.title = (i - subtract + 1) + "  PHOTO  LAYOUTS";
                section.items = getDefaultLayoutIdsArray(i - subtract);
                section.viewtype = ROW_TYPE_HEADER;
                sections[i] = section;
            }

            // Continues from where the previous loop stopped and fills the sections for 6 to 9
            // photos.
            for (; i < 9 + subtract; i++) {
                Section section = new Section();
                section.title = (i - subtract + 1) + "  PHOTO  LAYOUTS";
                section.items = getDefaultLayoutIdsArray(i - subtract);
                section.viewtype = ROW_TYPE_HEADER;
                sections[i] = section;
            }

            initialize();
        }

        @Override
        public int numberOfSections() {
            // Must match the length of sections, since every per-section lookup indexes that array
            // directly.
            return subtract + 9;
        }

        @Override
        public int getItemViewTypeForSection(int section) {
            return sections[section].viewtype;
        }

        @Override
        public View getBannerForSection(int section) {

            return null;
        }

        @Override
        public View getAdvertisementForSection(int section, View reusableView) {
            return null;
        }


        /**
         * Maps a 0-based index to the array for index + 1 photos. Any other index gives null,
         * which numberOfItemsInSection counts as 0 items.
         */
        public int[] getDefaultLayoutIdsArray(int section) {
            int[] items;
            switch (section) {
                case 0:
                    items = singlePhotoLayoutIDs;
                    break;
                case 1:
                    items = twoPhotoLayoutIDs;
                    break;
                case 2:
                    items = threePhotoLayoutIDs;
                    break;
                case 3:
                    items = fourPhotoLayoutIDs;
                    break;
                case 4:
                    items = fivePhotoLayoutIDs;
                    break;
                case 5:
                    items = sixPhotoLayoutIDs;
                    break;
                case 6:
                    items = sevenPhotoLayoutIDs;
                    break;
                case 7:
                    items = eightPhotoLayoutIDs;
                    break;
                case 8:
                    items = ninePhotoLayoutIDs;
                    break;
                default:
                    items = null;
            }
            return items;
        }

        @Override
        public int numberOfItemsInSection(int section) {
            // A banner section has an empty array, so it reports 0 items, and a null array from
            // CollageList also counts as 0.
            int[] items = sections[section].items;
            return items == null ? 0 : items.length;
        }

        @Override
        public String getHeaderForSection(int section) {
            return sections[section].title;
        }

        @Override
        public CollageLayoutDisplayView getCollageDisplayView(int section, int item) {

            int[] items = sections[section].items;
            if (items == null) {
                return null;
            }

            // item must be below items.length, or this throws.
            int layoutID = items[item];

            CollageLayoutDisplayView collageLayoutDisplayView = new CollageLayoutDisplayView(context, layoutID);
            collageLayoutDisplayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CollageLayoutDisplayView displayView = (CollageLayoutDisplayView) view;

                    // fall back to the hosting activity when no listener was set
                    if (layoutFragmentListener == null) {

                        // If the fragment is no longer attached, there is no activity, and the tap
                        // is ignored.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        // The cast activity is kept in the field, so later taps skip this step.
                        // The cast fails if the host activity is not a ClassicActivity.
                        layoutFragmentListener = (ClassicActivity) activity;
                    }

                    if (layoutFragmentListener != null) {
                        // The layout ID is read back from the tapped view rather than from the
                        // captured array.
                        layoutFragmentListener.onCollageGridClicked(displayView.COLLAGE_LAYOUT_ID);
                    }
                }
            });

            return collageLayoutDisplayView;
        }

        /**
         * title is null and bannerType is set only for the banner section; every other section
         * uses ROW_TYPE_HEADER.
         */
        private class Section {
            String title;
            int[] items;
            int viewtype;
            int bannerType;
        }
    }
}
