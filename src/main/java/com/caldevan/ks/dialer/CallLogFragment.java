package com.caldevan.ks.dialer;

import android.support.v4.app.Fragment;

public class CallLogFragment extends Fragment {
}
