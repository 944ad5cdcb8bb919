/*
 * Runs one call screen from start to end. onCreate wires the three buttons and then either starts
 * an outgoing call through SipCall.makeCall or waits for the user to answer an incoming one. Call
 * states arrive later as messages, which update the text and buttons; a disconnect runs
 * finishCall. The screen shares MainActivity.currentCall, the static messageHandler and
 * isCallActive with the rest of the app. It also registers itself with MainActivity as the
 * callback for losing the network.
 */
package com.caldevan.ks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.dialer.DialpadFragment;
import com.caldevan.ks.interfaces.DialerCallback;
import com.caldevan.ks.model.CallHandler;
import com.caldevan.ks.sip.SipCall;
import com.caldevan.ks.sip.SipSettings;
import com.caldevan.ks.sip.SipState;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The call screen. call_type 0 dials the call log's dialled number at the switch; call_type 1
 * shows the incoming MainActivity.currentCall to answer or decline. It shows the call's states
 * (message 2 on messageHandler) and finishes with RESULT_OK when the call is over.
 */
public class Call_activity extends AppCompatActivity implements Handler.Callback, DialerCallback {
    /**
     * Static so code outside the activity can post to it. onCreate creates it, and onDestroy
     * clears it once the activity is finishing.
     */
    public static Handler messageHandler;
    /**
     * True from onCreate until finishCall.
     */
    public static boolean isCallActive;
    private TextView stateText;
    private View answerButton, declineButton, hangupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_activity);
        // The handler exists before the call starts, so states reported right after makeCall
        // already have somewhere to go.
        messageHandler = new Handler(this);
        ((TextView) findViewById(R.id.call_number)).setText(getIntent().getStringExtra("phno"));
        stateText = (TextView) findViewById(R.id.call_state);
        answerButton = findViewById(R.id.btn_answer);
        declineButton = findViewById(R.id.btn_decline);
        hangupButton = findViewById(R.id.btn_hangup);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // endCall answers instead of hanging up only for 200, the code this button passes.
                endCall(pjsip_status_code.PJSIP_SC_OK);
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialpadFragment.getInstance() != null) {
                    // The dial pad's call type is set to the decline status value (603 in SIP)
                    // before the hangup.
                    DialpadFragment.getInstance().setCallType(pjsip_status_code.PJSIP_SC_DECLINE.swigValue());
                }
                endCall(pjsip_status_code.PJSIP_SC_DECLINE);
            }
        });
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall(null);
            }
        });
        isCallActive = true;
        // Registers this screen for onNetworkUnavailable; finishCall removes it only while it is
        // still the one registered. MainActivity.getInstance must be non-null here.
        MainActivity.getInstance().setCallbackFragment(this);
        // A missing extra counts as 0, so the screen treats the call as outgoing.
        if (getIntent().getIntExtra("call_type", 0) == 1) {
            hangupButton.setVisibility(View.GONE);
            stateText.setText("Incoming call");
        } else {
            answerButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            // Outgoing calls need the call_log extra, because dial reads the dialled number from
            // it.
            dial((CallHandler) getIntent().getSerializableExtra("call_log"));
        }
    }

    /**
     * Builds the SIP URI from the dialled number and the switch address in SipState's settings.
     * For example, number 123 with switch host H and port 5060 gives sip:123@H:5060.
     */
    private void dial(CallHandler callLog) {
        SipSettings settings = SipState.getInstance().getSettings();
        SipCall call = new SipCall(SipState.getInstance().getAccount(), -1);
        CallOpParam prm = new CallOpParam(true);
        // currentCall is set before makeCall, so MyAppObserverService's check that the call equals
        // currentCall already passes for this call's very first state.
        MainActivity.currentCall = call;
        App_Sip_On.getInstance().setCallParam(prm);
        try {
            call.makeCall("sip:" + callLog.getDialedNumber() + "@" + settings.getSwitchIp() + ":" + settings.getSwitchPort(), prm);
        } catch (Exception e) {
            e.printStackTrace();
            // If makeCall fails, the screen closes at once with RESULT_OK, the same result as a
            // normal end.
            finishCall();
        }
    }

    /**
     * Answers (200) or declines the incoming call, or with no code hangs up whatever call is up.
     */
    private void endCall(pjsip_status_code code) {
        // The call is read from MainActivity each time because the service clears it on
        // disconnect; null means the call is over, and the screen just closes.
        SipCall call = MainActivity.currentCall;
        if (call == null) {
            finishCall();
            return;
        }
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(code);
        try {
            // Only 200 answers; the decline code 603 and a null code both take the hangup branch.
            if (code == pjsip_status_code.PJSIP_SC_OK) {
                // The answer's options are stored app-wide as the current call's parameters.
                App_Sip_On.getInstance().setCallParam(prm);
                call.answer(prm);
            } else {
                call.hangup(prm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishCall();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 2, which carries a CallInfo, is acted on; every message is still reported
        // as handled by returning true.
        if (msg.what == 2) {
            pjsip_inv_state state = ((CallInfo) msg.obj).getState();
            if (state == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                stateText.setText("Calling...");
            } else if (state == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                stateText.setText("Ringing...");
            } else if (state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                stateText.setText("Connecting...");
            } else if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                stateText.setText("Connected");
                // Once the call is confirmed, an incoming call's answer and decline buttons give
                // way to hangup.
                answerButton.setVisibility(View.GONE);
                declineButton.setVisibility(View.GONE);
                hangupButton.setVisibility(View.VISIBLE);
            } else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                stateText.setText("Call ended");
                // MyAppObserverService clears currentCall before posting this state, so it is
                // already null when the screen closes.
                finishCall();
            }
        }
        return true;
    }

    /**
     * The network stayed away: the call is hung up and the screen closes.
     */
    @Override
    public void onNetworkUnavailable(Context context, boolean hangup) {
        // With hangup false the call is left alone and only the screen closes.
        if (hangup) {
            endCall(null);
        }
        finishCall();
    }

    private void finishCall() {
        isCallActive = false;
        // The callback is removed only while it is still this screen, so a newer call screen's
        // registration survives.
        if (MainActivity.getInstance() != null && MainActivity.getInstance().getCallbackFragment() == this) {
            MainActivity.getInstance().setCallbackFragment(null);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The handler is cleared only when the activity really ends; a recreated activity sets a
        // fresh one in onCreate.
        if (messageHandler != null && isFinishing()) {
            messageHandler = null;
        }
        super.onDestroy();
    }
}
