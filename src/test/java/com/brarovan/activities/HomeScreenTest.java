package com.brarovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.AppConfigs;
import com.brarovan.services.AppUpdationServices;
import com.ixvivio.brarovan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshConfigs() {
        AppConfigs.areConfigsLoaded = false;
        AppConfigs.updateAvailable = false;
        AppConfigs.updateText = null;
    }

    private ClassicActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ClassicActivity activity = (ClassicActivity) Robolectric.buildActivity(ClassicActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void appStartsOnTheMainPageAndListsLayoutSections() {
        ClassicActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        for (int id : new int[]{R.id.icon_layout, R.id.icon_gallery, R.id.learn_how_to_use, R.id.contact_us}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        activity.findViewById(R.id.icon_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        ListView list = activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView header = adapter.getView(i, null, list).findViewById(R.id.textview);
            if (header != null) {
                headers.add(header.getText().toString());
            }
        }
        assertTrue(headers.toString(), headers.contains("NEW  PHOTO  LAYOUTS"));
        for (int count = 1; count <= 9; count++) {
            assertTrue(headers.toString(), headers.contains(count + "  PHOTO  LAYOUTS"));
        }
    }

    private void publishAndCheck(int latestVersionCode) {
        context.getSharedPreferences("parse_local_store", Context.MODE_PRIVATE).edit()
                .putInt("latest_version_code", latestVersionCode)
                .putString("update_text", "Version 3.1 brings new frames")
                .commit();
        // The tutorial offer was shown on an earlier run, so the info box is free for updates.
        AppConfigs.tutorialBoxShown = true;
        AppConfigs.storeConfigs(context);
        Robolectric.buildIntentService(AppUpdationServices.class, new Intent(context, AppUpdationServices.class))
                .create().handleIntent();
        AppConfigs.areConfigsLoaded = false;
    }

    @Test
    public void newerPublishedVersionShowsTheUpdateOnTheMainPage() {
        publishAndCheck(31);
        ClassicActivity activity = launch();
        View info = activity.findViewById(R.id.mainscreen_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Version 3.1 brings new frames", ((TextView) info.findViewById(R.id.action_textbox)).getText().toString());
        assertEquals("Update Now", ((TextView) info.findViewById(R.id.action_button)).getText().toString());
    }

    @Test
    public void sameVersionLeavesTheUpdateOff() {
        publishAndCheck(30);
        ClassicActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.mainscreen_info).getVisibility());
    }
}
