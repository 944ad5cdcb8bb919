package com.caldevan.ks.dialer;

import android.support.v4.app.Fragment;
import android.widget.EditText;

public class ContactsFragment extends Fragment {
    public static EditText searchField;
}
