/*
 * Shows one text view naming a course package by the id in the "sid" extra, which the
 * special-package adapter sends.
 */
package com.valrira.childrenarttest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * A course package, named by the "sid" extra.
 */
public class PackageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView packageView = new TextView(this);
        // If the extra is missing, the text shows "null" after the prefix, since Java string
        // concatenation turns null into that word.
        packageView.setText("课包 " + getIntent().getStringExtra("sid"));
        setContentView(packageView);
    }
}
