/*
 * Flattens sectioned collage-layout previews into a single list for a BaseAdapter. Each section
 * takes one position for its section row (header, banner or advertisement), followed by rows of up
 * to itemsPerRow preview views. initialize() builds and keeps every row view up front and records
 * the list position of each section row. getItemViewType and getView then walk those recorded
 * positions to tell a section row from a content row. initialize() must run before the list is
 * displayed, and again whenever the section data changes.
 */
package com.brarovan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.managers.DisplayManager;
import com.brarovan.views.shapes.CollageLayoutDisplayView;
import com.ixvivio.brarovan.R;
import com.ixvivio.views.MultipleCollageDisplayLayout;

import java.util.ArrayList;

public abstract class CollageAdapter extends BaseAdapter {
    /**
     * Row-type codes; subclasses return one of the header, banner or advertisement codes per
     * section, and every other position is a cell row.
     */
    public int ROW_TYPE_HEADER = 0;
    public int ROW_TYPE_CELL = 1;
    public int ROW_TYPE_BANNER = 2;
    public int ROW_TYPE_ADVERTISEMENT = 3;
    /**
     * List position of each section's own row, in ascending order; filled by initialize().
     */
    private int[] positionOfSections;
    private int totalCount = 0;

    public Context context;
    public LayoutInflater inflater;

    /**
     * Prebuilt content rows for all sections, in list order, without section rows; getViewForRow
     * indexes into this list.
     */
    private ArrayList<MultipleCollageDisplayLayout> multipleCollageDisplayLayouts;

    /**
     * Column count read from a resource in the constructor; the literal 3 only holds until then.
     */
    private int itemsPerRow = 3;

    public CollageAdapter(Context _context) {
        context = _context;
        multipleCollageDisplayLayouts = new ArrayList<MultipleCollageDisplayLayout>();
        inflater = LayoutInflater.from(context);
        itemsPerRow = context.getResources().getInteger(R.integer.display_layouts_per_row);
    }

    public abstract int numberOfSections();

    public abstract int numberOfItemsInSection(int section);

    public abstract int getItemViewTypeForSection(int section);

    public abstract String getHeaderForSection(int section);

    public abstract View getAdvertisementForSection(int section, View convertView);

    public abstract View getBannerForSection(int section);

    public abstract CollageLayoutDisplayView getCollageDisplayView(int section, int index);

    /**
     * Rebuilds everything from the abstract callbacks, clearing prior rows and the count first so
     * it can be called again. Worked example with 3 per row and sections of 7 and 6 items: section
     * 0 sits at 0 with rows 1–3, section 1 sits at 4 with rows 5–6, and the total count is 7.
     */
    public void initialize() {
        int numberOfSections = numberOfSections();
        totalCount = 0;
        multipleCollageDisplayLayouts.clear();
        positionOfSections = new int[numberOfSections];
        for (int i = 0; i < numberOfSections; i++) {
            int rowsCount = 0;
            int itemsCount = numberOfItemsInSection(i);
            if (itemsCount > 0) {
                // With 7 items the remainder is 1, giving 3 rows whose last row holds 1; with 6
                // items the remainder is 0, giving 2 full rows.
                int numItemsInLastRow = itemsCount % itemsPerRow;
                if (numItemsInLastRow < 0) {
                    numItemsInLastRow += itemsPerRow;
                }
                if (numItemsInLastRow == 0) {
                    rowsCount = itemsCount / itemsPerRow;
                    numItemsInLastRow = itemsPerRow;
                } else {
                    rowsCount = itemsCount / itemsPerRow + 1;
                }
                int index = 0;
                // Every row except the last is full; the last row is built separately with its own
                // item count.
                for (int j = 0; j < rowsCount - 1; j++) {
                    MultipleCollageDisplayLayout multipleCollageDisplayLayout = (MultipleCollageDisplayLayout) inflater.inflate(R.layout.collagedisplaylayout, null);
                    CollageLayoutDisplayView[] items = new CollageLayoutDisplayView[itemsPerRow];
                    for (int k = 0; k < itemsPerRow; k++) {
                        items[k] = getCollageDisplayView(i, index + k);
                    }
                    multipleCollageDisplayLayout.setCollageDisplayViews(items, itemsPerRow);
                    multipleCollageDisplayLayouts.add(multipleCollageDisplayLayout);
                    index = index + itemsPerRow;
                }
                {
                    MultipleCollageDisplayLayout multipleCollageDisplayLayout = (MultipleCollageDisplayLayout) inflater.inflate(R.layout.collagedisplaylayout, null);
                    CollageLayoutDisplayView[] items = new CollageLayoutDisplayView[numItemsInLastRow];
                    for (int k = 0; k < numItemsInLastRow; k++) {
                        items[k] = getCollageDisplayView(i, index + k);
                    }
                    // The full column count is passed even for a short last row.
                    multipleCollageDisplayLayout.setCollageDisplayViews(items, itemsPerRow);
                    multipleCollageDisplayLayouts.add(multipleCollageDisplayLayout);
                }
            }
            // A section with no items still takes one position for its section row and has no
            // content rows.
            positionOfSections[i] = totalCount;
            totalCount = totalCount + rowsCount + 1;
        }
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on positionOfSections being ascending: an exact match is a section row, and
        // landing before a later section row means a cell row.
        for (int i = 0; i < positionOfSections.length; i++) {
            if (position == positionOfSections[i]) {
                return getItemViewTypeForSection(i);
            } else if (position < positionOfSections[i]) {
                return ROW_TYPE_CELL;
            }
        }
        return ROW_TYPE_CELL;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four ROW_TYPE codes.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        for (int i = 0; i < positionOfSections.length; i++) {
            if (position == positionOfSections[i]) {
                int viewType = getItemViewTypeForSection(i);
                View view;

                if (viewType == ROW_TYPE_HEADER) {
                    view = getHeaderForSection(i, convertView);
                } else if (viewType == ROW_TYPE_BANNER) {
                    view = getBannerForSection(i);
                } else {
                    view = getAdvertisementForSection(i, convertView);
                }

                return view;
            } else if (position < positionOfSections[i]) {
                // Subtracting i, the number of section rows before this position, gives the
                // content-row index. For example, position 2 in the layout above maps to content
                // row 1.
                return getViewForRow(position - i);
            }
        }
        // Past the last section row, every section row lies before the position; position 5 above
        // gives content row 3, the first row of section 1.
        return getViewForRow(position - positionOfSections.length);
    }

    /**
     * Reuses convertView when given, and only a newly inflated header gets its text view widened
     * to the screen width.
     */
    public View getHeaderForSection(int section, View convertView) {
        TextView textView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collagedisplayheader, null);
            textView = (TextView) convertView.findViewById(R.id.textview);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.width = DisplayManager.getScreenWidth();
        } else {
            textView = (TextView) convertView.findViewById(R.id.textview);
        }
        textView.setText(getHeaderForSection(section));
        return convertView;
    }

    /**
     * Ignores recycling and always returns the stored row view for that index.
     */
    public View getViewForRow(int index) {
        return multipleCollageDisplayLayouts.get(index);
    }
}
