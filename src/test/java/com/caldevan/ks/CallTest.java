/*
 * Robolectric job tests for outgoing calls, each starting from the registered session JobTest
 * provides. Digits are typed by real view clicks, the call screen is built from the intent the
 * dial pad started, and progress is checked by polling the switch's events, the screen text and
 * the last call-log row. They cover a full call with its balance refresh, a rejected number,
 * dialling as registration lapses, redial from the log, and the editing keys.
 */
package com.caldevan.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.dialer.DialpadFragment;
import com.caldevan.ks.sip.SipState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends JobTest {

    /**
     * Clicks each view id in order, so btn_4, btn_4 types 44 into the number field.
     */
    static void press(MainActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    /**
     * The host's part: opens the call screen the dial pad started.
     */
    static Call_activity openCallScreen(MainActivity activity) {
        // started is null when nothing was started for a result, and reading its intent then
        // throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(Call_activity.class, started.intent).setup().get();
    }

    @Test
    public void dialledCallIsAnsweredHungUpAndLogged() throws Exception {
        MainActivity activity = registered();
        press(activity, R.id.btn_4, R.id.btn_4, R.id.btn_2, R.id.btn_0);
        assertEquals("4420", DialpadFragment.phoneNumberField.getText().toString());
        press(activity, R.id.btn_calllayout);
        Call_activity call = openCallScreen(activity);
        // The dialled 4420 reaches the switch as 004420, so the digits are sent with a leading 00.
        switchSees("INVITE 004420 180");
        waitFor("the answered call", () -> "Connected".equals(text(call.findViewById(R.id.call_state))));
        call.findViewById(R.id.btn_hangup).performClick();
        switchSees("BYE 004420");
        waitFor("the call screen to close", call::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
        // Polled because the row may not yet hold status 200 when the screen finishes.
        waitFor("the logged outcome", () -> lastCallLog().getCallStatus() == 200);
        assertEquals("4420", lastCallLog().getNumber());
        // Hands the call screen's OK result back to the main activity, after which the balance
        // text is expected to appear.
        shadowOf(activity).receiveResult(call.getIntent(), Activity.RESULT_OK, new Intent());
        waitFor("the balance", () -> "Bal:12.50".equals(text(activity.findViewById(R.id.balance_text))));
    }

    @Test
    public void unknownNumberClosesTheCallScreen() throws Exception {
        MainActivity activity = registered();
        press(activity, R.id.btn_9, R.id.btn_9);
        press(activity, R.id.btn_calllayout);
        Call_activity call = openCallScreen(activity);
        // Two dialled 9s reach the switch as 0099 and get 404, which closes the screen and is
        // logged as status 404.
        switchSees("INVITE 0099 404");
        waitFor("the call screen to close", call::isFinishing);
        waitFor("the logged outcome", () -> lastCallLog().getCallStatus() == 404);
    }

    @Test
    public void callAsTheRegistrationLapsesLeavesTheButtonEnabled() throws Exception {
        MainActivity activity = registered();
        press(activity, R.id.btn_4, R.id.btn_4);
        // Un-registers through the account directly, bypassing the UI, so the registration lapses.
        SipState.getInstance().getAccount().reRegistration(0, false);
        // The dial pad still reads "Ready to Call": its looper has not yet heard of the lapse.
        for (int i = 0; i < 500 && "REGD".equals(SipState.getInstance().getRegistrationState()); i++) {
            // Polls every 20 ms, up to 500 times (10 s), until onRegState clears REGD.
            Thread.sleep(20);
        }
        press(activity, R.id.btn_calllayout);
        assertTrue(activity.findViewById(R.id.btn_calllayout).isEnabled());
    }

    @Test
    public void emptyFieldTakesTheLastLoggedNumber() throws Exception {
        MainActivity activity = registered();
        // With an empty field and nothing logged, the press only shows the prompt.
        press(activity, R.id.btn_calllayout);
        waitFor("the message", () -> "Please Enter PhoneNumber along with Country code".equals(snackbarText(activity)));
        logCall("4477");
        // The second press fills the empty field from the last call-log row, 4477.
        press(activity, R.id.btn_calllayout);
        assertEquals("4477", DialpadFragment.phoneNumberField.getText().toString());
    }

    @Test
    public void keysEditTheNumberAndAddContactNeedsOne() throws Exception {
        // Logs in without waiting for registration, since only key editing and the contacts
        // message are checked.
        provider();
        MainActivity activity = launch();
        typeLogin(activity, "alice", "alice123");
        waitFor("the dial pad", () -> activity.findViewById(R.id.edit_num) != null);
        press(activity, R.id.btn_1);
        // A long press on 0 types +, so 1, long 0 and # give 1+#; backspace drops the last
        // character and a long backspace clears all.
        activity.findViewById(R.id.btn_0).performLongClick();
        press(activity, R.id.btn_hash);
        assertEquals("1+#", DialpadFragment.phoneNumberField.getText().toString());
        press(activity, R.id.btn_backspace);
        assertEquals("1+", DialpadFragment.phoneNumberField.getText().toString());
        activity.findViewById(R.id.btn_backspace).performLongClick();
        assertEquals("", DialpadFragment.phoneNumberField.getText().toString());
        press(activity, R.id.btn_contacts);
        waitFor("the message", () -> "Please Enter Number".equals(snackbarText(activity)));
    }
}
