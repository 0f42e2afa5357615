/*
 * Checks that HorizontalListView reports the right adapter position and view for a tap after
 * scrolling. The list is filled from a PhotoBaseAdapter with twenty identical icons and is made
 * exactly one item tall. It is then scrolled and tapped with a raw down/up pair, while the click
 * listener records what it receives.
 */
package com.brarovan.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brarovan.adapters.PhotoBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    @Test
    public void tapReportsTheTappedItemsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        HorizontalListView list = new HorizontalListView(activity);
        PhotoBaseAdapter adapter = new PhotoBaseAdapter(activity);
        int[] icons = new int[20];
        Arrays.fill(icons, android.R.drawable.btn_star);
        adapter.setResourcesArray(icons);
        list.setAdapter(adapter);
        final View[] clicked = new View[1];
        final int[] position = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                clicked[0] = view;
                position[0] = pos;
            }
        });
        // One item's full extent: the icon plus padding on both sides. The list is made that tall,
        // and the test uses the same value as each item's width.
        int size = adapter.mSize + 2 * adapter.mPadding;
        root.addView(list, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        // Item 7 at the left edge, then a tap in the middle of the third item on screen.
        list.scrollTo(7 * size);
        ShadowLooper.idleMainLooper();
        // With item 7 at the left edge, the middle of the third on-screen slot is item 9. That
        // view must be child 2, so children are counted from the first visible item.
        tap(list, 2 * size + size / 2, size / 2);

        assertEquals(9, position[0]);
        assertEquals(9, ((ColorHighlightImageView) clicked[0]).getViewTag());
        assertSame(clicked[0], list.getChildAt(2));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share one down time and land on the same point 50 ms apart, in the list's
        // own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
