/*
 * Robolectric tests for calls the switch places to the logged-in user. Each test sets which screen
 * tops the running task, has the switch ring the user, and builds the call screen from the intent
 * the app started. They check that no second screen opens while one is already in front, that
 * answering connects and a second caller gets busy, and that declining is refused and logged.
 */
package com.caldevan.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.gab.arabvoice.ks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends JobTest {

    /**
     * The switch calls alice from the number; the host tells of the running task and opens the call
     * screen the dial pad starts.
     */
    static Call_activity ringing(MainActivity activity, String from) throws Exception {
        // Puts the main screen in front, so the app starts a call screen for the new call.
        inFront(activity, MainActivity.class);
        assertTrue(provider.sipSwitch.call(from, "alice"));
        waitFor("the call screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The switch records a 180 response from the app before the call screen is built.
        switchSees("RESPONSE " + from + " 180");
        return Robolectric.buildActivity(Call_activity.class, intent).setup().get();
    }

    static void inFront(MainActivity activity, Class<?> screen) {
        // A single running task whose top activity is the given screen, set on the shadow
        // ActivityManager for the app to read.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, screen);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void callWhileTheCallScreenIsInFrontOpensNoSecondScreen() throws Exception {
        MainActivity activity = registered();
        inFront(activity, Call_activity.class);
        assertTrue(provider.sipSwitch.call("4477", "alice"));
        waitFor("the incoming call", () -> MainActivity.currentCall != null);
        // With the call screen in front, no new activity starts and no call-log row exists yet.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(lastCallLog());
    }

    @Test
    public void answeredCallConnectsAndASecondCallIsBusy() throws Exception {
        MainActivity activity = registered();
        Call_activity call = ringing(activity, "4477");
        assertEquals("4477", text(call.findViewById(R.id.call_number)));
        call.findViewById(R.id.btn_answer).performClick();
        switchSees("RESPONSE 4477 200");
        waitFor("the connected call", () -> "Connected".equals(text(call.findViewById(R.id.call_state))));
        assertTrue(provider.sipSwitch.call("4478", "alice"));
        // A second caller during a connected call gets 486, and the first call stays Connected.
        switchSees("RESPONSE 4478 486");
        assertEquals("Connected", text(call.findViewById(R.id.call_state)));
        call.findViewById(R.id.btn_hangup).performClick();
        switchSees("BYE 4477");
    }

    @Test
    public void declinedCallIsRefusedAndLogged() throws Exception {
        MainActivity activity = registered();
        Call_activity call = ringing(activity, "4477");
        call.findViewById(R.id.btn_decline).performClick();
        // Declining answers 603; the row is then logged with callType 1, incoming, and the
        // caller's number.
        switchSees("RESPONSE 4477 603");
        waitFor("the call screen to close", call::isFinishing);
        waitFor("the logged refusal", () -> lastCallLog().getCallStatus() == 603);
        assertEquals(1, lastCallLog().getCallType());
        assertEquals("4477", lastCallLog().getNumber());
    }
}
