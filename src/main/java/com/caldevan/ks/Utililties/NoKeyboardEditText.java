/*
 * Only the constructor that takes attributes exists, so this field can be created only by
 * inflating XML; setShowSoftInputOnFocus needs API 21 or later.
 */
package com.caldevan.ks.Utililties;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The dial pad's number field: it keeps focus and cursor, but input comes from the dial keys, so
 * focusing it never opens the soft keyboard.
 */
public class NoKeyboardEditText extends AppCompatEditText {

    public NoKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }
}
