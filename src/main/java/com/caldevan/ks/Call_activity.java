package com.caldevan.ks;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class Call_activity extends AppCompatActivity {
    public static Handler messageHandler;
    public static boolean isCallActive;
}
