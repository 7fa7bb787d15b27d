package com.briletro.wifianalyzer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: holds frame_layout and shows the optimize screen in it when first created.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, OptimizeFrag.newInstance())
                    .commit();
        }
    }
}
