/*
 * Robolectric tests for network changes: a returning network registers a logged-in user again,
 * re-invites an active call, or runs a saved login when logged out; a lasting loss during a call
 * ends it after a wait; and destroying the service un-registers. The network helper sets the
 * active connection and broadcasts the change on the main looper.
 */
package com.caldevan.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gab.arabvoice.ks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest extends JobTest {

    /**
     * The host's part: the network goes away or comes back, and CONNECTIVITY_ACTION is sent.
     */
    static void network(MainActivity activity, boolean up) {
        // A connected Wi-Fi network when up, and no active network at all when down.
        NetworkInfo wifi = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        // Both the activity's and the application's ConnectivityManager are set, since the app may
        // query either context.
        for (Context context : new Context[]{activity, RuntimeEnvironment.getApplication()}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        }
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers the broadcast queued before returning, so assertions can follow at
        // once.
        ShadowLooper.idleMainLooper();
    }

    static long registrations(String event) {
        return provider.sipSwitch.events.stream().filter(event::equals).count();
    }

    @Test
    public void networkBackWhileLoggedInRegistersAgain() throws Exception {
        MainActivity activity = registered();
        long before = registrations("REGISTER alice 200");
        network(activity, false);
        // networkStatus reads 1 after a loss and 0 after the network returns.
        assertEquals(1, MainActivity.networkStatus);
        network(activity, true);
        assertEquals(0, MainActivity.networkStatus);
        // Comparing with the earlier count tells a fresh REGISTER from the one made at login.
        waitFor("a new REGISTER", () -> registrations("REGISTER alice 200") == before + 1);
    }

    @Test
    public void networkBackDuringACallReinvitesAndLostPastTheWaitHangsUp() throws Exception {
        MainActivity activity = registered();
        CallTest.press(activity, R.id.btn_4, R.id.btn_4, R.id.btn_2, R.id.btn_0, R.id.btn_calllayout);
        Call_activity call = CallTest.openCallScreen(activity);
        waitFor("the answered call", () -> "Connected".equals(text(call.findViewById(R.id.call_state))));
        network(activity, true);
        switchSees("REINVITE 004420");
        // Two losses in a row, then ten seconds of looper time, let the wait run out so the call
        // is hung up.
        network(activity, false);
        network(activity, false);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        switchSees("BYE 004420");
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void networkBackWhenLoggedOutRunsTheSavedLogin() throws Exception {
        provider();
        MainActivity activity = launch();
        // The login screen shows; meanwhile a login is saved, as an earlier run leaves it.
        saveLogin();
        network(activity, true);
        // The saved login has run once the provider's switchip setting appears.
        waitFor("the saved login", () -> settings().contains("switchip"));
        assertTrue(settings().getBoolean("LoginStatus", false));
    }

    @Test
    public void stoppingTheServiceUnregisters() throws Exception {
        registered();
        service.destroy();
        // Destroying the service sends an un-REGISTER, seen with expires 0, after which the switch
        // holds no binding for the user.
        switchSees("REGISTER alice 200 expires 0");
        assertTrue(!provider.sipSwitch.bindings.containsKey("alice"));
    }
}
