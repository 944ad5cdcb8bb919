/*
 * Builds the "more" screen: three tappable rows (settings, invite, sign-out) and two banner ads,
 * and holds a partial wake lock from onStart() to onStop(). Tapping settings opens
 * SettingsActivity with request code 999, but only when SipState reports a non-null SIP URI. Its
 * RESULT_OK comes back through onActivityResult, which sets the host activity's result, copying
 * VPN connection extras when present, and switches MainActivity's pager to the first page.
 * Sign-out is handed to MainActivity.confirmLogout().
 */
package com.caldevan.ks.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.App_Sip_On;
import com.caldevan.ks.MainActivity;
import com.caldevan.ks.SettingsActivity;
import com.caldevan.ks.sip.SipState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MoreFragment extends Fragment implements OnClickListener {

	private LinearLayout settingsLayout, inviteLayout, signOutLayout;

	private AdView adView;
	private AdView adView2;

	/**
	 * Null until the first onStart(). Each onStart() replaces it with a new lock, and onStop()
	 * releases it.
	 */
	PowerManager.WakeLock wakeLock;

	App_Sip_On app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot true, inflate returns the wrapper itself, so v is the wrapper and the
		// findViewById calls below search the layout inflated inside it.
		LinearLayout wrapper = new LinearLayout(getActivity());
		View v = inflater.inflate(R.layout.activity_more, wrapper, true);

		settingsLayout = (LinearLayout) v.findViewById(R.id.settings_layout);
		inviteLayout = (LinearLayout) v.findViewById(R.id.invite_layout);
		signOutLayout = (LinearLayout) v.findViewById(R.id.signout_layout);

		settingsLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		signOutLayout.setOnClickListener(this);

		adView = (AdView) v.findViewById(R.id.adView);
		adView2 = (AdView) v.findViewById(R.id.adView1);

		// Each ad view gets its own freshly built request, so the two loads do not depend on each
		// other.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		AdRequest adRequest2 = new AdRequest.Builder().build();
		adView2.loadAd(adRequest2);

		// Releases a lock held from an earlier onStart() call. isHeld is checked first because releasing
		// a reference-counted wake lock that is not held throws.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 999 is the request code onClick passes when it starts SettingsActivity; results for any
		// other request, or any non-OK result, are ignored.
		if (requestCode == 999) {
			if (resultCode == Activity.RESULT_OK) {

				// Without the disconnectVpnFlag extra, the host activity returns a plain RESULT_OK
				// with no data.
				if (data == null || !data.hasExtra("disconnectVpnFlag")) {
					getActivity().setResult(Activity.RESULT_OK);
					if (MainActivity.getInstance() != null
							&& MainActivity.getInstance().viewPager != null)
						MainActivity.getInstance().viewPager.setCurrentItem(0);

				} else {
					boolean disconnectVpnFlag = data.getBooleanExtra(
							"disconnectVpnFlag", false);

					// Missing extras fall back to 0 for the ports, null for the strings and false
					// for displayProgress. They are written onto the activity's own launch intent,
					// which is then returned as the result data.
					int sLocalport = data.getIntExtra("sLocalport", 0);
					int sRemoteport = data.getIntExtra("sRemoteport", 0);
					String sRemotehost = data.getStringExtra("sRemotehost");
					String sPkcspass = data.getStringExtra("sPkcspass");
					boolean displayProgress = data.getBooleanExtra(
							"displayProgress", false);
					Intent i = getActivity().getIntent();
					i.putExtra("disconnectVpnFlag", disconnectVpnFlag);
					i.putExtra("sLocalport", sLocalport);
					i.putExtra("sRemotehost", sRemotehost);
					i.putExtra("sRemoteport", sRemoteport);
					i.putExtra("sPkcspass", sPkcspass);
					i.putExtra("displayProgress", displayProgress);
					getActivity().setResult(Activity.RESULT_OK, i);
					if (MainActivity.getInstance() != null
							&& MainActivity.getInstance().viewPager != null)
					MainActivity.getInstance().viewPager.setCurrentItem(0);
				}

			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the application object to be an App_Sip_On, or it throws
		// ClassCastException.
		app = (App_Sip_On) getActivity().getApplication();
	}

	@Override
	public void onStart() {
		super.onStart();
		final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// Each call builds and acquires a new partial wake lock with no timeout, keeping the CPU
		// running while the screen may turn off, until onStop() releases it.
		this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"ContactsWake:Lock");
		this.wakeLock.acquire();
	}

	@Override
	public void onStop() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Intent settingsIntent;

		switch (v.getId()) {

		case R.id.invite_layout:
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The chooser offers apps that accept text/html shares; the subject and body travel as
            // EXTRA_SUBJECT and EXTRA_TEXT.
            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "TalkWave Invitation");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                  "Hey,I just downloaded TalkWave on my Android.It is smart phone VOIP calling App for crystal clear Voice to place low cost international calls.Please contact your near by VOIP Service Providers for Operator code,UserName and Password");

            startActivity(Intent.createChooser(sendIntent,
                    "Share"));
			break;

		case R.id.settings_layout:

			settingsIntent = new Intent(getActivity(), SettingsActivity.class);
			// SipState starts sipUri as an empty string, not null, so only an explicit
			// setSipUri(null) blocks settings and shows the wait toast instead.
			if (SipState.getInstance().getSipUri() != null) {
				startActivityForResult(settingsIntent, 999);
			} else {
				Toast.makeText(getActivity(), "Registration in progress \n please wait...", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.signout_layout:

			// The logout confirmation and everything after it are handled by MainActivity.
			MainActivity.getInstance().confirmLogout();

			break;

		}
	}

}
