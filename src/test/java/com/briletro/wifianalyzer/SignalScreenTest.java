/*
 * Robolectric tests for the signal and speed buttons on the main screen, and for the nearby
 * networks fragment that WifiSensorActivity hosts. Scan results are fed in through the shadow
 * WifiManager and a SCAN_RESULTS_AVAILABLE_ACTION broadcast. They are then read back from the
 * fragment's list adapter and its arraylist. The tests cover row order and text, channel labels,
 * the picker a tap opens, when the fragment's periodic scan runs, and frequencyToChannel.
 */
package com.briletro.wifianalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The signal and speed buttons, and the signal screen's nearby networks. */
@RunWith(RobolectricTestRunner.class)
public class SignalScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void signalAndSpeedButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.signalbtn).performClick();
        assertEquals(WifiSensorActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.speedbtn).performClick();
        assertEquals(speedTest.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static ScanResult network(String ssid, String bssid, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        // Every network gets the same WPA2 capability string.
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanResultsBecomeRowsAndATapOpensThePicker() throws Exception {
        // Starting with Wi-Fi off, the screen is expected to show the disabled toast and switch
        // Wi-Fi back on.
        wifi.setWifiEnabled(false);
        WifiSensorActivity screen = Robolectric.buildActivity(WifiSensorActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.wifidisabledsensor)));
        assertTrue(wifi.isWifiEnabled());
        Host.run(300);

        shadowOf(wifi).setScanResults(Arrays.asList(
                network("Cafe", "00:11:22:33:44:55", 2437, -50),
                network("Office", "66:77:88:99:aa:bb", 5180, -80)));
        // The broadcast makes the fragment read the results set just above.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Host.run(100);

        ListView list = screen.findViewById(R.id.list23);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The -80 dBm network is expected first, ahead of the -50 dBm one.
        assertEquals("SSID: Office", text(first, R.id.ssid));
        // Channels follow the band formulas: (5180 − 5000) / 5 = 36 at 5 GHz, and (2437 − 2407) /
        // 5 = 6 at 2.4 GHz.
        assertEquals("Channel: 36 - 5.0GHz", text(first, R.id.chan));
        assertEquals("Frequency: 5180MHz", text(first, R.id.frecu));
        assertEquals("-80dBm", text(first, R.id.tvprogresbar));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("SSID: Cafe", text(second, R.id.ssid));
        assertEquals("Channel: 6 - 2.4GHz", text(second, R.id.chan));
        assertTrue(text(second, R.id.bssid).contains("00:11:22:33:44:55"));
        assertTrue(text(second, R.id.capabilities).contains("WPA2"));
        assertTrue(text(second, R.id.tvsignallevel).startsWith("Signal level: "));

        list.performItemClick(first, 0, 0);
        // A tap starts the system Wi-Fi picker, matched by its action string.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void aNewViewScansAloneAndAViewThatIsGoneScansNoMore() throws Exception {
        List<ScanResult> two = Arrays.asList(network("Cafe", "00:11:22:33:44:55", 2437, -50),
                network("Office", "66:77:88:99:aa:bb", 5180, -80));
        shadowOf(wifi).setScanResults(two);
        WifiSensorActivity screen = Robolectric.buildActivity(WifiSensorActivity.class).setup().get();
        Host.run(300);
        FragmentManager fragments = screen.getSupportFragmentManager();
        WifiNetworksActivity networks = (WifiNetworksActivity) fragments.findFragmentById(R.id.sensor_layout);
        // arraylist is the fragment's backing data, read directly rather than through the view.
        assertEquals(2, networks.arraylist.size());

        // The new view's first scan task clears the old rows, and its list hears of it.
        shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
        // Detaching and attaching rebuilds the view on the same fragment instance, so arraylist
        // carries over between views.
        fragments.beginTransaction().detach(networks).commitNow();
        fragments.beginTransaction().attach(networks).commitNow();
        Host.run(300);
        ListView list = screen.findViewById(R.id.list23);
        assertEquals(0, list.getCount());

        shadowOf(wifi).setScanResults(two);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Host.run(100);
        assertEquals(2, list.getCount());

        // Once the view is gone, its 10 s scan task no longer clears the rows.
        fragments.beginTransaction().detach(networks).commitNow();
        // Waits in real time past one 10 s period, so the gone view's task would have run by now
        // if it were still scheduled.
        Host.run(10_500);
        assertEquals(2, networks.arraylist.size());
    }

    @Test
    public void frequencyToChannelKnowsBothBandsAndNamesTheRestUnknown() {
        WifiSensorActivity screen = Robolectric.buildActivity(WifiSensorActivity.class).setup().get();
        WifiNetworksActivity networks = (WifiNetworksActivity)
                screen.getSupportFragmentManager().findFragmentById(R.id.sensor_layout);
        // (2412 − 2407) / 5 gives channel 1, and (5825 − 5000) / 5 gives 165. 2400 lies below
        // channel 1 and gets the no-channel text.
        assertEquals("1 - 2.4GHz", networks.frequencyToChannel("2412"));
        assertEquals("165 - 5.0GHz", networks.frequencyToChannel("5825"));
        assertEquals(app.getString(R.string.nochannel), networks.frequencyToChannel("2400"));
    }
}
