/*
 * Exercises the More tab of MainActivity: settings, invite, sign-out, wake locks and the contacts
 * permission rationale. showMoreTab sets the pager to that tab and waits for its settings row,
 * because the tab's views do not exist as soon as the item is set. Robolectric records started
 * activities instead of running them. The tests therefore build SettingsActivity from the recorded
 * intent and feed results back with receiveResult.
 */
package com.caldevan.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.EditText;

import com.gab.arabvoice.ks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends JobTest {

    static void showMoreTab(MainActivity activity) {
        // Index 3 is the fourth tab, More, following the title order checked in StartTest.
        activity.viewPager.setCurrentItem(3);
        waitFor("the More tab", () -> activity.findViewById(R.id.settings_layout) != null);
    }

    @Test
    public void settingsChangeReRegistersTheNewUserAndStoresIt() throws Exception {
        MainActivity activity = registered();
        showMoreTab(activity);
        activity.findViewById(R.id.settings_layout).performClick();
        // The started activity is only recorded, so SettingsActivity is built here from the same
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        ((EditText) settings.findViewById(R.id.settings_username)).setText("bob");
        ((EditText) settings.findViewById(R.id.settings_password)).setText("bob123");
        settings.findViewById(R.id.settings_save).performClick();
        // Saving sets RESULT_OK on SettingsActivity. That result is later handed to MainActivity
        // by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The new user registers at the switch, and only then are its username and password found
        // in the shared settings.
        switchSees("REGISTER bob 200");
        waitFor("bob stored", () -> "bob".equals(settings().getString("username", "")));
        assertEquals("bob123", settings().getString("password", ""));

        // Leaves the pager on More, so the next checks show that a RESULT_OK result moves it back
        // to tab 0.
        activity.viewPager.setCurrentItem(3);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A result without extras adds no disconnectVpnFlag. The second round, with the flag and
        // port 1194, shows that both are copied onto the activity's intent.
        assertFalse(activity.getIntent().hasExtra("disconnectVpnFlag"));
        showMoreTab(activity);
        activity.findViewById(R.id.settings_layout).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("disconnectVpnFlag", true).putExtra("sLocalport", 1194));
        assertTrue(activity.getIntent().getBooleanExtra("disconnectVpnFlag", false));
        assertEquals(1194, activity.getIntent().getIntExtra("sLocalport", 0));
    }

    @Test
    public void inviteFiresTheShareChooser() {
        MainActivity activity = launchWithSavedLogin();
        showMoreTab(activity);
        activity.findViewById(R.id.invite_layout).performClick();
        // The invite row starts a chooser that wraps an ACTION_SEND intent of type text/html.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
    }

    @Test
    public void exitDialogCancelKeepsTheAppAndOkSignsOut() {
        MainActivity activity = launchWithSavedLogin();
        showMoreTab(activity);
        activity.findViewById(R.id.signout_layout).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog, so LoginStatus stays true.
        exit.findViewById(R.id.dialogcancel_button).performClick();
        assertFalse(exit.isShowing());
        assertTrue(settings().getBoolean("LoginStatus", false));
        // Back press opens the exit dialog again, and its OK button clears LoginStatus.
        activity.onBackPressed();
        // The exit runs on the next turn of the main looper and ends the process; it is not idled.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogok_button).performClick();
        assertFalse(settings().getBoolean("LoginStatus", true));
    }

    @Test
    public void stoppedScreenHoldsNoWakeLock() {
        // No balance request can end and release the dial pad's lock.
        stopProvider();
        saveLogin();
        // Keeps the controller so that the screen can be paused and stopped later in the test.
        ActivityController<MainActivity> screen = start();
        // getLatestWakeLock returns the lock made last: first the dial pad's lock, then, once More
        // is shown, that tab's own lock.
        PowerManager.WakeLock dialpad = ShadowPowerManager.getLatestWakeLock();
        showMoreTab(screen.get());
        PowerManager.WakeLock more = ShadowPowerManager.getLatestWakeLock();
        assertTrue(dialpad != more && dialpad.isHeld() && more.isHeld());
        // Pausing and stopping the screen must release both locks by itself.
        screen.pause().stop();
        assertFalse(dialpad.isHeld());
        assertFalse(more.isHeld());
    }

    @Test
    public void deniedPermissionShowsTheRationale() {
        // Built without a saved login, because only the permission callback is under test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With shouldShowRequestPermissionRationale true for READ_CONTACTS, the denied result must
        // bring up the app's explanation dialog, whose positive button reads Grant.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // The grant result -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(400, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        // The cast fails unless the dialog is the support-library AlertDialog.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Grant", rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
