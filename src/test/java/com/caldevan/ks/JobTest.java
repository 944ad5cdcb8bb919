/*
 * Base class for the job tests: one provider shared across tests, helpers that launch MainActivity
 * with its permissions, type a login, run the service the app started and reach a registered
 * state, plus call-log access and readers for view, dialog and snackbar text. waitFor polls a
 * condition for up to ten seconds while draining the main looper, so background SIP and network
 * work can reach the UI. After each test the SIP endpoint is destroyed and SipState reset, while
 * the provider keeps running.
 */
package com.caldevan.ks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.database.CallLogDatabase;
import com.caldevan.ks.model.CallHandler;
import com.caldevan.ks.sip.SipManager;
import com.caldevan.ks.sip.SipState;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.provider.Provider;

/**
 * What the job tests share: the provider stand-in on loopback, the app started as a user meets it,
 * the host's part (running a started service) and waiting on the main looper.
 */
public abstract class JobTest {
    /**
     * Static and created lazily, so every test in a run shares one provider until stopProvider.
     */
    static Provider provider;
    /** The service the last loginAndRegister ran. */
    static ServiceController<MyAppObserverService> service;

    static Provider provider() throws Exception {
        if (provider == null) {
            provider = new Provider(Provider.DATA_FILE);
        }
        return provider;
    }

    static void stopProvider() {
        if (provider != null) {
            provider.stop();
            provider = null;
        }
    }

    @After
    public void stopSip() {
        if (SipManager.endpoint != null) {
            // Nulling the static endpoint keeps a later run of this hook from destroying it twice.
            SipManager.endpoint.libDestroy(0);
            SipManager.endpoint = null;
        }
        // currentCall is static, so leaving it set would carry a call into the next test.
        MainActivity.currentCall = null;
        // A new process would start without the last test's SIP state.
        new SipState();
    }

    static MainActivity launch() {
        return start().get();
    }

    static ActivityController<MainActivity> start() {
        // Permissions are granted before the activity is built, so its startup checks find them
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO);
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Saves alice's login, as a previous successful login leaves it.
     */
    static void saveLogin() {
        // commit writes synchronously, so the activity launched right after sees these values.
        settings().edit().putBoolean("remember", true).putBoolean("saveLogin", true)
                .putString("username", "alice").putString("password", "alice123")
                .putString("bg_gradient_start", "1").commit();
    }

    static MainActivity launchWithSavedLogin() {
        saveLogin();
        return launch();
    }

    static void typeLogin(MainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.edit_uname)).setText(username);
        ((EditText) activity.findViewById(R.id.edit_pwd)).setText(password);
        activity.findViewById(R.id.btn_loginLayout).performClick();
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("appsettings", Context.MODE_PRIVATE);
    }

    /**
     * The host's part: runs the service the app started.
     */
    static ServiceController<MyAppObserverService> runStartedService() {
        // Consumes the next started-service intent, so each call runs a different start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(MyAppObserverService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Logs in as the user, runs the service and starts the SIP library behind its licence check.
     */
    static MainActivity loginAndRegister(String username, String password) throws Exception {
        provider();
        MainActivity activity = launch();
        typeLogin(activity, username, password);
        // Waits for the stored provider answer before running the service, so the service starts
        // with those settings in place.
        waitFor("the provider's settings", () -> settings().contains("switchip"));
        service = runStartedService();
        // The endpoint must exist by now, created while the service ran; libStart on a null
        // endpoint would throw.
        SipManager.endpoint.libStart();
        return activity;
    }

    static MainActivity registered() throws Exception {
        MainActivity activity = loginAndRegister("alice", "alice123");
        // Registered here means the dial pad shows its ready text, not merely that the switch
        // accepted the REGISTER.
        waitFor("Ready to Call", () -> "Ready to Call".equals(text(activity.findViewById(R.id.text_readycall))));
        return activity;
    }

    static void logCall(String number) {
        CallLogDatabase database = new CallLogDatabase(RuntimeEnvironment.getApplication());
        database.open();
        CallHandler callLog = new CallHandler();
        callLog.setNumber(number);
        // Only number and date are set; the other fields keep their zero defaults.
        callLog.setDate("16/12/2026");
        database.insertCallLog(callLog);
        database.close();
        database.release();
    }

    static CallHandler lastCallLog() {
        CallLogDatabase database = new CallLogDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // Null while the log is empty, as IncomingCallTest expects before any call ends.
        CallHandler last = database.getLastCallLog();
        database.close();
        database.release();
        return last;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // A deadline of 10000 ms; with 20 ms sleeps, that is about 500 polls.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Draining the main looper on each pass lets posted UI work run between checks.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of ignoring it.
                throw new AssertionError(e);
            }
        }
    }

    static void switchSees(String event) {
        // Matches a whole event string, so partial text does not count.
        waitFor(event + " at the switch", () -> provider.sipSwitch.events.contains(event));
    }

    static String text(TextView view) {
        // Null for a missing view, so polls treat an absent view as not yet ready.
        return view == null ? null : view.getText().toString();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message view of the most recently shown dialog, or null if none was shown.
        return dialog == null ? null : text(dialog.findViewById(R.id.dialogmessage_textview));
    }

    static String snackbarText(Activity activity) {
        // Finds the snackbar's text through the window's decor view; null while no snackbar is
        // shown.
        return text(activity.getWindow().getDecorView().findViewById(R.id.snackbar_text));
    }
}
