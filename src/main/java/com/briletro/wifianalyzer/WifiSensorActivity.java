/*
 * Hosts the nearby networks fragment in sensor_layout and adds it only on a fresh start, because
 * after recreation the fragment manager restores the fragment it already had.
 */
package com.briletro.wifianalyzer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Signal screen: shows the nearby networks with their signal levels.
 */
public class WifiSensorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_sensor);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sensor_layout, WifiNetworksActivity.newInstance())
                    .commit();
        }
    }
}
