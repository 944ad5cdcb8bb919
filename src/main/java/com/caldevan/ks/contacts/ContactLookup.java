/*
 * Looks up a phone number in the device contacts through PhoneLookup and returns the first match's
 * display name together with the number that was searched.
 */
package com.caldevan.ks.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.caldevan.ks.model.ContactInfo;

public class ContactLookup {

    /**
     * The contact whose phone number matches, from the contacts provider; null when nobody
     * matches.
     */
    public static ContactInfo findByNumber(Context context, String number) {
        // The number is URI-encoded, so characters such as + or # stay part of the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // try-with-resources closes the cursor on every path, and a null cursor falls through to
        // the null result.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new ContactInfo(cursor.getString(0), number);
            }
        }
        return null;
    }
}
