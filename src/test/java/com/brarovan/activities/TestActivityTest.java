/*
 * Checks that moving TestActivity's seekbar turns the arrow view and updates the angle text. The
 * arrow is drawn before and after a tap a quarter of the way along the track, and the two bitmaps
 * must differ. Native graphics mode makes render() produce real pixels.
 */
package com.brarovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.brarovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

    @Test
    public void movingTheSeekbarTurnsTheArrowAndShowsItsAngle() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View arrow = activity.findViewById(R.id.arrow_view);
        Bitmap before = render(arrow);
        // the seekbar places its track when it is drawn, as the screen draws it
        View seekbar = activity.findViewById(R.id.seekbar);
        render(seekbar);

        // a quarter along the track, just above its thin line
        int[] location = new int[2];
        seekbar.getLocationInWindow(location);
        // The track is taken as inset by half the seekbar's height on each side, with the height
        // halved by integer division; for a 400x40 seekbar at x 0, min is 20 and x = 20 + 360/4 =
        // 110.
        float min = seekbar.getHeight() / 2, x = location[0] + min + (seekbar.getWidth() - 2 * min) / 4;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, location[1] + 1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, location[1] + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Angle: 90", ((TextView) activity.findViewById(R.id.textview)).getText().toString());
        assertFalse(render(arrow).sameAs(before));
    }

    private static Bitmap render(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
