package com.brarovan.stickers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Dragging a sticker and removing it by its cross are checked through the editor in
 * EditingToolsTest; only the size a new sticker is given is checked here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    @Test
    public void aNewStickerTakesAThirdOfTheLayoutCentred() {
        Context context = RuntimeEnvironment.getApplication();
        MultipleStickerLayout layout = new MultipleStickerLayout(context);

        // As StickersFragment adds a decoded sticker.
        StickerView sticker = new StickerView(context);
        sticker.setWaterMark(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        layout.addStickerView(sticker);
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 600);
        // A third of the layout, centred.
        assertEquals(new Rect(200, 200, 400, 400), sticker.getContentRect());
    }
}
