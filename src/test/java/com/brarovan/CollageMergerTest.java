/*
 * Builds the editor's layer stack by hand, loads a two-photo collage through
 * CollageEditingManager, and checks the bitmap that CollageMerger produces from those layers. The
 * photos are written as solid-colour PNG files, and the collage passes through its bundle form
 * before use. Loading finishes on background threads, so the test polls the main looper between
 * stages: first the initial load, then the load after the enhance state. The assertions sample
 * each cell's centre in the merged bitmap for its photo's colour, and a point near the left edge
 * for the white pattern.
 */
package com.brarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarovan.collage.CollageRect;
import com.brarovan.managers.CollageEditingManager;
import com.brarovan.managers.DisplayManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.brarovan.stickers.MultipleStickerLayout;
import com.brarovan.views.FrameView;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.editorhandlingviews.ICPatternView;
import com.brarovan.views.editorhandlingviews.TagView;
import com.brarovan.views.maincollageimageview.ReorderHandlerLayout;
import com.ixvivio.Utils.CoordinateMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Native graphics make Bitmap drawing, compression and getPixel real, which every colour assertion
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageMergerTest {

    @Test
    public void cellsOfTheMergedCollageHoldTheirPhotosColours() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance itself is discarded; DisplayManager's static sizes are read after this
        // point, so this line must come first.
        new DisplayManager(activity);

        // editor_container's layers, bottom to top
        RelativeLayout editorContainer = new RelativeLayout(activity);
        // The container is sized to the photo box so that layers filling it match the box exactly.
        activity.setContentView(editorContainer, new ViewGroup.LayoutParams(DisplayManager.getPhotoBoxWidth(), DisplayManager.getPhotoBoxHeight()));
        ICPatternView patternView = new ICPatternView(activity);
        ReorderHandlerLayout imageContainer = new ReorderHandlerLayout(activity);
        MultipleStickerLayout stickerLayout = new MultipleStickerLayout(activity);
        TagView tagView = new TagView(activity);
        FrameView frameView = new FrameView(activity);
        // Each layer fills the container, and RelativeLayout draws later children on top, so the
        // array order is the stacking order.
        for (View layer : new View[]{patternView, imageContainer, stickerLayout, tagView, frameView}) {
            editorContainer.addView(layer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // layout 2: a red photo on the left, a blue one on the right, both larger than their cells
        int[] colours = {Color.RED, Color.BLUE};
        CollageObject collage = new CollageObject(2);
        for (int i = 0; i < 2; i++) {
            File file = new File(activity.getCacheDir(), "photo" + i + ".png");
            // eraseColor fills every pixel, so any point of the decoded photo, however it is
            // cropped or scaled, has that colour.
            Bitmap photo = Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the colour survives the file round trip unchanged.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // positionInCollage ties the red photo to cell 0 and the blue one to cell 1, the same
            // index the final loop uses for colours.
            PhotoObject photoObject = new PhotoObject(file.getPath(), 0, 0);
            photoObject.positionInCollage = i;
            collage.addPhotoObject(photoObject);
        }
        // The collage is rebuilt from its own bundle, so the rest of the test works on the form
        // read back from a bundle.
        collage = new CollageObject(collage.getBundle());

        // as BaseCollageEditingActivity.createCollageImageViews and onActivityCreatedForFirstTime
        ArrayList<ICImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < collage.mCollage.getNumber(); i++) {
            // Each view's positionInCollage is matched with the photo of the same index.
            ICImageView iv = new ICImageView(activity.getApplicationContext());
            iv.positionInCollage = i;
            imageContainer.addView(iv, new RelativeLayout.LayoutParams(0, 0));
            imageViews.add(iv);
        }
        CollageEditingManager manager = new CollageEditingManager(activity.getApplicationContext(), new Handler(Looper.getMainLooper()));
        manager.setImageViews(imageViews);
        manager.setCollageObject(collage);
        for (ICImageView iv : imageViews) {
            // the cell rect with the default spacing, as createCollageImageViews computes it
            iv.setSpacing(ICImageView.DEFAULT_SPACING);
        }
        // Runs what the setters posted to the main looper before onActivityCreated starts loading.
        shadowOf(Looper.getMainLooper()).idle();
        manager.onActivityCreated(null);
        // Waits for every cell to have its image and be unlocked before the state is changed.
        idleUntil(() -> imageViews.stream().allMatch(iv -> iv.isImageLoaded() && !iv.isLocked()));

        // Next: the enhance state; cells that need more pixels come back through
        // TransformationStepFinaliser
        manager.setICImageViewState(ICImageView.STATE_ENHANCE_MODE);
        // After the state change only loading is awaited.
        idleUntil(() -> imageViews.stream().allMatch(ICImageView::isImageLoaded));

        // The merger gets the same layer views, collage and manager that were used above, set
        // straight into its fields before generateBitmap.
        CollageMerger merger = new CollageMerger();
        merger.mFrameView = frameView;
        merger.mTagView = tagView;
        merger.mCollageObject = collage;
        merger.mManager = manager;
        merger.mPatternView = patternView;
        merger.mStickerLayout = stickerLayout;
        merger.generateBitmap();
        Bitmap merged = merger.getBitmap();

        // The merged bitmap must be square, getBitmapSize pixels on each side.
        int size = DisplayManager.getBitmapSize();
        assertEquals(size, merged.getWidth());
        assertEquals(size, merged.getHeight());
        CoordinateMatcher matcher = new CoordinateMatcher(size);
        for (int i = 0; i < 2; i++) {
            CollageRect rect = collage.mCollage.getCollageRect(i);
            // getLength turns each rect edge into a pixel coordinate at the merged size, and the
            // mean of two edges is the cell's centre; for example, edges at 0 and 500 give x =
            // 250.
            int x = (matcher.getLength(rect.left) + matcher.getLength(rect.right)) / 2;
            int y = (matcher.getLength(rect.top) + matcher.getLength(rect.bottom)) / 2;
            assertColour(colours[i], merged.getPixel(x, y));
        }
        // the pattern (white by default) shows in the border
        assertColour(Color.WHITE, merged.getPixel(1, size / 2));
    }

    /**
     * Each RGB channel must be within 15 of the expected value, so 0xFFF20000 still counts as red;
     * alpha is never compared.
     */
    private static void assertColour(int expected, int actual) {
        String message = String.format("expected #%08x, got #%08x", expected, actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    /**
     * The loaders run on AsyncTask's background threads and deliver through the main looper.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Allows at most 1000 rounds, about ten seconds of sleeping, for the condition to hold.
        // The sleep gives the background threads time to post their results before the next idle.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the rounds run out with the condition still false, this assertion fails the test.
        assertTrue(done.getAsBoolean());
    }
}
