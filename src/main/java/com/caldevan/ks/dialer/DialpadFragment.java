/*
 * Runs the dialpad screen. It edits the typed number at the caret and places outgoing calls once
 * network and registration checks pass. Each call is first written to the call log and then shown
 * in Call_activity. The fragment shows the registration status and a balance fetched with
 * Retrofit. It also serves as the main-thread Handler that takes registration, call-state and
 * incoming-call messages through the static handler field, which onCreate() must publish before
 * anyone posts to it. The current CallHandler is shared through SipState: saveCallLog() stores it
 * and setCallType() updates it later.
 */
package com.caldevan.ks.dialer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.App_Sip_On;
import com.caldevan.ks.Call_activity;
import com.caldevan.ks.CallLogTask;
import com.caldevan.ks.MainActivity;
import com.caldevan.ks.NetworkChecker;
import com.caldevan.ks.Utililties.KeyboardUtils;
import com.caldevan.ks.Utililties.NoKeyboardEditText;
import com.caldevan.ks.api.BalanceService;
import com.caldevan.ks.contacts.ContactLookup;
import com.caldevan.ks.database.CallLogDatabase;
import com.caldevan.ks.model.CallHandler;
import com.caldevan.ks.model.ContactInfo;
import com.caldevan.ks.model.RegistrationStatus;
import com.caldevan.ks.sip.SipManager;
import com.caldevan.ks.sip.SipState;

import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialpadFragment extends Fragment implements Handler.Callback {

    /**
     * One shared listener for all twelve keys; it inserts each key view's tag string at the caret.
     */
    DialButtonClickListener keyClickListener;
    RelativeLayout rootLayout;
    LinearLayout key1Layout, key2Layout, key3Layout, key4Layout, key5Layout,
            key6Layout, key7Layout, key8Layout, key9Layout, keyStarLayout,
            keyHashLayout, key0Layout, backspaceLayout, contactsLayout;
    /**
     * Public so other components can reach the call button; it is disabled while a call is being
     * placed and re-enabled on resume and on return from an activity.
     */
    public LinearLayout callLayout;

    /**
     * Static, so it holds the view of the most recently created dialpad and is shared with any
     * code reading the number from outside.
     */
    public static NoKeyboardEditText phoneNumberField;
    private RelativeLayout balanceLayout;
    TextView balanceText;
    TextView headerText;
    /**
     * Static status label; onCallButtonClick() and placeCall() compare its text against "Ready to
     * Call" to decide whether a call may start.
     */
    public static TextView readyCallText;
    /**
     * Passing this as callback routes every message to handleMessage() on the looper of the thread
     * that builds the fragment.
     */
    private final Handler messageHandler = new Handler(this);
    /**
     * Acquired in onStart() and released by onStop() or by either balance callback, whichever runs
     * first.
     */
    private PowerManager.WakeLock wakeLock;
    private SharedPreferences preferences;
    /**
     * Restored into the number field by onResume() when not null.
     */
    public static String savedNumber;
    /**
     * Set only by the incoming-call branch of handleMessage().
     */
    public static CallInfo currentCallInfo = null;
    SharedPreferences appSettings;
    private BroadcastReceiver updateReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cached status text; refreshStatusView() writes it and updateStatus() copies it to the label.
     * It keeps this initial text until SipState reports a registration state.
     */
    private String status = "Re-register or wait";
    /**
     * Set in onCreate() so that handleMessage() and outside callers can reach the live fragment.
     */
    static DialpadFragment instance;
    /**
     * Static copy of messageHandler, published in onCreate(); senders post to it with what codes
     * 1, 2 or 3.
     */
    public static Handler handler;
    App_Sip_On app;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Only ever reset to false, in the disconnect branch of handleMessage().
     */
    boolean isDisconnecting=false;

    private AlphaAnimation pressAnimation = new AlphaAnimation(5, 0.8f);

    public static DialpadFragment getInstance(){
        return instance;
    }

    public DialpadFragment() {

    }

    /**
     * Fills the header from the stored "header_text" value or uses the default label. The
     * preferences field is reassigned here, but the value is read from appSettings, which opens
     * the same "appsettings" file.
     */
    private void updateHeaderText() {
        preferences = getActivity().getSharedPreferences("appsettings", Context.MODE_PRIVATE);
        if (appSettings.contains("header_text")) {
            headerText.setText(appSettings.getString("header_text", "VoiceLink"));
        }else {
            headerText.setText("VoiceLink");
        }
    }

    /**
     * Opens the call-log database, reads the newest entry, then closes and releases it. The result
     * may be null, so the caller checks it before reading the number.
     */
    private CallHandler getLastCallLog() {
        CallLogDatabase calllogDbObj;
        CallHandler callObject = null;
        calllogDbObj = new CallLogDatabase(getActivity());
        calllogDbObj.open();
        callObject = calllogDbObj.getLastCallLog();
        calllogDbObj.close();
        calllogDbObj.release();
        return callObject;
    }

    /**
     * Reads the top activity of the first running task. The code assumes the list returned by
     * getRunningTasks(1) is not empty.
     */
    private ComponentName getTopActivity() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        return taskInfo.get(0).topActivity;
    }

    /**
     * A long press on the 0 key inserts "+" at the caret instead of a digit. Returning true
     * consumes the event, so the normal click that would add a 0 does not also run.
     */
    private void setupLongClickListeners() {
        key0Layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.btn_0) {
                    appendDigit("+");
                }
                return true;
            }
        });
    }

    /**
     * Builds the receiver but does not register it; onCreateView() registers it after this call
     * and onDestroyView() unregisters it.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registration updates come with "Updation" true. If an "Error" code is present,
                // it is turned into user text before the status is refreshed. Codes not listed
                // here pass through unchanged, and a null error is passed as null.
                if (intent.getBooleanExtra("Updation", false)) {

                    if (intent.hasExtra("Error")) {
                        String error = intent.getStringExtra("Error");
                        if (error != null && error.equalsIgnoreCase("403")) {
                            error = "Invalid UserName/Password";
                        } else if (error != null && error.equalsIgnoreCase("404")) {
                            error = "Invalid Username/Password";
                        } else if (error != null && error.equalsIgnoreCase("408")) {
                            error = "408-Re-register";
                        } else if (error != null && error.equalsIgnoreCase("500")) {
                            error = "No Internet Connection";
                        } else if (error != null && error.equalsIgnoreCase("502")) {
                            error = "Bad Gateway, Please contact your switch provider";
                        } else if (error != null && error.equalsIgnoreCase("503")) {
                            error = "Service Unavailable, Please contact your switch provider";
                        }

                        updateStatus(error);
                    } else {
                        // An empty status makes refreshStatusView() work out the text from
                        // SipState.
                        updateStatus("");
                    }
                    updateHeaderText();
                }
                // Balance refresh requests are handled on their own, so a single broadcast can
                // trigger both a status update and a balance reload.
                if (intent.hasExtra("Balance")) {
                    if (intent.getBooleanExtra("Balance", false)) {
                        loadBalance();
                    }
                }
            }
        };

    }

    /**
     * Runs after the click listener has disabled the button; the button is re-enabled here at once
     * and disabled again only just before placeCall(). The call proceeds only when
     * MainActivity.networkStatus is 0 and the label reads "Ready to Call". An empty field does not
     * dial. It is filled with the last logged number, so a second tap dials it (redial).
     */
    private void onCallButtonClick(View v) {
        callLayout.setEnabled(true);

        if (MainActivity.networkStatus == 0) {
            if (readyCallText.getText().toString().trim().equalsIgnoreCase("Ready to Call")) {
                callLayout.setEnabled(true);
                v.startAnimation(pressAnimation);
                String number = phoneNumberField.getText().toString().trim();
                if (number.length() == 0) {
                    CallHandler callHandler = getLastCallLog();
                    if (callHandler != null && callHandler.getNumber() != null && !callHandler.getNumber().equalsIgnoreCase("")) {
                        phoneNumberField.setText(callHandler.getNumber());
                        phoneNumberField.setSelection(phoneNumberField.getText().toString().trim().length());
                        return;
                    } else {
                        showSnackbar("Please Enter PhoneNumber along with Country code");
                        return;
                    }
                } else {
                    // A second call is refused while MainActivity.currentCall is set.
                    if (MainActivity.currentCall == null) {
                        if (NetworkChecker.getInstance(app).isConnected()) {
                            // Stays disabled while the call is placed. It is re-enabled in the
                            // result handler and when onResume() runs.
                            callLayout.setEnabled(false);
                            placeCall(number);
                            return;
                        } else {
                            callLayout.setEnabled(true);
                            return;
                        }
                    } else {
                        callLayout.setEnabled(true);
                        showSnackbar("Please wait, until the previous call gets disconnected");
                        return;
                    }
                }
            } else {
                callLayout.setEnabled(true);
                return;
            }
        } else {
            showSnackbar("Please check your Network & Re-register..");
            return;
        }
    }

    /**
     * Shows a long-format snackbar in the app colours, then overrides its duration with the
     * snackbar_time resource; the "Dismiss" action closes it early.
     */
    private void showSnackbar(String msgText) {

        final Snackbar snackbar = Snackbar.make(coordinatorLayout, msgText, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(getResources().getColor(R.color.appcolor));
        TextView text = (TextView) view.findViewById(R.id.snackbar_text);
        text.setTextColor(getResources().getColor(R.color.white));
        int duration = getResources().getInteger(R.integer.snackbar_time);

        snackbar.setDuration(duration);

        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();

    }


    /**
     * Opens the contacts insert screen with the number filled in and an empty name. Request code 2
     * tells onActivityResult() to broadcast contact and call-log updates when it returns.
     */
    private void openAddContact(String number) {
        Intent addContact = new Intent(Intent.ACTION_INSERT);
        addContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
        addContact.putExtra(ContactsContract.Intents.Insert.NAME, "");
        addContact.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        startActivityForResult(addContact, 2);

    }

    /**
     * Lack of connectivity overrides any status passed in. refreshStatusView() then stores the
     * final text in this.status, which is shown and also handed to App_Sip_On. The balance is
     * hidden whenever the result is not "Ready to Call".
     */
    private void updateStatus(String status) {
        if (!NetworkChecker.getInstance(getActivity()).isConnected()) {
            status = "No Internet Connection";
        }
        refreshStatusView(status);
        if (!this.status.equalsIgnoreCase("Ready to Call")) {
            if (balanceText != null) {
                balanceLayout.setVisibility(View.GONE);
            }
        }
        readyCallText.setText(this.status);
        App_Sip_On.getInstance().setRegistrationStatus(this.status);
    }

    /**
     * A non-empty status is stored as given and hides the balance. An empty one is worked out from
     * SipState: "REGD" with an account gives "Ready to Call" and shows the balance, and every
     * other case gives "Registering...". If SipState or its registration state is null, the stored
     * status stays as it was.
     */
    private void refreshStatusView(String s) {
        if (s != null && !s.equalsIgnoreCase("")) {
            if (s.equalsIgnoreCase("No Internet Connection")) {
            } else if (s != null && s.equalsIgnoreCase("Registering...")) {
                s = "Registering...";
            }
            status = s;

            if (balanceText == null)
                return;
            balanceLayout.setVisibility(View.GONE);
        } else {
            if (SipState.getInstance() == null || SipState.getInstance().getRegistrationState() == null) {
                return;
            }
            if (SipState.getInstance().getRegistrationState().equalsIgnoreCase("REGD") && SipState.getInstance().getAccount() != null) {
                s = "Ready to Call";
            } else if (SipState.getInstance().getAccount() == null || s == null || s.equalsIgnoreCase("")) {
                s = "Registering...";
            }
            status = s;
            if (balanceText == null)
                return;
            balanceLayout.setVisibility(View.VISIBLE);
        }
    }

    // Removes the first kind of separator character found in the number
    private String stripSeparator(String phno) {
        String phoneNo = phno;
        if (phoneNo.contains("+")) {
            phoneNo = phoneNo.replace("+", "");
        } else if (phoneNo.contains("-")) {
            phoneNo = phoneNo.replace("-", "");
        } else if (phoneNo.contains("_")) {
            phoneNo = phoneNo.replace("_", "");
        } else if (phoneNo.contains("!")) {
            phoneNo = phoneNo.replace("!", "");
        } else if (phoneNo.contains("@")) {
            phoneNo = phoneNo.replace("@", "");
        } else if (phoneNo.contains("%")) {
            phoneNo = phoneNo.replace("%", "");
        }
        return phoneNo;
    }

    /**
     * Calls are refused unless SipState reports "REGD". On refusal the button is re-enabled. If
     * the label still claimed ready, the status is recomputed from SipState first.
     */
    private void placeCall(String phno) {
        if (!SipState.getInstance().getRegistrationState().equalsIgnoreCase("REGD")) {
            String snackbarMsg = "";
            callLayout.setEnabled(true);
            if (readyCallText != null &&
                    readyCallText.getText().toString().trim().equalsIgnoreCase("Ready to Call")) {
                updateStatus("");
                snackbarMsg = "Please check your internet or Re-register";
            } else {
                snackbarMsg = "Call not allowed";
            }
            showSnackbar(snackbarMsg);
            return;
        }
        // The log keeps the number as typed. The dialed number is built from the stripped copy, so
        // a leading "+" is already gone by the time the patterns run.
        CallHandler callHandler = new CallHandler();
        callHandler.setNumber(phno);
        String phoneNo = stripSeparator(phno);
        Pattern plusPattern = Pattern.compile("^[+].*");
        Matcher plusMatcher = plusPattern.matcher(phoneNo);
        // The bracket is a character class, so this matches any number whose first character is
        // '+', '|' or '0'.
        Pattern prefixPattern = Pattern.compile("^[+|00].*");
        Matcher prefixMatcher = prefixPattern.matcher(phoneNo);
        callHandler.setCallType(0);
        // Numbers not starting with one of those get "00" in front, so "4477" becomes "004477",
        // and "+4477" (stripped to "4477") also becomes "004477". "0044" is kept as is.
        if (!prefixMatcher.matches()) {
            callHandler.setDialedNumber("00" + phoneNo);
        } else if (!plusMatcher.matches()) {
            callHandler.setDialedNumber(phoneNo);
        } else {
            callHandler.setDialedNumber("00" + phoneNo.substring(1));
        }
        // The entry must be saved before the launch, since the returned CallHandler travels in the
        // intent and SipState keeps it.
        callHandler = saveCallLog(callHandler);
        Intent intent = new Intent(getActivity(), Call_activity.class);
        intent.putExtra("islocalextention", true);
        intent.putExtra("phno", phoneNo);
        intent.putExtra("call_type", 0);
        intent.putExtra("call_log", callHandler);

        // The field is cleared before the call screen opens. Request code 10 lets
        // onActivityResult() reload the balance when that screen returns OK.
        phoneNumberField.setText("");
        startActivityForResult(intent, 10);
    }

    /**
     * The CallHandler must not be null, because its contact name is set without a check. It takes
     * the name of a matching contact, or an empty name, and gets a millisecond timestamp and a
     * dd/MM/yyyy date. It is inserted only when its number is non-empty. The object returned by
     * the insert replaces the local one and is the one stored in SipState and returned, so later
     * calls to setCallType() update that entry.
     */
    private CallHandler saveCallLog(final CallHandler callHandler) {

        String customName = "";
        CallHandler newCallHandler = callHandler;
        ContactInfo contactInfo;
        if (newCallHandler != null && newCallHandler.getNumber() != null &&
                !newCallHandler.getNumber().equalsIgnoreCase("")) {
            contactInfo = ContactLookup.findByNumber(getActivity(), newCallHandler.getNumber());
            if (contactInfo != null && contactInfo.getName() != null &&
                    !contactInfo.getName().equalsIgnoreCase("")) {
                customName = contactInfo.getName();
            }
        }
        newCallHandler.setContactName(customName);
        newCallHandler.setTimestamp((new Date()).getTime());
        String stringdate = "";
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        stringdate = df.format(date);
        newCallHandler.setDate(stringdate);
        CallLogDatabase callLogDB = new CallLogDatabase(getActivity().getApplicationContext());
        callLogDB.open();

        if (newCallHandler.getNumber() != null && !newCallHandler.getNumber().equals(""))
            newCallHandler = callLogDB.insertCallLog(newCallHandler);
        // The call-log screen is told to refresh only when there is a non-null result with a
        // number.
        if (newCallHandler != null && newCallHandler.getNumber() != null)
            sendCallLogUpdate(true, "");
        callLogDB.close();
        callLogDB.release();
        SipState sipState = SipState.getInstance();
        sipState.setCallHandler(newCallHandler);
        return newCallHandler;
    }

    /**
     * Rebuilds the text character by character, with i as the 1-based index. A caret at 0 puts the
     * digit before the first character, and otherwise it goes right after character number caret.
     * Example: "123" with caret 2 and digit "9" becomes "1293" with the caret at 3. The value "-1"
     * drops that character instead and moves the caret back one. An empty field simply becomes the
     * digit.
     */
    private void appendDigit(String digit) {
        String newstring = "";
        int start = phoneNumberField.getSelectionStart();
        String existingNumber = phoneNumberField.getText().toString();
        char[] characterarray = existingNumber.toCharArray();
        if (existingNumber.length() > 0) {
            int i = 1;
            for (char a : characterarray) {
                if (i == 1 && start == 0) {
                    if (!digit.equals("-1"))
                        newstring += digit + a;
                    else
                        newstring += "";
                } else if (i == start)
                    if (!digit.equals("-1"))
                        newstring += a + digit;
                    else
                        newstring += "";
                else
                    newstring += a;
                i++;
            }
        } else {
            newstring = digit;
        }
        int position;
        if (newstring.length() > 0) {
            if (digit.equals("-1"))
                position = start - 1;
            else
                position = start + 1;
        } else {
            position = 0;
        }
        phoneNumberField.setText(newstring);
        phoneNumberField.requestFocus();
        // Above 15 characters the caret is placed one before the end rather than at the computed
        // position.
        if (newstring.length() <= 15) {
            phoneNumberField.setSelection(position);
        } else {
            phoneNumberField.setSelection(newstring.length() - 1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wires every view and listener, then shows the stored header and status, starts a balance
        // load and registers the update receiver. The order matters: updateStatus() and
        // loadBalance() need the views and preferences set earlier in this method.
        View v = inflater.inflate(R.layout.dial_activity, container, false);
        coordinatorLayout = v.findViewById(R.id.coordinatorLayout_dialpadscreen);
        // Also set in onCreate(); repeated so that loadBalance() and the network checks have it
        // when the view is rebuilt.
        app = (App_Sip_On) getActivity().getApplication();

        rootLayout = v.findViewById(R.id.root);

        preferences = getActivity().getSharedPreferences("appsettings", Context.MODE_PRIVATE);
        appSettings = getActivity().getSharedPreferences("appsettings", Context.MODE_PRIVATE);

        keyClickListener = new DialButtonClickListener();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        // The view is stored in the static field, so the latest onCreateView() decides which field
        // every static reference uses.
        phoneNumberField = (NoKeyboardEditText) v.findViewById(R.id.edit_num);
        phoneNumberField.setText("");
        phoneNumberField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());

            }
        });
        phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        headerText = (TextView) v.findViewById(R.id.header_textview);

        if (appSettings.contains("header_text")) {
            headerText.setText(appSettings.getString("header_text", "VoiceLink"));
        }else {
            headerText.setText("VoiceLink");
        }
        balanceLayout = (RelativeLayout) v.findViewById(R.id.balance_layout);
        balanceText = (TextView) v.findViewById(R.id.balance_text);
        readyCallText = (TextView) v.findViewById(R.id.text_readycall);

        key1Layout = (LinearLayout) v.findViewById(R.id.btn_1);
        key2Layout = (LinearLayout) v.findViewById(R.id.btn_2);
        key3Layout = (LinearLayout) v.findViewById(R.id.btn_3);
        key4Layout = (LinearLayout) v.findViewById(R.id.btn_4);
        key5Layout = (LinearLayout) v.findViewById(R.id.btn_5);
        key6Layout = (LinearLayout) v.findViewById(R.id.btn_6);
        key7Layout = (LinearLayout) v.findViewById(R.id.btn_7);
        key8Layout = (LinearLayout) v.findViewById(R.id.btn_8);
        key9Layout = (LinearLayout) v.findViewById(R.id.btn_9);
        key0Layout = (LinearLayout) v.findViewById(R.id.btn_0);
        keyStarLayout = (LinearLayout) v.findViewById(R.id.btn_star);
        keyHashLayout = (LinearLayout) v.findViewById(R.id.btn_hash);
        backspaceLayout = (LinearLayout) v.findViewById(R.id.btn_backspace);
        // Backspace sends a DEL key event, so the field deletes at its own caret.
        backspaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(pressAnimation);
                phoneNumberField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        // A long press clears the field. Returning false lets the normal click handling run as
        // well.
        backspaceLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                phoneNumberField.setText("");
                return false;
            }
        });

        // This key opens the contacts insert screen for the typed number; it needs a non-empty
        // number.
        contactsLayout = (LinearLayout) v.findViewById(R.id.btn_contacts);
        contactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pressAnimation);
                String number = phoneNumberField.getText().toString().trim();
                if (number.length() == 0) {
                    showSnackbar("Please Enter Number");
                } else {

                    openAddContact(number);
                }
            }
        });
        key1Layout.setOnClickListener(keyClickListener);
        key2Layout.setOnClickListener(keyClickListener);
        key3Layout.setOnClickListener(keyClickListener);
        key4Layout.setOnClickListener(keyClickListener);
        key5Layout.setOnClickListener(keyClickListener);
        key6Layout.setOnClickListener(keyClickListener);
        key7Layout.setOnClickListener(keyClickListener);
        key8Layout.setOnClickListener(keyClickListener);
        key9Layout.setOnClickListener(keyClickListener);
        key0Layout.setOnClickListener(keyClickListener);
        keyStarLayout.setOnClickListener(keyClickListener);
        keyHashLayout.setOnClickListener(keyClickListener);

        setupLongClickListeners();
        phoneNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        callLayout = (LinearLayout) v.findViewById(R.id.btn_calllayout);
        // Disabled at once to block double taps, and re-enabled here if there is no connectivity.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLayout.setEnabled(false);
                if (NetworkChecker.getInstance(app).isConnected()) {
                    onCallButtonClick(v);
                } else {
                    callLayout.setEnabled(true);
                    showSnackbar("No Internet Connection");
                }

            }
        });

        // Writes the value 2 under "VERSION_CODE" in the default preferences each time the view is
        // created.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putInt("VERSION_CODE",
                        2).apply();
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        updateHeaderText();
        // Called with an empty status, so the first label comes from SipState and the connectivity
        // check.
        updateStatus("");

        registerUpdateReceiver();
        loadBalance();

        // Registered each time the view is created and unregistered in onDestroyView().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("com.gab.arabvoice.DialActivity.REQUEST_UPDATE"));

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the call screen from placeCall() and 2 is the contact insert from
        // openAddContact(). Any other code that returns OK takes the contact branch too. That
        // branch uses the field text, which placeCall() clears before the call screen opens. The
        // field is cleared and the call button re-enabled in every case.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            loadBalance();
        } else if (requestCode != 10 && (resultCode == Activity.RESULT_OK || requestCode == 2)
                )// addcontact case
        {
            String numberAdded = phoneNumberField.getText().toString().trim();
            if (numberAdded != null && numberAdded.length() > 0) {
                sendCallLogUpdate(true, numberAdded);
                sendContactsUpdate(true);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            Toast.makeText(getActivity(), "Incoming call onActivityResult", Toast.LENGTH_LONG)
                    .show();
        }
        phoneNumberField.setText("");
        callLayout.setEnabled(true);

    }

    /**
     * Sends a local broadcast on the call-log update action with the flag and an optional added
     * number. Only receivers in this app process can get it.
     */
    public void sendCallLogUpdate(boolean update, String phoneNumber) {
        Intent callLogIntent = new Intent(
                "com.gab.arabvoice.CallLogsActivity.REQUEST_UPDATE");
        callLogIntent.putExtra("Updation", update);
        callLogIntent.putExtra("addednumber", phoneNumber);
        localBroadcastManager.sendBroadcast(callLogIntent);
    }

    /**
     * The request URL is the "footer_color" preference joined with the "username" preference.
     * Nothing is sent when the app, its Retrofit instance or a well-formed URL is missing. Both
     * callbacks release the wake lock.
     */
    public void loadBalance() {
        String url = preferences.getString("footer_color", "")
                + preferences.getString("username", "");

        if (app != null && app.getRetrofit() != null && isValidUrl(url)) {
            app.getRetrofit().create(BalanceService.class)
                    .getBalance(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        if (response.body() != null &&
                                !response.body().equalsIgnoreCase("")) {
                            String balance = response.body();
                            preferences = getActivity().getSharedPreferences("appsettings", Context.MODE_PRIVATE);
                            String id = "";
                            // A "bg_gradient_start" value of "1" strips non-numeric characters, so
                            // "USD 12.50" shows as "12.50".
                            if (preferences.contains("bg_gradient_start")) {
                                id = preferences.getString("bg_gradient_start", "");
                            }
                            Pattern letterspattern = Pattern.compile("[a-zA-Z]");

                            if (id != null && id.equalsIgnoreCase("1")) {
                                String newBalance = balance.replaceAll("[^0-9\\\\d.]", "");
                                balance = newBalance;
                            } else if (!letterspattern.matcher(balance).find()) {
                                if (balance.matches(".*\\d+.*")
                                        || balance.matches("[0-9]+")) {
                                    Double da = Double.parseDouble(balance);
                                    DecimalFormat df = new DecimalFormat("##.####");
                                    balance = df.format(da);
                                    balance = "" + Double.parseDouble(balance);
                                }
                            } else {
                                balanceText.setText("Bal:" + balance);
                            }
                            balanceText.setText("Bal:" + balance);
                        } else {
                            String error = "";
                            if (response.body() != null &&
                                    !response.body().equalsIgnoreCase("")) {
                                error = response.body();
                                balanceText.setText("Bal:" + error);
                            } else {
                                balanceText.setText("Bal:");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The wake lock acquired in onStart() is released when the balance request
                    // completes, on success or on failure.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.v("error", call.toString());
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            });
        }
    }

    /**
     * Both URL parsing and URI conversion must succeed. A string without a protocol, such as
     * "abc", fails and returns false.
     */
    public boolean isValidUrl(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Writes the new status onto the CallHandler that saveCallLog() put in SipState, updates that
     * row, and refreshes the call-log screen. If SipState has no handler yet, the code throws when
     * it sets the status.
     */
    public void setCallType(int mode) {
        CallHandler callHandler = null;
        CallLogDatabase calllogDbObj;
        if (SipState.getInstance() != null) {
            callHandler = SipState.getInstance().getCallHandler();
            callHandler.setCallStatus(mode);
        }

        Context applicationContext = getActivity().getApplicationContext();
        calllogDbObj = new CallLogDatabase(applicationContext);
        calllogDbObj.open();
        calllogDbObj.updateCallLog(callHandler);
        calllogDbObj.close();
        calllogDbObj.release();
        sendCallLogUpdate(true, "");


    }

    /**
     * Publishes this fragment and its Handler in static fields. Messages posted before this runs
     * have no handler to reach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        instance = this;
        handler = messageHandler;
        app = (App_Sip_On) getActivity().getApplication();


    }

    /**
     * Code 3 carries a RegistrationStatus. Code 2 carries call-state CallInfo, which is passed on
     * to Call_activity and logged by CallLogTask on disconnect. Code 1 signals an incoming call.
     * Every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 3) {
            String s = "";
            if (msg.obj != null) {
                RegistrationStatus registrationStatus = (RegistrationStatus) msg.obj;
                s = registrationStatus.getMessage();
            }
            // Success sets "Ready to Call" directly, skipping the connectivity check and the
            // balance visibility toggle in updateStatus(). Any other text, including empty text
            // when msg.obj is null, goes through updateStatus().
            if (s.equalsIgnoreCase("Registration successful")) {
                s = "Ready to Call";
                status = s;
                readyCallText.setText(status);
            } else
                updateStatus(s);
        } else if (msg.what == 2) {
            CallInfo callInfo = (CallInfo) msg.obj;
            if (Call_activity.messageHandler != null) {
                Message.obtain(Call_activity.messageHandler, 2, callInfo).sendToTarget();
            }

            if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                // getInstance() returns this fragment, since onCreate() stored it; a disconnected
                // call is saved to the log off the main thread.
                new CallLogTask(getInstance().getActivity()).execute(callInfo);
                if (isDisconnecting){
                    isDisconnecting=false;
                }
            }
        } else if (msg.what == 1) {
            currentCallInfo = (CallInfo) msg.obj;
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);

            ComponentName topActivity = getTopActivity();
            // The incoming screen opens only when Call_activity is not already on top.
            if (!topActivity.getClassName().equals(Call_activity.class.getName())) {
                String phoneNumber = "";
                String remoteUri = null;
                String caller = currentCallInfo.getRemoteUri();
                String regex = "\"([^\"]*)\"";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(caller);
                // The quoted form applies only when the whole remote URI is a quoted string; then
                // the text inside the quotes becomes the number.
                if (matcher.matches()) {
                    matcher.reset();
                    while (matcher.find()) {
                        phoneNumber = matcher.group(1);
                    }
                } else {
                    // Fallback takes what follows the first ':' up to '@', or to the end when there
                    // is no '@'. For example "sip:4477@host" yields "4477".
                    remoteUri = caller.substring(caller.indexOf(":") + 1, caller.indexOf("@") < 0 ? caller.length() : caller.indexOf("@"));
                    phoneNumber = remoteUri;
                }

                // Incoming calls are logged with call type 1. The number is not stripped, so
                // "+4477" is dialed as "004477" and "4477" as "004477".
                CallHandler callHandler = new CallHandler();
                callHandler.setNumber(phoneNumber);
                callHandler.setCallType(1);
                Pattern plusPattern = Pattern.compile("^[+].*");
                Matcher plusMatcher = plusPattern.matcher(phoneNumber);
                Pattern prefixPattern = Pattern.compile("^[+|00].*");
                Matcher prefixMatcher = prefixPattern.matcher(phoneNumber);

                if (!prefixMatcher.matches()) {
                    callHandler.setDialedNumber("00" + phoneNumber);
                } else if (!plusMatcher.matches()) {
                    callHandler.setDialedNumber(phoneNumber);
                } else {
                    callHandler.setDialedNumber("00" + phoneNumber.substring(1));
                }

                callHandler = saveCallLog(callHandler);
                Intent callIntent = new Intent(getActivity(), Call_activity.class);
                // A new-task flag is set because the screen may start while the dialpad is not in
                // front.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.putExtra("islocalextention", true);
                callIntent.putExtra("phno", phoneNumber);
                callIntent.putExtra("call_log", callHandler);
                callIntent.putExtra("call_type", 1);
                callIntent.putExtra("call_from", "from_callogview");
                // Prepared before the call screen starts.
                SipManager.prepareIncomingCall();
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
                startActivity(callIntent);
            }
        }
        return true;
    }

    /**
     * Local broadcast telling the contacts screen to reload; it is sent after a contact insert
     * returns.
     */
    public void sendContactsUpdate(boolean update) {
        Intent contactsIntent = new Intent("com.caldevan.ContactsActivity.REQUEST_UPDATE");
        contactsIntent.putExtra("Updation", update);
        localBroadcastManager.sendBroadcast(contactsIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Newly acquired in each onStart() call, and the field is overwritten each time.
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A new partial wake lock is acquired each time onStart() runs; onStop() releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "no:sleep");
        wakeLock.acquire();
    }

    @Override
    public void onStop() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores a number saved by other code, puts the caret at its end, and re-enables the
        // call button that placeCall() disabled.
        if (savedNumber != null && phoneNumberField != null) {
            phoneNumberField.setText(savedNumber);
            phoneNumberField.setSelection(phoneNumberField.getText().toString()
                    .trim().length());
        }
        if (phoneNumberField != null) {
            phoneNumberField.setFocusableInTouchMode(true);
            phoneNumberField.requestFocus();
        }
        if (callLayout != null) {
            callLayout.setEnabled(true);
        }
        KeyboardUtils.hideKeyboard(getActivity());

    }


    @Override
    public void onPause() {
        // Cleared here, so a saved number is restored at most until onPause() runs.
        savedNumber = "";
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration at the end of onCreateView(), so a rebuilt view does not
        // leave the old receiver registered.
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    public class DialButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Each key view's tag holds the string to insert, so the layout decides what each key
            // types.
            String value = (String) view.getTag();
            appendDigit(value);
        }
    }


}
