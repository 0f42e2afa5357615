package com.ixvivio.asyncperformer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.brarovan.CollageMerger;
import com.brarovan.managers.CollageEditingManager;
import com.brarovan.managers.DisplayManager;
import com.brarovan.stickers.MultipleStickerLayout;
import com.brarovan.views.FrameView;
import com.brarovan.views.editorhandlingviews.ICPatternView;
import com.brarovan.views.editorhandlingviews.TagView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/**
 * The save itself (one JPEG of the collage's size, its Uri) is checked through the editor's
 * download in CollageSharingTest; only the file's name is checked here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAsyncSaverTest {

    @Test
    public void theSavedFileIsNamedAsAJpeg() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DisplayManager(activity);

        // an empty green collage, merged as the editor does before saving
        CollageMerger merger = new CollageMerger();
        merger.mPatternView = new ICPatternView(activity);
        merger.mPatternView.setColor(Color.GREEN);
        merger.mManager = new CollageEditingManager(activity.getApplicationContext(), new Handler(Looper.getMainLooper()));
        merger.mManager.setImageViews(new ArrayList<>());
        merger.mStickerLayout = new MultipleStickerLayout(activity);
        merger.mTagView = new TagView(activity);
        merger.mFrameView = new FrameView(activity);
        merger.generateBitmap();
        Bitmap collage = merger.getBitmap();

        File[] savedFile = new File[1];
        new PhotoAsyncSaver(activity, (uri, file) -> savedFile[0] = file).execute(collage);
        // the write runs on AsyncTask's background thread, the callback on the main looper
        for (int i = 0; i < 1000 && savedFile[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(savedFile[0].getName().endsWith(".jpg"));
    }
}
