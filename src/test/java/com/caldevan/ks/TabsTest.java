/*
 * Tests the Call Logs and Contacts tabs against data placed before launch. Contacts is a content
 * provider with two fixed contacts, each with one phone number chosen by the contact id. show
 * moves the pager to a tab and waits until that tab's list view exists before returning it.
 */
package com.caldevan.ks;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gab.arabvoice.ks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends JobTest {

    /**
     * The host's part: a contacts provider holding two contacts with a phone number each.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Paths under /contacts get the two contact rows, and /data/phones gets one number.
            // Any other path gets an empty cursor with only the number column.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                cursor.addRow(new Object[]{1, "Alice Smith"});
                cursor.addRow(new Object[]{2, "Bob Jones"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (uri.getPath().startsWith("/data/phones")) {
                // The first selection argument is read as the contact id: "1" (Alice Smith) gives
                // 4477 and any other id gives 4488. A phones query without selection arguments
                // throws here.
                cursor.addRow(new Object[]{"1".equals(selectionArgs[0]) ? "4477" : "4488"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static ListView show(MainActivity activity, int tab, int list) {
        activity.viewPager.setCurrentItem(tab);
        waitFor("the tab", () -> activity.findViewById(list) != null);
        return activity.findViewById(list);
    }

    @Test
    public void callLogsListTheLoggedCallsNewestFirst() {
        // Two calls are logged before launch, so the list starts with 2 rows. The third call,
        // logged after launch, appears only after sendCallLogUpdate.
        logCall("4420");
        logCall("4477");
        MainActivity activity = launchWithSavedLogin();
        ListView list = show(activity, 1, R.id.calllog_list);
        assertEquals(2, list.getAdapter().getCount());
        logCall("4488");
        activity.sendCallLogUpdate(true);
        waitFor("the third call", () -> list.getAdapter().getCount() == 3);
        // Rows are maps, and the newest call, 4488, must be first under "title".
        assertEquals("4488", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
    }

    @Test
    public void contactsAreListedAndFilteredBySearch() {
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = launchWithSavedLogin();
        ListView list = show(activity, 2, R.id.contacts_list);
        waitFor("the contacts", () -> list.getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.contacts_search)).setText("ali");
        // The filter applies without waiting. "ali" leaves only Alice Smith, whose number 4477
        // comes from the phones query for id 1.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("4477", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("number"));
    }
}
