/*
 * Robolectric tests for the repair and safe Wi-Fi flows on the optimize screen. A click starts a
 * progress dialog, whose steps Host.runProgress plays out. What follows depends on the fragment's
 * state and selectedChoise fields, which the tests set through a served status or by reflection.
 * The tests check the step messages, the confirm dialog's delayed negative button, the thanks
 * dialogs and the pages they open, consent asked only once and then kept, and the progress ending
 * when the activity is recreated.
 */
package com.briletro.wifianalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

/** The repair-network and safe-Wi-Fi buttons: progress dialog, confirm dialog, interstitial. */
@RunWith(RobolectricTestRunner.class)
public class RepairFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void repairWithStateZeroConfirmsThenShowsAdAndThanks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The status request gets no answer here, so state is still 0 when the button is pressed.
        Host.run(300);
        main.findViewById(R.id.btnconsume).performClick();
        Set<String> messages = Host.runProgress();
        assertTrue(messages.containsAll(Arrays.asList(string(R.string.messproc1),
                string(R.string.messproc2), string(R.string.messproc3), string(R.string.messproc4))));

        AlertDialog confirm = (AlertDialog) Host.dialog();
        assertEquals(string(R.string.messageDialFin), Host.message(confirm));
        assertFalse(confirm.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        // Moves the looper clock 20 s forward without real waiting, past the delay after which the
        // negative button becomes enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(confirm.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());

        Host.click(confirm, DialogInterface.BUTTON_POSITIVE);
        Dialog thanks = Host.dialog();
        assertEquals(string(R.string.mesThankNext), Host.message(thanks));
        Host.click(thanks, DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());
    }

    @Test
    public void safeWifiWithServedStatusShowsAdAtOnce() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        OptimizeFragTest.serve(server, "/status.json", "{\"data\":[{\"status\":1}]}");
        server.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            OptimizeFrag frag = (OptimizeFrag) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            // Points the status request at the local server. Running it sets state to 1, after
            // which safe Wi-Fi goes from the progress dialog straight to the thanks dialog with no
            // confirm step.
            frag.urlAppnextfinal = "http://127.0.0.1:" + server.getAddress().getPort() + "/status.json";
            frag.new reqClas().execute();
            Host.run(500);

            main.findViewById(R.id.safewifibtn).performClick();
            Host.runProgress();
            assertEquals(string(R.string.mesThankNext), Host.message(Host.dialog()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void admobPathAsksConsentOnceThenShowsAdAndReviewPrompt() throws Exception {
        // The activity is only created at first, so chooseAdmob can set the choice before start
        // and resume run the consent step.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        chooseAdmob(main);
        controller.start().resume().visible();
        Host.run(300);
        assertEquals(string(R.string.mespolicies), Host.message(Host.dialog()));
        // Shared preferences outlive the activity, so this flag is still set for the second
        // activity built below.
        assertTrue(app.getSharedPreferences(OptimizeFrag.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("dialogShown", false));

        // The market is missing here, a browser is not: the prompt falls back to the web page.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // Registers a browser for https VIEW intents and turns on activity checks, so starting an
        // intent that nothing resolves fails. The store intent must therefore fall back to the web
        // page.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);

        main.findViewById(R.id.btnconsume).performClick();
        Host.runProgress();
        Host.click(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        Dialog review = Host.dialog();
        assertEquals(string(R.string.mesThank), Host.message(review));
        Host.click(review, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https", store.getData().getScheme());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));

        // A second start asks no more.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create();
        chooseAdmob(again.get());
        again.start().resume().visible();
        Host.run(300);
        // The latest dialog is still the mesThank dialog from the first activity, so the second
        // start opened no dialog.
        assertSame(review, Host.dialog());
    }

    @Test
    public void rotatingDuringRepairEndsItsProgress() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btnconsume).performClick();
        assertTrue(Host.progressStopsWhenRecreated(controller));
    }

    @Test
    public void refusingPersonalizedAdsIsKept() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        chooseAdmob(controller.get());
        controller.start().resume().visible();
        Host.run(300);
        Host.click(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
        // The consent dialog's negative button stores NON_PERSONALIZED in the consent library's
        // shared state for this application.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
    }

    private static void chooseAdmob(MainActivity main) throws Exception {
        // Runs MainActivity's pending replace now, because after create alone the fragment is not
        // yet in frame_layout.
        main.getSupportFragmentManager().executePendingTransactions();
        Object frag = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        Field choice = OptimizeFrag.class.getDeclaredField("selectedChoise");
        choice.setAccessible(true);
        // Sets selectedChoise to 1, the value these tests use for the AdMob path, before the
        // fragment resumes.
        choice.setInt(frag, 1);
    }
}
