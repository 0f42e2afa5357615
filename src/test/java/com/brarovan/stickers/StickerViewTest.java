package com.brarovan.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.brarovan.managers.DisplayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    @Test
    public void stickerMovesWithADragAndIsRemovedByItsCross() {
        Context context = RuntimeEnvironment.getApplication();
        // DisplayManager's constructor normally sets the 24 dp cross.
        DisplayManager.mCrossBitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        MultipleStickerLayout layout = new MultipleStickerLayout(context);
        layout.setHandleTouch(true);

        // As StickersFragment adds a decoded sticker.
        StickerView sticker = new StickerView(context);
        sticker.setWaterMark(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        layout.addStickerView(sticker);
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 600);
        // A third of the layout, centred.
        assertEquals(new Rect(200, 200, 400, 400), sticker.getContentRect());

        assertTrue(touch(layout, MotionEvent.ACTION_DOWN, 300, 300));
        touch(layout, MotionEvent.ACTION_MOVE, 330, 310);
        touch(layout, MotionEvent.ACTION_MOVE, 360, 330);
        touch(layout, MotionEvent.ACTION_UP, 360, 330);
        assertEquals(new Rect(260, 230, 460, 430), sticker.getContentRect());

        // The cross sits on the sticker's top-right corner.
        assertTrue(touch(layout, MotionEvent.ACTION_DOWN, 460, 230));
        touch(layout, MotionEvent.ACTION_UP, 462, 232);
        assertEquals(0, layout.getChildCount());
    }

    private static boolean touch(View view, int action, float x, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
