package com.briletro.wifianalyzer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Drives the host's main looper in real time, so that the app's timers and background tasks
 * reach the screen, and reads what the screen shows.
 */
final class Host {

    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the progress dialog that is showing run all its steps; returns the messages it showed. */
    static Set<String> runProgress() throws InterruptedException {
        ProgressDialog progress = (ProgressDialog) dialog();
        Set<String> messages = new LinkedHashSet<>();
        while (progress.isShowing()) {
            run(20);
            messages.add(message(progress));
        }
        if (progress.getProgress() != 100) {
            throw new AssertionError("progress stopped at " + progress.getProgress());
        }
        return messages;
    }

    /**
     * Recreates the activity, as a rotation does, while a progress dialog shows; true when the
     * dialog's steps stop and it closes.
     */
    static boolean progressStopsWhenRecreated(ActivityController<?> controller) throws InterruptedException {
        ProgressDialog progress = (ProgressDialog) dialog();
        controller.recreate();
        run(100);
        int step = progress.getProgress();
        run(1500);
        return step == progress.getProgress() && !progress.isShowing();
    }

    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
