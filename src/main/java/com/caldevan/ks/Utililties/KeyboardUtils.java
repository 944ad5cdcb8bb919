/*
 * Hides the soft keyboard for an activity. It uses the focused view's window token or, with
 * nothing focused, the decor view's, because hideSoftInputFromWindow needs a token from that
 * window.
 */
package com.caldevan.ks.Utililties;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
