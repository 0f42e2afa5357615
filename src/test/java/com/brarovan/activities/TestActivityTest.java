package com.brarovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brarovan.tutorial.TArrowView;
import com.brarovan.views.editorhandlingviews.ICSeekbar;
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
    public void seekbarSetsArrowAngleAndText() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TArrowView arrow = activity.findViewById(R.id.arrow_view);
        arrow.layout(0, 0, 300, 300);
        arrow.drawArrow(50, 250, 250, 50);
        Bitmap before = render(arrow);

        // A 400x48 bar: the track runs from 24 to 376, so x = 112 is a quarter of it.
        ICSeekbar seekbar = activity.findViewById(R.id.seekbar);
        seekbar.layout(0, 0, 400, 48);
        render(seekbar);
        seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 112, 2, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 112, 2, 0));

        assertEquals("Angle: 90", ((TextView) activity.findViewById(R.id.textview)).getText().toString());
        TArrowView reference = new TArrowView(activity);
        reference.layout(0, 0, 300, 300);
        reference.drawArrow(50, 250, 250, 50);
        reference.setAngle(90);
        Bitmap after = render(arrow);
        assertTrue(after.sameAs(render(reference)));
        assertFalse(after.sameAs(before));
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
