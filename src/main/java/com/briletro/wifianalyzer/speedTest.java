/*
 * Measures download speed once, when the screen is created. SpeedTask starts bandwidth sampling on
 * the main thread, downloads the URL held by OptimizeFrag on a background thread, then stops
 * sampling back on the main thread. It then writes the rate and quality class from
 * ConnectionClassManager to the two views. The views are looked up before the task starts because
 * onPostExecute writes to them.
 */
package com.briletro.wifianalyzer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.text.DecimalFormat;

/**
 * Downloads the test file while the bandwidth is sampled, then shows the download speed and the
 * connection quality.
 */
public class speedTest extends AppCompatActivity {

    private TextView tvTestSpeed, tvTestQuality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        tvTestSpeed = findViewById(R.id.tvTestSpeed);
        tvTestQuality = findViewById(R.id.tvTestQuality);
        new SpeedTask().execute(OptimizeFrag.downloadUrl);
    }

    private class SpeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            DeviceBandwidthSampler.getInstance().startSampling();
        }

        @Override
        protected Void doInBackground(String... url) {
            // The result of download is not used, since only the traffic it causes while sampling
            // runs affects what is shown.
            OptimizeFrag.DownloadImage.download(url[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            DeviceBandwidthSampler.getInstance().stopSampling();
            ConnectionClassManager manager = ConnectionClassManager.getInstance();
            // Two fixed decimals: a rate of 800 shows as 800.00Kb/s.
            tvTestSpeed.setText(new DecimalFormat("0.00").format(manager.getDownloadKBitsPerSecond()) + "Kb/s");
            int quality;
            // Any quality value not listed below falls to the unknown text.
            switch (manager.getCurrentBandwidthQuality()) {
                case POOR:
                    quality = R.string.netqualitypoor;
                    break;
                case MODERATE:
                    quality = R.string.netqualitymoderate;
                    break;
                case GOOD:
                    quality = R.string.netqualitygood;
                    break;
                case EXCELLENT:
                    quality = R.string.netqualityexcellent;
                    break;
                default:
                    quality = R.string.netqualityunknown;
                    break;
            }
            tvTestQuality.setText(getString(R.string.statenet) + " " + getString(quality));
        }
    }
}
