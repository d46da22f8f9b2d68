/*
 * Launcher activity that puts a HostFragment into the window's content view when the activity is
 * first created.
 */
package com.valrira.childrenarttest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrira.childrenarttest.fragment.HostFragment;

/**
 * The launcher: shows the home tab.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing HostFragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HostFragment()).commit();
        }
    }
}
