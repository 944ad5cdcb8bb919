/*
 * Holds the state that the app's activities, service and receivers share for the life of the
 * process. onCreate stores a static handle to the application, and other classes reach the fields
 * through getInstance and plain getters and setters. The fields cover the current SIP call and its
 * CallOpParam, the settings waiting to be re-registered, the registration text, the dialogs on
 * screen and the connectivity listener. The class also builds the one Retrofit client for the
 * provider API and decodes the base64 fields the provider returns.
 */
package com.caldevan.ks;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.Utililties.SipUtility;
import com.caldevan.ks.sip.SipCall;
import com.caldevan.ks.sip.SipSettings;

import java.nio.charset.StandardCharsets;

import org.pjsip.pjsua2.CallOpParam;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class App_Sip_On extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static App_Sip_On instance;
    /**
     * Public and static, so activities set it directly; isMainActivityVisible only reads it.
     */
    public static boolean isMainActivityStarted;
    private static boolean alertSuppressed;
    private static boolean networkAlertSuppressed;
    private Retrofit retrofit;
    private Dialog alertDialog;
    private SipUtility progressDialog;
    private boolean reloginPending;
    /**
     * Settings the user has entered but the switch has not accepted yet; they go together with
     * reloginPending.
     */
    private SipSettings pendingSettings;
    private String registrationStatus;
    /**
     * The call the app treats as current: hasActiveCall is true exactly while this is non-null,
     * and MyAppObserverService clears it, with callParam, when the call disconnects.
     */
    private SipCall activeCall;
    /**
     * The options of the last outgoing or answered call; Call_activity sets this before makeCall
     * or answer.
     */
    private CallOpParam callParam;
    private boolean callEnded;
    /**
     * ConnectivityReceiver reads this on every broadcast; while it is null, a change is only
     * recorded in MainActivity.networkStatus.
     */
    private ConnectivityReceiver.ConnectivityListener connectivityListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android creates the Application before any activity, service or receiver of the process,
        // so later getInstance callers find this set.
        instance = this;
    }

    public static App_Sip_On getInstance() {
        return instance;
    }

    /**
     * The provider sends each field as base64 of its UTF-8 text, the same encoding the
     * authentication request uses.
     */
    public static String decode(String encoded) {
        // Malformed base64 makes Base64.decode throw IllegalArgumentException, which reaches the
        // caller; DEFAULT also accepts input split by line breaks.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Built once, on the provider address in R.string.api_base_url. Plain text bodies (the
     * balance) are read as strings, everything else as JSON; callbacks run on the main thread.
     */
    public Retrofit getRetrofit() {
        // Built lazily on first use and reused after that, so every API interface shares one base
        // URL and one set of converters.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.api_base_url))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    public boolean isNetworkAvailable(Context context) {
        // Each call builds a new NetworkChecker and reads the active network as it is now; the
        // checker uses the application context, not the one passed in.
        return NetworkChecker.getInstance(context).isConnected();
    }

    public static boolean isMainActivityVisible() {
        return isMainActivityStarted;
    }

    public static boolean isAlertSuppressed() {
        return alertSuppressed;
    }

    public static boolean isNetworkAlertSuppressed() {
        return networkAlertSuppressed;
    }

    public Dialog getAlertDialog() {
        return alertDialog;
    }

    public void setAlertDialog(Dialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public SipUtility getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(SipUtility progressDialog) {
        this.progressDialog = progressDialog;
    }

    public boolean isReloginPending() {
        return reloginPending;
    }

    public void setReloginPending(boolean reloginPending) {
        this.reloginPending = reloginPending;
    }

    public SipSettings getPendingSettings() {
        return pendingSettings;
    }

    public void setPendingSettings(SipSettings pendingSettings) {
        this.pendingSettings = pendingSettings;
    }

    public String getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(String registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public boolean hasActiveCall() {
        return activeCall != null;
    }

    public SipCall getActiveCall() {
        return activeCall;
    }

    public void setActiveCall(SipCall activeCall) {
        this.activeCall = activeCall;
    }

    public CallOpParam getCallParam() {
        return callParam;
    }

    public void setCallParam(CallOpParam callParam) {
        this.callParam = callParam;
    }

    public void setCallEnded(boolean callEnded) {
        this.callEnded = callEnded;
    }

    public ConnectivityReceiver.ConnectivityListener getConnectivityListener() {
        return connectivityListener;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener connectivityListener) {
        this.connectivityListener = connectivityListener;
    }
}
