/*
 * Robolectric tests for the data-usage screen that the main screen's improve button opens. Each
 * test installs the packages it needs in the shadow package manager and opens the screen through
 * openDataUsage. It then reads rows straight from the list adapter and text from views. The tests
 * pin the row cap and order, the gain text, the empty case, the enhance progress steps, and what
 * recreating the activity during enhance does.
 */
package com.briletro.wifianalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The data-usage screen that the improve button opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoUseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity openDataUsage(String... installed) throws Exception {
        for (String name : installed) {
            // Each name becomes a bare package with no other fields, installed before the screen
            // is opened.
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.improvebtn).performClick();
        // Runs the main looper in real time for 300 ms so the fragment transaction and any posted
        // work finish before the fragment is checked.
        Host.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof infoUse);
        return main;
    }

    private static String row(ListView list, int position, int id) {
        // Passing no view to reuse gives a fresh row each time, so the result does not depend on
        // what the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        TextView view = row.findViewById(id);
        // A row without a usage figure hides that view, so it reads as null here.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void listsAtMostSixInstalledHeavyAppsWithTheirGain() throws Exception {
        // Eight packages are installed, yet six rows are expected, so the list is capped.
        MainActivity main = openDataUsage("com.whatsapp", "com.spotify.music", "com.tinder",
                "com.amazon.mShop.android.shopping", "com.google.android.youtube",
                "com.facebook.katana", "com.snapchat.android", "org.example.other");
        ListView list = main.findViewById(R.id.lst);
        ListAdapter adapter = list.getAdapter();
        assertEquals(6, adapter.getCount());
        assertEquals("Spotify Music", row(list, 0, R.id.tvAppName));
        // The pattern needs a digit before the dot, which #.00 prints only for values of 1 or
        // more.
        assertTrue(row(list, 0, R.id.tvAppUse).matches("\\d+\\.\\d\\d MB"));
        assertEquals("Snapchat", row(list, 5, R.id.tvAppName));
        // about 190 MB in all: the highest gain band, 25 to 40 %
        String gain = Host.text(main, R.id.tvNetIncrease);
        assertTrue(gain, gain.matches(app.getString(R.string.netincrease) + " (2[5-9]|3\\d|40)\\.\\d\\d%"));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void noInstalledHeavyAppShowsTheResultAlone() throws Exception {
        MainActivity main = openDataUsage();
        ListView list = main.findViewById(R.id.lst);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.enhanceresult), row(list, 0, R.id.tvAppName));
        assertEquals(null, row(list, 0, R.id.tvAppUse));
        assertEquals(app.getString(R.string.enhanceresult), Host.text(main, R.id.tvNetIncrease));
    }

    @Test
    public void enhanceRunsItsStepsThenShowsTheResult() throws Exception {
        MainActivity main = openDataUsage("com.whatsapp");
        main.findViewById(R.id.enhancebtn).performClick();
        // runProgress fails unless the dialog reaches 100, so this also checks that every step
        // ran.
        assertTrue(Host.runProgress().contains(app.getString(R.string.proce4message)));
        assertEquals(app.getString(R.string.messlastdial), Host.message(Host.dialog()));
        assertEquals(View.GONE, main.findViewById(R.id.lst).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivhandOk).getVisibility());
        assertEquals(app.getString(R.string.enhanceresult), Host.text(main, R.id.tvNetIncrease));
        assertFalse(main.findViewById(R.id.enhancebtn).isEnabled());
    }

    @Test
    public void rotatingDuringEnhanceEndsItsProgress() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.improvebtn).performClick();
        Host.run(300);
        controller.get().findViewById(R.id.enhancebtn).performClick();
        assertTrue(Host.progressStopsWhenRecreated(controller));
        // Unlike after a finished run, the enhance button on the recreated activity is enabled
        // again.
        assertTrue(controller.get().findViewById(R.id.enhancebtn).isEnabled());
    }
}
