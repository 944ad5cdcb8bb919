/*
 * Checks the first screen of MainActivity. With no saved login, the login layout and its fields
 * show and the tab host is gone. With a saved login, the tab host shows four tabs in a fixed title
 * order.
 */
package com.caldevan.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.gab.arabvoice.ks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends JobTest {

    @Test
    public void withoutSavedLoginShowsTheLoginScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginscreen_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabhose_layout).getVisibility());
        assertNotNull(activity.findViewById(R.id.edit_uname));
        assertNotNull(activity.findViewById(R.id.edit_pwd));
        assertNotNull(activity.findViewById(R.id.chkboxlogin));
        assertNotNull(activity.findViewById(R.id.btn_loginLayout));
    }

    @Test
    public void withSavedLoginShowsTheFourTabs() {
        MainActivity activity = launchWithSavedLogin();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabhose_layout).getVisibility());
        assertEquals(4, activity.tabLayout.getTabCount());
        String[] titles = {"Dialpad", "Call Logs", "Contacts", "More"};
        for (int i = 0; i < titles.length; i++) {
            // Titles are read from each tab's custom view. A tab without a custom view would give
            // null and throw here.
            TextView title = activity.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.txttab);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
