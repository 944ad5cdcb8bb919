/*
 * A started service, which cannot be bound, that owns the SIP stack's lifetime. onStartCommand
 * either builds a new SipState and initializes its SipManager with the app's files directory, or
 * reattaches to the manager already running. onDestroy tears the manager down. Registration
 * results, incoming calls and call states come back through the SipListener callbacks and are
 * posted to MainActivity.uiHandler as messages 3, 5, 1 and 2. Nothing is posted while that handler
 * is null.
 */
package com.caldevan.ks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.caldevan.ks.model.RegistrationStatus;
import com.caldevan.ks.model.StatusMessage;
import com.caldevan.ks.sip.SipCall;
import com.caldevan.ks.sip.SipListener;
import com.caldevan.ks.sip.SipManager;
import com.caldevan.ks.sip.SipState;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Keeps the SIP side running. "from_login_activity" creates SipState and initializes SipManager;
 * "dont_call_app_init" re-attaches to the running SipManager, or rebuilds its endpoint. As the
 * SipListener it forwards what SIP reports to MainActivity.uiHandler.
 */
public class MyAppObserverService extends Service implements SipListener {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action falls to the fresh-start branch.
        String action = intent == null ? null : intent.getAction();
        // Reattaching needs both singletons; if either is missing, a new SipState is built even
        // when this action is given.
        if ("dont_call_app_init".equals(action) && SipState.getInstance() != null && SipManager.getInstance() != null) {
            // With a live endpoint only the listener is swapped. Without one, the listener is set
            // first so that the rebuilt endpoint reports to this service.
            if (SipManager.endpoint != null) {
                SipManager.getInstance().attachListener(this);
            } else {
                SipManager.currentListener = this;
                SipManager.getInstance().recreateEndpoint();
            }
        } else {
            SipState sipState = new SipState();
            sipState.setRegistering(true);
            // initialize receives this service as its listener, together with the app's private
            // files path.
            sipState.getSipManager().initialize(this, getFilesDir().getAbsolutePath());
        }
        // Not sticky: once the system kills the service, it is not restarted until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (SipManager.getInstance() != null) {
            SipManager.getInstance().destroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
        if (MainActivity.uiHandler == null) {
            return;
        }
        // The dial pad hears of a registration first; message 5 then settles the login and the status.
        if (code == pjsip_status_code.PJSIP_SC_OK && expiration > 0) {
            // Message 3 is sent only for a 200 with a positive expiration. An expiration of 0, as
            // when unregistering, sends message 5 alone.
            Message.obtain(MainActivity.uiHandler, 3, new RegistrationStatus("Registration successful")).sendToTarget();
        }
        // The status code travels as text, so 200 becomes "200", with the reason beside it.
        Message.obtain(MainActivity.uiHandler, 5, new StatusMessage("" + code.swigValue(), reason)).sendToTarget();
        // When a registration change arrives with no network, MainActivity runs its network check
        // on the UI thread.
        if (!NetworkChecker.getInstance(this).isConnected()) {
            MainActivity.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.getInstance().onNetworkCheck();
                }
            });
        }
    }

    @Override
    public void notifyIncomingCall(SipCall call) {
        if (MainActivity.uiHandler != null) {
            // The SipCall itself is the message object for message 1.
            Message.obtain(MainActivity.uiHandler, 1, call).sendToTarget();
        }
    }

    @Override
    public void notifyCallState(SipCall call) {
        // Only the call on screen is reported: a call turned away busy is not MainActivity's call.
        if (call != MainActivity.currentCall) {
            return;
        }
        CallInfo callInfo;
        try {
            // getInfo can throw once the call is gone, and the state is then dropped without a
            // message.
            callInfo = call.getInfo();
        } catch (Exception e) {
            return;
        }
        if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            // The shared call state is cleared before the message is posted, so the call screen
            // already sees currentCall as null when it handles the disconnect.
            MainActivity.currentCall = null;
            App_Sip_On.getInstance().setActiveCall(null);
            App_Sip_On.getInstance().setCallParam(null);
        }
        if (MainActivity.uiHandler != null) {
            Message.obtain(MainActivity.uiHandler, 2, callInfo).sendToTarget();
        }
    }
}
