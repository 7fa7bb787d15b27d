/*
 * Shows nearby Wi-Fi access points in a list that refreshes every ten seconds while the fragment's
 * view exists. onCreateView inflates the list, binds a SimpleAdapter to the shared arraylist,
 * registers mWifiScanReceiver for scan-result broadcasts and starts a Timer whose task clears the
 * list and requests a new scan on the main thread. When results arrive, the receiver turns each
 * ScanResult into a row map and appends it to arraylist, using frequencyToChannel for the channel
 * text. onDestroyView unregisters the receiver and cancels the timer, so it must pair with the
 * registration and scheduling done in onCreateView.
 */
package com.briletro.wifianalyzer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiNetworksActivity extends Fragment {

    ListView lv;
    View v;
    ListView list;
    /**
     * Countdown index into results during onReceive: it is set to the result count, then walked
     * down to -1.
     */
    int size = 0;
    WifiManager wifiManager;
    /**
     * Backing rows for adapter, which holds this same list, so clearing or adding here and then
     * calling notifyDataSetChanged redraws the ListView. As a field, it outlives a destroyed view.
     */
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
    /**
     * Latest scan results, replaced on every scan broadcast.
     */
    List<ScanResult> results;
    /**
     * Row map keys; each is bound by its position in the adapter's key array to a view id in
     * listnetwork.
     */
    private static final String SSID_KEY = "SSID";
    private static final String BSSID_KEY = "BSSID";
    private static final String capabilities_KEY = "capabilities";
    private static final String level_KEY = "level";
    private static final String level_SIGNAL = "levelSignal";
    private static final String channel_KEY = "channel";
    private static final String frequency_KEY = "frequency";
    SimpleAdapter adapter;
    Timer timer;

    public WifiNetworksActivity() {
        // Required empty public constructor
    }

    public static WifiNetworksActivity newInstance() {
        WifiNetworksActivity fragment = new WifiNetworksActivity();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedinstance) {

        v = inflater.inflate(R.layout.activity_wifi_networks, container, false);
        lv = v.findViewById(R.id.list23);
        // The WifiManager comes from the view's context and is reused by the timer task and the
        // receiver.
        wifiManager = (WifiManager) v.getContext().getSystemService(Context.WIFI_SERVICE);

        // If Wi-Fi is off, the user is told and the manager is asked to switch it on before
        // scanning starts.
        if (!wifiManager.isWifiEnabled())
        {
            Toast.makeText(v.getContext().getApplicationContext(), getResources().getString(R.string.wifidisabledsensor), Toast.LENGTH_LONG).show();
            wifiManager.setWifiEnabled(true);
        }

        // Keys and view ids pair by index: SSID_KEY fills R.id.ssid, level_KEY fills
        // R.id.tvprogresbar and level_SIGNAL fills R.id.tvsignallevel.
        adapter = new SimpleAdapter(v.getContext(), arraylist, R.layout.listnetwork,
                new String[]{SSID_KEY, BSSID_KEY,capabilities_KEY,channel_KEY,frequency_KEY,level_KEY,level_SIGNAL}, new int[]{R.id.ssid,R.id.bssid,R.id.capabilities,R.id.chan,R.id.frecu,R.id.tvprogresbar,R.id.tvsignallevel});
        lv.setAdapter(adapter);
        lv.setScrollContainer(false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row opens the system network picker via its intent action; the clicked
                // position is not used.
                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
            }
        });


        // Registered on the view's context, the same context onDestroyView later unregisters from.
        v.getContext().registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Toast.makeText(getContext(), getResources().getString(R.string.scannet), Toast.LENGTH_SHORT).show();

        // Created on the main thread here, so runnables posted from the Timer's background thread
        // run on the main thread, where touching the adapter is allowed.
        final Handler handler = new Handler();
        timer = new Timer();

        // Rescan every 10 seconds on the main thread until the view is destroyed; results arrive
        // via mWifiScanReceiver
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Old rows are cleared before each scan request, so the list shows
                            // only what the next broadcast appends.
                            arraylist.clear();
                            adapter.notifyDataSetChanged();
                            wifiManager.startScan();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // A delay of 0 makes the first scan start at once, then every 10000 ms.
        timer.schedule(doAsynchronousTask, 0, 10000);
        return v;
    }

    /**
     * Scanning and its results belong to the view: a new view registers and schedules them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        v.getContext().unregisterReceiver(mWifiScanReceiver);
        // A cancelled Timer cannot be scheduled again, which is why onCreateView builds a new one
        // each time.
        timer.cancel();
    }
    public final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                // Reads the results the broadcast announced; rows are built from these.
                results = wifiManager.getScanResults();

                size = results.size();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);

                // An exception while building rows stops the loop for this scan; rows already
                // added stay in the list.
                try {
                    // Walks results from the last index down to 0, so rows appear in reverse
                    // order: with 3 results, indexes 2, 1, then 0 are added.
                    size = size - 1;
                    while (size >= 0) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put(SSID_KEY,  getString(R.string.ssidtit)+" "+ results.get(size).SSID);
                        item.put(BSSID_KEY, getString(R.string.bssidtit)+" "+ results.get(size).BSSID);
                        item.put(capabilities_KEY, getString(R.string.capabitit)+ " "+ results.get(size).capabilities);
                        // The frequency becomes a string to match frequencyToChannel's cases, so
                        // 5180 yields "36 - 5.0GHz".
                        item.put(channel_KEY, getString(R.string.channeltit)+ " "+frequencyToChannel(String.valueOf(results.get(size).frequency)));
                        item.put(frequency_KEY, getString(R.string.freqtit)+ " "+ String.valueOf(results.get(size).frequency)+ "MHz" );
                        // Raw strength in dBm, so a level of -60 shows as "-60dBm".
                        item.put(level_KEY, String.valueOf(results.get(size).level) + "dBm");
                        // calculateSignalLevel with 5 levels buckets the RSSI into a value from 0
                        // to 4.
                        item.put(level_SIGNAL, getString(R.string.signaltit)+ " "+String.valueOf(WifiManager.calculateSignalLevel(results.get(size).level, 5)));
                        arraylist.add(item);
                        size--;
                        // Notifying after each added row lets the list grow while the loop runs.
                        adapter.notifyDataSetChanged();
                        lv.setScrollContainer(true);
                    }
                } catch (Exception e) {

                }

            }
        }
    };

    /**
     * Maps a frequency in MHz, given as a decimal string, to a label of channel number and band by
     * exact match only; for example "2437" gives "6 - 2.4GHz".
     */
    String frequencyToChannel(String frequ) {
        String channel;

        switch (frequ) {
            case "2412": channel = "1 - 2.4GHz";break;
            case "2417": channel = "2 - 2.4GHz";break;
            case "2422": channel = "3 - 2.4GHz";break;
            case "2427": channel = "4 - 2.4GHz";break;
            case "2432": channel = "5 - 2.4GHz";break;
            case "2437": channel = "6 - 2.4GHz";break;
            case "2442": channel = "7 - 2.4GHz";break;
            case "2447": channel = "8 - 2.4GHz";break;
            case "2452": channel = "9 - 2.4GHz";break;
            case "2457": channel = "10 - 2.4GHz";break;
            case "2462": channel ="11 - 2.4GHz";break;
            case "2467": channel = "12 - 2.4GHz"; break;
            case "2472": channel = "13 - 2.4GHz"; break;
            case "2484": channel = "14 - 2.4GHz"; break;
            case "5035": channel = "7 - 5.0GHz";  break;
            case "5040": channel = "8 - 5.0GHz";  break;
            case "5045": channel = "9 - 5.0GHz";  break;
            case "5055": channel = "11 - 5.0GHz";  break;
            case "5060": channel = "12 - 5.0GHz"; break;
            case "5080": channel = "16 - 5.0GHz"; break;
            case "5170": channel = "34 - 5.0GHz"; break;
            case "5180": channel = "36 - 5.0GHz"; break;
            case "5190": channel = "38 - 5.0GHz"; break;
            case "5200": channel = "40 - 5.0GHz"; break;
            case "5210": channel = "42 - 5.0GHz"; break;
            case "5220": channel = "44 - 5.0GHz"; break;
            case "5230": channel = "46 - 5.0GHz"; break;
            case "5240": channel = "48 - 5.0GHz"; break;
            case "5260": channel = "52 - 5.0GHz"; break;
            case "5280": channel =  "56 - 5.0GHz"; break;
            case "5300": channel =  "60 - 5.0GHz"; break;
            case "5320": channel =  "64 - 5.0GHz"; break;
            case "5500": channel =  "100 - 5.0GHz"; break;
            case "5520": channel =  "104 - 5.0GHz"; break;
            case "5540": channel =  "108 - 5.0GHz"; break;
            case "5560": channel =  "112 - 5.0GHz"; break;
            case "5580": channel =  "116 - 5.0GHz"; break;
            case "5600": channel =  "120 - 5.0GHz"; break;
            case "5620": channel =  "124 - 5.0GHz"; break;
            case "5640": channel =  "128 - 5.0GHz"; break;
            case "5660": channel =  "132 - 5.0GHz"; break;
            case "5680": channel =  "136 - 5.0GHz"; break;
            case "5700": channel =  "140 - 5.0GHz"; break;
            case "5720": channel =  "144 - 5.0GHz"; break;
            case "5745":  channel = "149 - 5.0GHz"; break;
            case "5765":  channel =  "153 - 5.0GHz"; break;
            case "5785":  channel =   "157 - 5.0GHz"; break;
            case "5805":  channel =   "161 - 5.0GHz"; break;
            case "5825":  channel = "165 - 5.0GHz"; break;
            case "4915":  channel = "183 - 5.0GHz"; break;
            case "4920":  channel = "184 - 5.0GHz"; break;
            case "4925":  channel = "185 - 5.0GHz"; break;
            case "4935":  channel = "187 - 5.0GHz"; break;
            case "4940":  channel = "188 - 5.0GHz"; break;
            case "4945":  channel = "189 - 5.0GHz"; break;
            case "4960":  channel = "192 - 5.0GHz"; break;
            case "4980": channel = "196 - 5.0GHz"; break;
            // Any frequency not listed, including unlisted bands, falls back to the localized
            // no-channel text.
            default:  channel = getString(R.string.nochannel);
        }

        return channel;

    }
}
