/*
 * Fills the form from the "appsettings" preferences. On save it builds a SipSettings from the
 * stored operator code and the trimmed fields. When SIP is running, it makes these SipState's
 * settings, shows "Registering..." and attaches the current listener again. In every case it
 * returns RESULT_OK and closes.
 */
package com.caldevan.ks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.sip.SipManager;
import com.caldevan.ks.sip.SipSettings;
import com.caldevan.ks.sip.SipState;

/**
 * The account settings: shows the operator code and the account, and lets the user change the
 * username and password. The change becomes the pending settings with a re-login pending, SIP
 * re-registers with it, and MainActivity stores it once the switch accepts it.
 */
public class SettingsActivity extends AppCompatActivity {
    public static Activity parentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The same preferences file supplies the operator code, username and password; the
        // operator code cannot be edited here.
        final SharedPreferences prefs = getSharedPreferences("appsettings", Context.MODE_PRIVATE);
        final EditText usernameField = (EditText) findViewById(R.id.settings_username);
        final EditText passwordField = (EditText) findViewById(R.id.settings_password);
        ((TextView) findViewById(R.id.settings_account)).setText("Operator code: " + prefs.getString("opcode", ""));
        usernameField.setText(prefs.getString("username", ""));
        passwordField.setText(prefs.getString("password", ""));
        findViewById(R.id.settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SipSettings settings = new SipSettings();
                settings.setOpcode(prefs.getString("opcode", ""));
                // Both fields are trimmed, so spaces around the entered name and password are
                // never sent.
                settings.setUsername(usernameField.getText().toString().trim());
                settings.setPassword(passwordField.getText().toString().trim());
                App_Sip_On app = (App_Sip_On) getApplication();
                app.setPendingSettings(settings);
                // Both values are set before re-registration starts, so the registration result
                // can find the pending settings.
                app.setReloginPending(true);
                // With no running SIP stack, the change only waits as pending settings.
                if (SipState.getInstance() != null && SipManager.getInstance() != null) {
                    SipState.getInstance().setSettings(settings);
                    MainActivity.getInstance().sendLoginStatus(true, "Registering...");
                    // The listener is attached only after setSettings, so the manager already
                    // holds the new username and password.
                    SipManager.getInstance().attachListener(SipManager.currentListener);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
