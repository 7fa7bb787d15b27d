/*
 * Checks under Robolectric that the speed test screen turns bandwidth samples held by the
 * connection class manager into speed and quality text.
 */
package com.briletro.wifianalyzer;

import static org.junit.Assert.assertEquals;

import com.facebook.network.connectionclass.ConnectionClassManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreenTest {

    @Test
    public void showsTheSampledSpeedAndQuality() throws Exception {
        // The manager is a shared singleton, so earlier samples would otherwise shift the average.
        ConnectionClassManager.getInstance().reset();
        for (int i = 0; i < 10; i++) {
            // Each sample is 25,000 bytes in 1000 ms, which is 25,000 × 8 / 1000 = 200 kb/s. Ten
            // identical samples keep the average at exactly 200.
            ConnectionClassManager.getInstance().addBandwidth(25_000, 1000);
        }
        speedTest screen = Robolectric.buildActivity(speedTest.class).setup().get();
        Host.run(500);
        assertEquals("200.00Kb/s", Host.text(screen, R.id.tvTestSpeed));
        // 200 kb/s falls in the library's moderate band.
        assertEquals("Quality: Moderate", Host.text(screen, R.id.tvTestQuality));
    }
}
