/*
 * Robolectric tests for the optimize screen that MainActivity shows at start. Tests set up shadow
 * connectivity, Wi-Fi, activity manager or HTTP state before building the activity. They check the
 * network label, the no-connection notice, the live speed and quality readouts, the Wi-Fi and
 * hotspot buttons, closing background apps, and how the state field is set from a served status.
 */
package com.briletro.wifianalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptimizeFragTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void resetBandwidth() {
        // ConnectionClassManager is a process-wide singleton, so without this reset one test's
        // samples would carry into the next.
        ConnectionClassManager.getInstance().reset();
    }

    @Test
    public void startShowsOptimizeScreenWithMobileNetworkType() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(shown instanceof OptimizeFrag);
        assertEquals("4G", Host.text(main, R.id.tvNetType));
    }

    @Test
    public void wifiNetworkShowsSsid() {
        // Wi-Fi is set both as the active network and as the network for TYPE_WIFI, so either
        // lookup reports a connected Wi-Fi network.
        NetworkInfo onWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(onWifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, onWifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.text(main, R.id.tvNetType).contains("HomeNet"));
    }

    @Test
    public void noConnectionShowsNoticeWhoseOkFinishes() {
        // A null active network is the no-connection case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog notice = Host.dialog();
        assertEquals(app.getString(R.string.mesNet), Host.message(notice));
        // Not cancelable means back and outside touches leave the notice up, so OK is the only way
        // out.
        assertFalse(shadowOf(notice).isCancelable());
        Host.click(notice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveSpeedAndQualityFollowTheBandwidthWhileResumed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Host.run(300);
        // Right after the reset the manager holds no samples, so the quality is Unknown.
        assertEquals("Quality: Unknown", Host.text(main, R.id.tvNetState));

        // The sampler hands bandwidth to the manager from its own thread: 100 kB a second.
        Throwable[] failure = new Throwable[1];
        // Ten samples of 100 000 bytes over 1000 ms are added from another thread. Any failure is
        // stored and asserted afterwards, because an exception on that thread would not fail the
        // test by itself.
        Thread sampler = new Thread(() -> {
            try {
                for (int i = 0; i < 10; i++) {
                    ConnectionClassManager.getInstance().addBandwidth(100_000, 1000);
                }
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        sampler.start();
        sampler.join();
        assertNull(failure[0]);
        // Gives the screen's periodic updates 800 ms in real time to write the new values.
        Host.run(800);
        assertEquals("Quality: Good", Host.text(main, R.id.tvNetState));
        // 100 000 bytes in 1000 ms is 100 000 × 8 / 1000 = 800 kilobits per second.
        assertEquals("800.00Kb/s", Host.text(main, R.id.tvDownSpeed));
        double up = Double.parseDouble(Host.text(main, R.id.tvUpSpeed).replace("Kb/s", ""));
        assertTrue(up > 133 && up <= 200);

        // Paused, the screen no longer hears quality changes.
        controller.pause();
        // After the pause the samples rise to 1 000 000 × 8 / 1000 = 8000 Kb/s, yet the text must
        // stay at Good, which shows the screen stopped listening.
        ConnectionClassManager.getInstance().reset();
        for (int i = 0; i < 10; i++) {
            ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1000);
        }
        Host.run(800);
        assertEquals("Quality: Good", Host.text(main, R.id.tvNetState));
    }

    @Test
    public void leavingTheScreenStopsItsSpeedTicks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView quality = main.findViewById(R.id.tvNetState);
        main.findViewById(R.id.improvebtn).performClick();
        Host.run(300);
        // The label is blanked after the screen is left, so any tick still running would write the
        // quality text back.
        quality.setText("");
        Host.run(800);
        assertEquals("", quality.getText().toString());
    }

    @Test
    public void wifiButtonTogglesWifiBothWays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(wifi.isWifiEnabled());

        main.findViewById(R.id.vpnbtn).performClick();
        assertFalse(wifi.isWifiEnabled());
        // Alpha 0.5 marks a button as off and 1 marks it as on.
        assertEquals(0.5f, main.findViewById(R.id.vpnbtn).getAlpha(), 0f);
        assertEquals(app.getString(R.string.wifiDisabled), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.vpnbtn).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1f, main.findViewById(R.id.vpnbtn).getAlpha(), 0f);
        // Turning Wi-Fi on also dims the hotspot button.
        assertEquals(0.5f, main.findViewById(R.id.hotspotbtn).getAlpha(), 0f);
        assertEquals(app.getString(R.string.wifiEnabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotspotButtonTurnsWifiOffAndHotspotOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.hotspotbtn).performClick();
        // The hotspot button also switches Wi-Fi off and dims the Wi-Fi button.
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0.5f, main.findViewById(R.id.vpnbtn).getAlpha(), 0f);
        assertEquals(1f, main.findViewById(R.id.hotspotbtn).getAlpha(), 0f);
        assertEquals(app.getString(R.string.hotspotEnabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAppsSparesOwnAndSystemProcesses() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.game"),
                process("com.android.systemui"),
                process(app.getPackageName())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnappsproces).performClick();
        // The shadow keeps only the last package passed to killBackgroundProcesses, and the game
        // comes first in the list, so this also shows the two later processes were not passed.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void statusIsSetOnlyByAServedStatus() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/ok", "{\"data\":[{\"status\":1}]}");
        serve(server, "/garbage", "<html>busy</html>");
        server.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            OptimizeFrag frag = (OptimizeFrag) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            Host.run(500);
            assertEquals(0, state(frag)); // the stand-in host names have no server in tests

            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A body that is not JSON must leave state at 0 rather than break the screen.
            frag.urlAppnextfinal = base + "/garbage";
            // reqClas is an inner class, so it is built on this fragment and writes this
            // fragment's state.
            frag.new reqClas().execute();
            Host.run(500);
            assertEquals(0, state(frag));

            frag.urlAppnextfinal = base + "/ok";
            frag.new reqClas().execute();
            Host.run(500);
            assertEquals(1, state(frag));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Answers every request under the path with status 200. The length is the UTF-8 byte count,
     * not the character count.
     */
    static void serve(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /**
     * Reads the private field state by reflection. This throws if the field is renamed or its type
     * cannot be read as an int.
     */
    static int state(Object fragment) throws Exception {
        Field state = fragment.getClass().getDeclaredField("state");
        state.setAccessible(true);
        return state.getInt(fragment);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        // Builds a process with pid 1 whose only package is its own name, which is what the
        // background-kill assertion compares.
        return new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name});
    }
}
