package com.briletro.wifianalyzer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Downloads the test file while the bandwidth is sampled, then shows the download speed and the
 * connection quality.
 */
public class speedTest extends AppCompatActivity {

    private static final String TAG = "ConnectionClass-Sample";
    private String downloadUrl = "http://files.example/ficheroApp/WifiAnalyzerPro/ic_launcher.png";
    private TextView tvTestSpeed, tvTestQuality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        tvTestSpeed = (TextView) findViewById(R.id.tvTestSpeed);
        tvTestQuality = (TextView) findViewById(R.id.tvTestQuality);
        new SpeedTask().execute(downloadUrl);
    }

    private class SpeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            DeviceBandwidthSampler.getInstance().startSampling();
        }

        @Override
        protected Void doInBackground(String... url) {
            try {
                URLConnection connection = new URL(url[0]).openConnection();
                connection.setUseCaches(false);
                InputStream input = connection.getInputStream();
                try {
                    byte[] buffer = new byte[1024];
                    while (input.read(buffer) != -1) {
                    }
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error while downloading the test file.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            DeviceBandwidthSampler.getInstance().stopSampling();
            ConnectionClassManager manager = ConnectionClassManager.getInstance();
            tvTestSpeed.setText(new DecimalFormat("0.00").format(manager.getDownloadKBitsPerSecond()) + "Kb/s");
            int quality;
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
