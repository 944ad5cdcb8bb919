package com.caldevan.ks;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
    public static Activity parentActivity;
}
