/*
 * Runs both the login form and the four-tab dialer in one screen, swapping which layout is
 * visible. onCreate loads the "appsettings" preferences and calls checkSavedLogin, which either
 * logs in automatically from stored credentials or builds the login form. login either reuses a
 * cached switch address or calls authenticate; a successful Retrofit reply is decoded and stored
 * by saveSettings, and startObserverService then passes SipSettings to SipState and starts or
 * restarts MyAppObserverService. Registration and call events come back as Messages on the static
 * uiHandler and are handled in handleMessage, which updates preference flags and sends local
 * broadcasts. Connectivity callbacks dismiss dialogs, hang up or reinvite calls, and schedule
 * delayed notices on the shared handler.
 */
package com.caldevan.ks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gab.arabvoice.ks.R;
import com.caldevan.ks.Utililties.KeyboardUtils;
import com.caldevan.ks.Utililties.SipUtility;
import com.caldevan.ks.dialer.CallLogFragment;
import com.caldevan.ks.dialer.ContactsFragment;
import com.caldevan.ks.dialer.DialpadFragment;
import com.caldevan.ks.dialer.MoreFragment;
import com.caldevan.ks.interfaces.AuthService;
import com.caldevan.ks.interfaces.ConnectionObserver;
import com.caldevan.ks.interfaces.DialerCallback;
import com.caldevan.ks.model.AuthResponse;
import com.caldevan.ks.model.Contact;
import com.caldevan.ks.model.RegistrationStatus;
import com.caldevan.ks.model.StatusMessage;
import com.caldevan.ks.sip.SipCall;
import com.caldevan.ks.sip.SipManager;
import com.caldevan.ks.sip.SipSettings;
import com.caldevan.ks.sip.SipState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_status_code;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements Handler.Callback, LoaderManager.LoaderCallbacks<Cursor>, ConnectivityReceiver.ConnectivityListener, ConnectionObserver {
    /**
     * Created in onCreate with this activity as its Callback, so a Message posted here by another
     * component is handled in handleMessage on the main thread. It stays null until the first
     * onCreate runs.
     */
    public static Handler uiHandler;
	public static int networkStatus;
	/**
	 * Set in onCreate and returned by getInstance(). authenticate uses it as the context for its
	 * progress dialog, and handleMessage uses it to reach the Application.
	 */
	static MainActivity instance;
    /**
     * Holds the delayed network-unavailable checks. Several paths call
     * removeCallbacksAndMessages(null) on it, which drops every pending runnable, so anything else
     * posted here would be cancelled too.
     */
    private Handler handler = new Handler();
	App_Sip_On app;
	ConnectivityReceiver connectivityReceiver;
	SharedPreferences prefs;
	EditText usernameField;
	EditText passwordField;
	RelativeLayout loginButtonLayout;
	String bgGradientStart;
	/**
	 * Becomes true only after a 200 registration result arrives while the login form is showing.
	 * Every login attempt resets it to false.
	 */
	public boolean loginInProgress;
	private Intent serviceIntent=null;
	private RelativeLayout tabhoseLayout;
	private RelativeLayout loginScreenLayout;
	public static boolean isRunning;
	public static boolean hasPendingLogin;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Separate preference file whose "spid" key holds a process id. onCreate seeds it, and
	 * startObserverService uses it to tell whether the running service belongs to an earlier
	 * process.
	 */
	private SharedPreferences pidPrefs=null;
	private String previousPid,currentPid;
	private SipUtility progressDialog ;
	private CoordinatorLayout coordinatorLayout;
	private CoordinatorLayout loginCoordinatorLayout;
	private Snackbar snackbar;
	private SipState sipState=null;
	/**
	 * Alternates between 0 and 1 across the 10-second offline timers in onConnectivityChanged. A
	 * reconnect resets it to 0.
	 */
	private int retryCount=0;
	/**
	 * Holds the code returned by checkCredentials. Only the auto-login path assigns it, so the
	 * login button passes whatever value it already holds, which is 0 on a fresh start.
	 */
	private int loginState=0;
	private boolean autoLogin;
	private boolean isLoginScreen;
	private boolean isLoggingIn;
	private boolean passwordVisible=false;
	private CheckBox rememberCheckBox;
	public TabLayout tabLayout;
	public ViewPager viewPager;
	public AppBarLayout appBar;
	/**
	 * Boxed Boolean that checkSavedLogin assigns during onCreate, before onResume unboxes it.
	 */
	private Boolean saveLogin;
	private Boolean remember;
	/**
	 * A non-null value means a SIP call is in progress. handleMessage sets it for an incoming call
	 * and rejects any further incoming call as busy while it is set.
	 */
	public static SipCall currentCall;
	@SuppressLint("InvalidWakeLockTag")
	PowerManager.WakeLock wakeLock;
	/**
	 * Allows exactly one reinvite after the network returns: the reinvite sets it to 1, and each
	 * registration result in handleMessage puts it back to 0.
	 */
	public static int reinviteCount;
	public ArrayList<Contact> contactList;
	private AppCompatImageView tabIcon;
	private TextView tabTitle;
	private boolean contactsLoaded;
	private boolean permissionsGranted;
	private LocalBroadcastManager broadcastManager;
	private ConnectionObserver observer;
	private DialerCallback callbackFragment;
	public Cursor contactCursor;
	/**
	 * Takes the values "denied_all", "allgranted", "denied" or "neverasked". It is mirrored to the
	 * "permissions" preference, which the login button checks before it logs in.
	 */
	String permissionState="denied_all";
	private AdView adView;
	/**
	 * Requested together with request code 400. onRequestPermissionsResult walks the grant results
	 * in this same order.
	 */
	String[] requiredPermissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.RECORD_AUDIO};
    /**
     * Below Android M the method skips any check and records "allgranted". On M and later, if any
     * of the five permissions is missing, it requests all five with code 400 and returns false.
     * The answer arrives later in onRequestPermissionsResult, so a caller must not assume the
     * permissions are granted once this returns.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int changeAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
            int phoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int recordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

            if (result != PackageManager.PERMISSION_GRANTED || readContacts != PackageManager.PERMISSION_GRANTED || changeAudio != PackageManager.PERMISSION_GRANTED || phoneState != PackageManager.PERMISSION_GRANTED || recordAudio != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(requiredPermissions, 400);
                return false;
            }
        }
        permissionState = "allgranted";
        prefs.edit().putString("permissions", permissionState).commit();
        return true;
    }
    /**
     * Because the SDK test is joined to the others with AND, this returns false on any device
     * below M. In that case onCreate falls back to the stored "permissions" value.
     */
    private boolean hasAllPermissions() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int changeAudio = ContextCompat.checkSelfPermission(this,Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int phoneState =ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
        int recordAudio = ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && result == PackageManager.PERMISSION_GRANTED && readContacts == PackageManager.PERMISSION_GRANTED && changeAudio == PackageManager.PERMISSION_GRANTED && phoneState == PackageManager.PERMISSION_GRANTED && recordAudio == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 comes only from loadContacts, which asks for READ_CONTACTS alone, so index 0 is
        // that permission. A grant calls loadContacts again, which then starts the contact loader.
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 400) {
            // The state ends as "allgranted" only if no denied entry breaks the loop. For example,
            // [granted, denied with rationale] sets "allgranted" and then "denied" before
            // breaking. A denied entry with no rationale fails the checkSelfPermission test and
            // becomes "neverasked".
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                Log.v("permission", permission + "state :" + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        permissionState = "denied";
                        break;
                    }
                    if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionState = "neverasked";
                        break;
                    }
                    Log.v("allowed", permission);
                }
                permissionState = "allgranted";
            }
            Log.v("permissionstate", "permissionstate: " + permissionState);
            // "denied" opens a dialog whose Grant button runs checkPermissions again. "neverasked"
            // sends the user to the system settings page, because the system will not prompt for
            // those permissions again.
            if (permissionState.equalsIgnoreCase("denied")) {
                showPermissionRationale();
            } else if (permissionState.equalsIgnoreCase("neverasked")) {
                showSettingsDialog();
            }
            // Saved so the login button and the next onCreate read the same outcome instead of
            // asking the system again.
            prefs.edit().putString("permissions", permissionState).commit();
        }
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please allow all permissions to Login");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI built from this app's package name makes the settings screen
                // open on this app's own details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.show();
    }
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need all Permissions");
        builder.setMessage("Please allow all permissions to Login");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                checkPermissions();
            }
        });
        builder.show();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The method returns without calling super, so the space key never reaches the activity's
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_SPACE) {
			// ignore the space key
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Records LoginStatus false and commits it synchronously before the process is killed, so the
	 * next launch treats the user as logged out. The 0 ms post lets the progress dialog appear
	 * before SipState is flagged to stop, the activity finishes, and the process ends through both
	 * killProcess and System.exit.
	 */
	private void exitApp(){
		progressDialog = SipUtility.show(this, "",  true, true, null);
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean("LoginStatus",
				false);
		prefsEditor.commit();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(SipState.getInstance()!=null){
					SipState.getInstance().setStopRequested(true);
				}
				if(SipState.getInstance()!=null){
					SipState.getInstance().setActive(false);
				}
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				MainActivity.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			}
		},0);
	}
	@SuppressLint("CommitPrefEdits")
	private void showNoInternetMessage() {
		// The "No Internet Connection" snackbar needs the tab screen's coordinatorLayout. If that
		// layout was not found, a Toast is shown instead.
		if(this.coordinatorLayout!=null){
			final Snackbar snack = Snackbar.make(coordinatorLayout, "No Internet Connection", Snackbar.LENGTH_SHORT);
			View sbView = snack.getView();
			TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snack.setDuration(getResources().getInteger(R.integer.snackbar_time));
			snack.setAction("Dismiss", new OnClickListener() {
				@Override
				public void onClick(View view) {
					snack.dismiss();
				}
			});
			snack.setActionTextColor(Color.RED);
			snack.show();
		}else {
			Toast.makeText(this,"No Internet Connection",Toast.LENGTH_SHORT).show();
		}
	}
    /**
     * Returns 3 when any of the saved opcode, username or password is empty, 2 when all three
     * match the arguments, and 1 otherwise. Matching ignores case, including for the password. For
     * example, saved "User"/"Pw1" against "user"/"pw1" with the same opcode returns 2, which lets
     * login skip the network authentication.
     */
    private int checkCredentials(String opcode, String uname, String pwd) {
	       String savedOpcode = prefs.getString("opcode", "");
	       String savedUsername = prefs.getString("username", "");
	       String savedPassword = prefs.getString("password", "");

	       if(!savedOpcode.equalsIgnoreCase("") && !savedUsername.equalsIgnoreCase("") && !savedPassword.equalsIgnoreCase("")){

	    	   if (savedOpcode.equalsIgnoreCase(opcode) && savedUsername.equalsIgnoreCase(uname) && savedPassword.equalsIgnoreCase(pwd)) {
	    		   return 2;
	    	   }else{
	    		   return 1;
	    	   }
	       }else{
	    	   return 3;
	       }
	}
    @SuppressLint("InflateParams")
	private void showExitDialog(Context context,String title,String message) {
		final Dialog dialog = new Dialog(context);
  	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	 View view = inflater.inflate(R.layout.alertdialog_okcancel_layout, null, false);

       	 dialog.setCanceledOnTouchOutside(false);
        	dialog.setContentView(view);
        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       	 TextView msgtv = (TextView)dialog.findViewById(R.id.dialogmessage_textview);
       	 msgtv.setText(message);
       	 Button button = (Button)dialog.findViewById(R.id.dialogok_button);
		button.setOnClickListener(new OnClickListener() {
   			@Override
   			   public void onClick(View v) {
   				dialog.dismiss();
				 exitApp();
   			  }
   			});
		Button dButton = (Button)dialog.findViewById(R.id.dialogcancel_button);
		dButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
       	dialog.show();
  	}
	/**
	 * Shows message in the OK-only dialog layout. If toFocus is non-null, OK moves focus to that
	 * field and toggles the soft keyboard. Every caller here passes null, so OK only closes the
	 * dialog.
	 */
	private void showDialogFocusField(Context context, String title, String message, boolean isMaster, final EditText toFocus, String messageType) {
		final Dialog dialog = new Dialog(context);
  	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	 View view = inflater.inflate(R.layout.alertdialog_layout, null, false);

       	 dialog.setCanceledOnTouchOutside(false);
        	dialog.setContentView(view);
        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       	 TextView msgtv = (TextView)dialog.findViewById(R.id.dialogmessage_textview);
       	 msgtv.setText(message);
       	 Button button = (Button)dialog.findViewById(R.id.dialogok_button);
		button.setOnClickListener(new OnClickListener() {

   			@Override
   			   public void onClick(View v) {
   				dialog.dismiss();
					if(toFocus!=null){
					toFocus.requestFocus();
					toggleKeyboard();
					}
   			  }
   			});
       	dialog.show();
  	}
	/**
	 * Builds the tab screen. The fragments are added in the order dialpad, call log, contacts,
	 * more, which must match the indexes of tabIcons and tabTitles. The tabs that the loop
	 * customises exist because onCreate linked tabLayout to viewPager, so setting the adapter
	 * creates one tab per fragment.
	 */
	private void setupTabs(final ViewPager viewPager) {
		// Dismisses and forgets the app-wide alert dialog so a login error left over from the form
		// does not stay on top of the tabs.
		if(App_Sip_On.getInstance()!=null){
			if(App_Sip_On.getInstance().getAlertDialog()!=null){
				App_Sip_On.getInstance().getAlertDialog().dismiss();
				App_Sip_On.getInstance().setAlertDialog(null);
			}
		}
		tabhoseLayout.setVisibility(View.VISIBLE);
		loginScreenLayout.setVisibility(View.GONE);
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new DialpadFragment(), "");
		adapter.addFragment(new CallLogFragment(),"");
	    adapter.addFragment(new ContactsFragment(), "");
       	adapter.addFragment(new MoreFragment(), "");
       	viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		// Replaces each tab's default content with an inflated icon-and-title view. The tabTitle
		// and tabIcon fields are reused for each tab and end up pointing at the last one.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			View tabView=LayoutInflater.from(this).inflate(R.layout.tab_layout,null);
			tabTitle=(TextView)tabView.findViewById(R.id.txttab);
			tabTitle.setText(tabTitles[i]);
			tabIcon=(AppCompatImageView)tabView.findViewById(R.id.image);
			tabIcon.setImageResource(tabIcons[i]);
			tabTitle.setTextColor(getResources().getColor(R.color.text_icons_color));
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(tabView);
		}
		// The first child of the TabLayout is normally the LinearLayout strip that holds the tabs.
		// The instanceof guard skips the divider styling if it is not. A 1x1 shape in the icon
		// colour becomes the divider drawn between tabs.
		View vg = tabLayout.getChildAt(0);
		if(vg instanceof LinearLayout)
		{
			final LinearLayout llTabs = (LinearLayout)vg;
			llTabs.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(getResources().getColor(R.color.text_icons_color));
			shape.setSize(1,1);
			llTabs.setDividerPadding(1);
			llTabs.setDividerDrawable(shape);
		}
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				for(int i=0;i<tabLayout.getTabCount();i++){
					// Index 2 is the contacts tab, where the keyboard is shown for search; every
					// other tab keeps it hidden. This line runs once per loop pass but sets the
					// same mode each time.
					getWindow().setSoftInputMode(tab.getPosition()==2?WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE:WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					tabIcon=(AppCompatImageView)tabLayout.getTabAt(i).getCustomView().findViewById(R.id.image);
					tabTitle=(TextView)tabLayout.getTabAt(i).getCustomView().findViewById(R.id.txttab);
					// Every tab, including the selected one, is reset to its normal icon and
					// colour, so selection does not change a tab's look.
					tabIcon.setImageResource(tabIcons[i]);
					tabTitle.setTextColor(getResources().getColor(R.color.text_icons_color));
				}
				InputMethodManager inputManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputManager.isAcceptingText()){
					KeyboardUtils.hideKeyboard(MainActivity.this);
				}
				// Each tab switch clears the dialpad number, gives it focus and re-enables the
				// call button, but only when the fragment instance and both of its views exist.
				if(DialpadFragment.getInstance()!=null){
					if(DialpadFragment.getInstance().phoneNumberField!=null){
						if(DialpadFragment.getInstance().callLayout!=null){
							DialpadFragment.getInstance().phoneNumberField.setText("");
							DialpadFragment.getInstance().phoneNumberField.requestFocus();
							DialpadFragment.getInstance().callLayout.setEnabled(true);
						}
					}
				}
				// Clears the contacts search text so the list is unfiltered when the user comes
				// back to it.
				if(ContactsFragment.searchField!=null){
					if(ContactsFragment.searchField.getText()!=null){
						if(ContactsFragment.searchField.getText().length()>0){
							ContactsFragment.searchField.setText("");
						}
					}
				}
				viewPager.setCurrentItem(tab.getPosition());
			}
		});
		// LoginStatus true marks that the tab screen is up. onConnectivityChanged reads it to
		// choose between running the login flow again and re-registering.
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean("LoginStatus",
				true);
		prefsEditor.commit();
		viewPager.setCurrentItem(0);
		contactList=new ArrayList<>();
		// Contacts load here only once a login has been saved. Otherwise they wait until a later
		// setupTabs call or a permission grant.
		saveLogin = prefs.getBoolean("saveLogin", false);
		if(saveLogin){
			loadContacts();
		}
	}
	/**
	 * Keeps fragments and titles in two parallel lists, so addFragment must be the only way to add
	 * entries. Titles are empty because the custom tab views supply the text.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
            return fragments.get(position);
        }
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}
	private String opcode ;
    private String username;
    private String password;
    /**
     * Indexed by tab position, so the order must match the fragments added in setupTabs.
     */
    private int[] tabIcons = {
			R.drawable.ic_keypad,
			R.drawable.ic_callhistory,
			R.drawable.ic_contact_user1,
			R.drawable.ic_more};
	private String[] tabTitles={"Dialpad","Call Logs","Contacts","More"};
	@SuppressLint("CommitPrefEdits")
	private void checkSavedLogin(String bridgeStatus) {
       	System.out.println("*** called " +bridgeStatus);
		opcode = getResources().getString(
				R.string.opcode_text);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		remember = prefs.getBoolean("remember", false);
		bgGradientStart = prefs.getString("bg_gradient_start", "");
		saveLogin = prefs.getBoolean("saveLogin", false);
		if(remember && saveLogin){
			if (opcode.trim().length() > 0 &&username.trim().length() > 0 && password.trim().length() > 0 && !bgGradientStart.isEmpty()) {
				isLoginScreen=false;
				autoLogin=true;
				setupTabs(viewPager);
				// With a network, the tabs are shown first and the preference status is set to
				// "Registering..." before login runs with isLoginScreen false. Without a network,
				// the tabs stay visible with a message, and a later connectivity change can start
				// the login again.
				if(app.isNetworkAvailable(this)){
				loginInProgress=false;
				SharedPreferences.Editor statusEditor = prefs.edit();
				statusEditor.putString("app_logout_status", "Registering...");
				statusEditor.commit();
                loginState=checkCredentials(opcode.trim(), username.trim(), password.trim());
				login(opcode.trim(), username.trim(), password.trim(), loginState, isLoginScreen);
				} else{
					loginInProgress=false;
					showNoInternetMessage();
				}
			}else{
				// Login form path. The else branch further down builds the same form, so any
				// change to the form has to be made in both branches.
				AdRequest adRequest = new AdRequest.Builder()
						.build();
				adView.loadAd(adRequest);
				tabhoseLayout.setVisibility(View.GONE);
				loginScreenLayout.setVisibility(View.VISIBLE);
				isLoginScreen=true;
				autoLogin=false;
				usernameField = (EditText) findViewById(R.id.edit_uname);
				passwordField = (EditText) findViewById(R.id.edit_pwd);
				loginButtonLayout = (RelativeLayout) findViewById(R.id.btn_loginLayout);
				rememberCheckBox=(CheckBox)findViewById(R.id.chkboxlogin);
				loginCoordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout_login);
				// If any character in the inserted text is whitespace, returning "" throws away
				// the whole insertion; returning null keeps it. For example, pasting "ab c"
				// inserts nothing, while typing "abc" is accepted.
				InputFilter userFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						for (int i = start; i < end; i++) {
							if (Character.isWhitespace(source.charAt(i))) {
								return "";
							}
						}
						return null;
					}
				};
				usernameField.setFilters(new InputFilter[]{userFilter});
				usernameField.setText(username);
				// A pre-filled username moves focus to the password field. An empty username
				// instead ticks the remember box by default.
				if(usernameField.getText().toString().length()>0){
					passwordField.setCursorVisible(true);
					passwordField.requestFocus();
				}else{
					rememberCheckBox.setChecked(true);
				}
				setSoftInputStateVisible();
				// Only a remembered login restores the stored password. The caret is placed at the
				// end and the keyboard is hidden, so the user can tap login straight away.
				if(remember){
					passwordField.setText(password);
					passwordField.setSelection(passwordField.getText().toString().length());
					usernameField.setCursorVisible(false);
					passwordField.setCursorVisible(true);
					rememberCheckBox.setChecked(true);
					KeyboardUtils.hideKeyboard(this);

				}else{
					passwordField.setText("");
				}
				usernameField.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						usernameField.setFocusable(true);
						usernameField.setCursorVisible(true);
					}
				});
				usernameField.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						usernameField.setFocusable(true);
						usernameField.setCursorVisible(true);
						return false;
					}
				});
				passwordField.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						passwordField.setFocusable(true);
						passwordField.setCursorVisible(true);
					}
				});
				passwordField.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						passwordField.setFocusable(true);
						passwordField.setCursorVisible(true);
						return false;
					}
				});
				passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
						if (i == EditorInfo.IME_ACTION_DONE) {
							KeyboardUtils.hideKeyboard(MainActivity.this);
							return true;
						}
						return false;
					}
				});

				// On ACTION_UP, a touch whose raw X is at or beyond the field's right edge minus
				// the drawable's width counts as a tap on the eye icon. For example, right 1000
				// and icon width 60 give a threshold of 940. Tapping while hidden shows the text
				// if the field has any; otherwise, and when the text is already shown,
				// resetPasswordVisibility masks it again.
				passwordField.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						final int DRAWABLE_RIGHT = 2;
						String pass=passwordField.getText().toString().trim();

						if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
							if(passwordField.getRight() != 0 && passwordField.getCompoundDrawables() != null && passwordField.getCompoundDrawables()[DRAWABLE_RIGHT] != null &&passwordField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()!=null && motionEvent.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
								if(!passwordVisible){
									if(pass!=null && pass.length()>0){
									passwordVisible=true;
									passwordField.setTransformationMethod(null);
									passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password,0);
									passwordField.setSelection(passwordField.getText().toString().length());
									return true;
									}else{
										resetPasswordVisibility(pass);
										return false;
									}
								}else{
									resetPasswordVisibility(pass);
									return true;
								}
							}
						}
						return false;
					}
				});
				passwordField.setLongClickable(false);
				passwordField.setTextIsSelectable(false);
				passwordField.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The icon follows the transformation method: null means the text is
						// shown, so the show icon is used. An empty field shows no icon at all.
						if(passwordField.getText().toString().length()>0){
							passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, passwordField.getTransformationMethod()==null?R.drawable.show_password:R.drawable.password_invisible, 0);
						}else{
							passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Because && binds tighter than ||, this reads as s==null or (the text is
						// empty and the password is showing). Clearing a shown password therefore
						// masks the field again.
						if(s==null || s.toString().equalsIgnoreCase("") && passwordVisible){
							resetPasswordVisibility("");
						}
					}
				});
				// The button is disabled first to stop a double tap, and re-enabled on each
				// validation failure. If the stored permission state is not "allgranted", the
				// method requests permissions and returns without re-enabling the button.
				// Credentials are committed before login so a later auto-login can read them.
				// setupTabs shows the tabs straight away, and the registration result arrives
				// later in handleMessage.
				loginButtonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loginButtonLayout.setEnabled(false);
						if(usernameField.getText().toString().trim().length()==0){
							loginButtonLayout.setEnabled(true);
							usernameField.requestFocus();
							showLoginSnackbar("Username is Required");
						}
						else if (passwordField.getText().toString().trim().length() == 0) {
							loginButtonLayout.setEnabled(true);
							passwordField.requestFocus();
							showLoginSnackbar("Password is Required");
						}
						else{
							if(!prefs.getString("permissions","").equalsIgnoreCase("allgranted")){
								checkPermissions();
								return;
							}
							 if (!app.isNetworkAvailable(MainActivity.this)) {
								loginInProgress=false;
								loginButtonLayout.setEnabled(true);
								showLoginSnackbar("No Internet Connection");
								return;
							}
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("username", usernameField.getText().toString());
								editor.putString("password", passwordField.getText().toString());
								if (rememberCheckBox.isChecked()) {
									editor.putBoolean("remember", true);
								} else {
									editor.putBoolean("remember", false);
								}
								editor.commit();
							loginInProgress=false;
							progressDialog = SipUtility.show(MainActivity.this, "",  true, true, null);
							SharedPreferences.Editor statusEditor = prefs.edit();
							statusEditor.putString("app_logout_status", "Registering...");
							statusEditor.commit();
							setupTabs(viewPager);
							login(opcode, usernameField.getText().toString().trim(), passwordField.getText().toString().trim(), loginState, true);
						}
					}
				});
				// Two steps: the status string is mapped to an index, and the index to a message.
				// For example, "403" gives 1 and "403:Invalid Username/Password", while an
				// unlisted code such as "486" gives -1 and the plain "Error in Login".
				if(bridgeStatus==null || bridgeStatus.equalsIgnoreCase("0")){
				}else{
					String loginErrorMessage;
					int error;
					switch (bridgeStatus) {
						case "401":
							error=3;
							break;
						case "403":
							error=1;
							break;
						case "404":
							error=2;
							break;
						case "408":
							error=0;
							break;
						case "500":
							error=5;
							break;
						case "502":
							error=6;
							break;
						case "503":
							error=7;
							break;
						case "504":
							error=8;
							break;
						case "412":
							error=4;
							break;
						default:
							error=-1;
							break;
					}
			        switch (error){
			        case 0:
			        	loginErrorMessage=bridgeStatus+":"+"Request Time out";
			        	break;
			        case 1:
			        	loginErrorMessage=bridgeStatus+":"+"Invalid Username/Password";
			        	break;
					case 2:
			        	loginErrorMessage=bridgeStatus+":"+"Invalid UserName/Password";
			        	break;
			        case 3:
			        	loginErrorMessage=bridgeStatus+":"+"Unauthorized Please contact your service provider";
			        	break;
			        case 4:
                        loginErrorMessage=bridgeStatus+":"+"Call limit exceeded, Please contact your service provider";
                        break;
					case 5:
			        	loginErrorMessage=bridgeStatus+":"+"Server Internal Error, Please contact your switch provider";
			        	break;
					case 6:
			        	loginErrorMessage=bridgeStatus+":"+"Bad Gateway, Please contact your switch provider";
			        	break;
					case 7:
			        	loginErrorMessage=bridgeStatus+":"+"Service Unavailable, Please contact your switch provider";
			        	break;
					case 8:
			        	loginErrorMessage=bridgeStatus+":"+"Server Time-out, Please contact your switch provider";
			        	break;
			        default:
			        	loginErrorMessage="Error in Login";
			        	break;
			        }
					showLoginSnackbar(loginErrorMessage);
				}
			}
		}else{
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
			tabhoseLayout.setVisibility(View.GONE);
			loginScreenLayout.setVisibility(View.VISIBLE);
			isLoginScreen=true;
			autoLogin=false;
			usernameField = (EditText) findViewById(R.id.edit_uname);
			passwordField = (EditText) findViewById(R.id.edit_pwd);
			loginButtonLayout = (RelativeLayout) findViewById(R.id.btn_loginLayout);
			rememberCheckBox=(CheckBox)findViewById(R.id.chkboxlogin);
			loginCoordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout_login);
			InputFilter userFilter = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					for (int i = start; i < end; i++) {
						if (Character.isWhitespace(source.charAt(i))) {
							return "";
						}
					}
					return null;
				}
			};
			usernameField.setFilters(new InputFilter[]{userFilter});
			usernameField.setText(username);
			if(usernameField.getText().toString().length()>0){
				passwordField.setCursorVisible(true);
				passwordField.requestFocus();
			}else{
				rememberCheckBox.setChecked(true);
			}
			setSoftInputStateVisible();
			if(remember){
				passwordField.setText(password);
				passwordField.setSelection(passwordField.getText().toString().length());
				usernameField.setCursorVisible(false);
				passwordField.setCursorVisible(true);
				rememberCheckBox.setChecked(true);
				KeyboardUtils.hideKeyboard(this);

			}else{
				passwordField.setText("");
			}
			usernameField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					usernameField.setFocusable(true);
					usernameField.setCursorVisible(true);
				}
			});
			usernameField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					usernameField.setFocusable(true);
					usernameField.setCursorVisible(true);
					return false;
				}
			});
			passwordField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					passwordField.setFocusable(true);
					passwordField.setCursorVisible(true);
				}
			});
			passwordField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					passwordField.setFocusable(true);
					passwordField.setCursorVisible(true);
					return false;
				}
			});
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if (i == EditorInfo.IME_ACTION_DONE) {
						KeyboardUtils.hideKeyboard(MainActivity.this);
						return true;
					}
					return false;
				}
			});
			passwordField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					final int DRAWABLE_RIGHT = 2;
					String pass=passwordField.getText().toString().trim();

					if(event.getAction() == MotionEvent.ACTION_UP) {
						if(passwordField.getRight() != 0 && passwordField.getCompoundDrawables() != null && passwordField.getCompoundDrawables()[DRAWABLE_RIGHT] != null &&passwordField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()!=null && event.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
							if(!passwordVisible){
                                if(pass!=null && pass.length()>0){
								passwordVisible=true;
								passwordField.setTransformationMethod(null);
								passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password,0);
								passwordField.setSelection(passwordField.getText().toString().length());
								return true;
							}else{
									resetPasswordVisibility(pass);
                                    return false;
                                }
							}else{
								resetPasswordVisibility(pass);
								return true;
							}
						}
					}
					return false;
				}
			});
			passwordField.setLongClickable(false);
			passwordField.setTextIsSelectable(false);
			passwordField.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(passwordField.getText().toString().length()>0){
						passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, passwordField.getTransformationMethod()==null?R.drawable.show_password:R.drawable.password_invisible, 0);
					}else{
						passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s==null || s.toString().equalsIgnoreCase("") && passwordVisible){
						resetPasswordVisibility("");
					}
				}
			});
			loginButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginButtonLayout.setEnabled(false);
					if(usernameField.getText().toString().trim().length()==0){
						loginButtonLayout.setEnabled(true);
						usernameField.requestFocus();
						showLoginSnackbar("Username is Required");
					}
					else if (passwordField.getText().toString().trim().length() == 0) {
						loginButtonLayout.setEnabled(true);
						passwordField.requestFocus();
						showLoginSnackbar("Password is Required");
					}
					else{
						if(!prefs.getString("permissions","").equalsIgnoreCase("allgranted")){
							checkPermissions();
							return;
						}

						if (!app.isNetworkAvailable(MainActivity.this)) {
								loginInProgress=false;
								loginButtonLayout.setEnabled(true);
							    showLoginSnackbar("No Internet Connection");
								return;
						}else{
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("username", usernameField.getText().toString());
							editor.putString("password", passwordField.getText().toString());
							if (rememberCheckBox.isChecked()) {
								editor.putBoolean("remember", true);
							} else {
								editor.putBoolean("remember", false);
							}
							editor.commit();
							loginInProgress=false;
							progressDialog = SipUtility.show(MainActivity.this, "",  true, true, null);
							SharedPreferences.Editor statusEditor = MainActivity.this.prefs.edit();
							statusEditor.putString("app_logout_status", "Registering...");
							statusEditor.commit();
							setupTabs(viewPager);
							login(opcode, usernameField.getText().toString().trim(), passwordField.getText().toString().trim(), loginState, true);
						}
					}
				}
			});
			if(bridgeStatus==null || bridgeStatus.equalsIgnoreCase("0")){
			}else{
				String loginErrorMessage ;
				int error;
				switch (bridgeStatus) {
					case "401":
						error=3;
						break;
					case "403":
						error=1;
						break;
					case "404":
						error=2;
						break;
					case "408":
						error=0;
						break;
					case "500":
						error=5;
						break;
					case "502":
						error=6;
						break;
					case "503":
						error=7;
						break;
					case "504":
						error=8;
						break;
					case "412":
						error=4;
						break;
					default:
						error=-1;
						break;
				}
				switch (error){
					case 0:
						loginErrorMessage=bridgeStatus+":"+"Request Time out";
						break;
					case 1:
						loginErrorMessage=bridgeStatus+":"+"Invalid Username/Password";
						break;
					case 2:
						loginErrorMessage=bridgeStatus+":"+"Invalid UserName/Password";
						break;
					case 3:
						loginErrorMessage=bridgeStatus+":"+"Unauthorized Please contact your service provider";
						break;
					case 4:
						loginErrorMessage=bridgeStatus+":"+"Call limit exceeded, Please contact your service provider";
						break;
					case 5:
						loginErrorMessage=bridgeStatus+":"+"Server Internal Error, Please contact your switch provider";
						break;
					case 6:
						loginErrorMessage=bridgeStatus+":"+"Bad Gateway, Please contact your switch provider";
						break;
					case 7:
						loginErrorMessage=bridgeStatus+":"+"Service Unavailable, Please contact your switch provider";
						break;
					case 8:
						loginErrorMessage=bridgeStatus+":"+"Server Time-out, Please contact your switch provider";
						break;
					default:
						loginErrorMessage="Error in Login";
						break;
				}
				showLoginSnackbar(loginErrorMessage);
			}
		}
	}

	/**
	 * Builds the JSON string {"opcode": ..., "platform": ...} from the opcode and the ostype
	 * resource, encodes it as UTF-8, then as Base64. Base64.DEFAULT adds a trailing newline, which
	 * trim removes before the value is sent. pBar controls whether a progress dialog appears;
	 * login always passes false.
	 */
	private void authenticate(final String opcode, final String uname, final String pwd, boolean pBar,final boolean isLoginButton) {
		if(pBar){
			progressDialog = SipUtility.show(MainActivity.getInstance(), "Registering with previous details",  true, true, null);
		}
		AuthService service = app.getRetrofit().create(AuthService.class);
		String str = "{\"opcode\": \""+opcode+"\", \"platform\": \""+getResources().getString(R.string.ostype)+"\"}";
		// This empty array is sent only if UTF-8 encoding throws, in which case the Base64 payload
		// is empty.
		byte[] data = new byte[0];
		try {
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String base64 = Base64.encodeToString(data, Base64.DEFAULT);
		Call<AuthResponse> call = service.authenticate(base64.trim());
		// The request runs asynchronously. Retrofit on Android delivers these callbacks on the
		// main thread, which is why they can touch views and dialogs directly.
		call.enqueue(new retrofit2.Callback<AuthResponse>() {
			@Override
			public void onResponse(Call<AuthResponse> call, Response<AuthResponse> res) {
				try {
					if (res != null) {
						AuthResponse authResponse = res.body();
							String result = "";

							// The status field goes through App_Sip_On.decode before comparison. A
							// missing or empty status leaves result as "", which takes the failure
							// branch.
							if (authResponse != null && authResponse.getStatus() != null && !authResponse.getStatus().equalsIgnoreCase("")) {
								result = App_Sip_On.decode(authResponse.getStatus());
							}

								if (result != null && result.equalsIgnoreCase("Authenticated")) {
									if (authResponse.getSwitchIp() != null && !authResponse.getSwitchIp().trim().equalsIgnoreCase("")) {
											// saveSettings gets the still-encoded values and
											// decodes them itself, while the switch IP is decoded
											// separately here for the service. A null port or
											// bridge field throws on trim, and the catch below
											// then reports a login problem.
											saveSettings(opcode, uname, pwd, authResponse.getSwitchIp().trim(), authResponse.getSwitchPort().trim(), authResponse.getBridgeIp().trim(), authResponse.getBridgePort().trim(), authResponse.getHeaderText(), authResponse.getFooterColor(), authResponse.getBgGradientStart(), authResponse.getTabSelectedColor(), authResponse.getTabNormalColor(), authResponse.getHeaderFontSize(), authResponse.getTabContentColor(), authResponse.getBridgeStatus(), authResponse.getPt(), authResponse.getEp(), authResponse.getDspo(), authResponse.getDrpo(), authResponse.getRep(), authResponse.getKai(), authResponse.getVipEnc(), authResponse.getVUnameEnc(), authResponse.getVpwdEnc(), authResponse.getIvr(), authResponse.getFooterText());
											String ip = App_Sip_On.decode(authResponse.getSwitchIp().trim());
											startObserverService(opcode, uname, pwd, ip, isLoginButton);
											// Tells the dialer screen, through a local broadcast,
											// to refresh the balance once the service has been
											// asked to register.
											sendBalanceUpdate(true);

									} else {
										if (isLoginButton && progressDialog != null) {
											progressDialog.dismiss();
										}
										if (isLoginButton) {
											loginButtonLayout.setEnabled(true);
										}
										showInfoDialog(MainActivity.this, "Login Alert", "Please provide valid Switch IP");
									}
								} else {
									if (isLoginButton && progressDialog != null) {
										progressDialog.dismiss();
									}
									if (isLoginButton) {
										loginButtonLayout.setEnabled(true);
									}
									// When a response body exists, its decoded status text is
									// shown as the alert message. A null body goes to the generic
									// "Authentication Failed" message and broadcast.
									if (authResponse != null && result != null) {
										showDialogFocusField(MainActivity.this, "Login Alert", result, false, null, "");
										sendLoginStatus(true, "Registering...");
									} else {
										showDialogFocusField(MainActivity.this, "Login Alert", "Authentication Failed", false, null, "");
										sendLoginStatus(true, "Authentication Failed");
									}
								}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (isLoginButton && progressDialog != null) {
						progressDialog.dismiss();
					}
					if (isLoginButton) {
						loginButtonLayout.setEnabled(true);
					}
					showDialogFocusField(MainActivity.this, "Login Alert", "Login Problem, Please try again!", false, null, "");
				}
			}

			@Override
			public void onFailure(Call<AuthResponse> call, Throwable t) {
				Log.v("error", call.toString());
				if (isLoginButton && progressDialog != null) {
					progressDialog.dismiss();
				}
				if (isLoginButton) {
					loginButtonLayout.setEnabled(true);
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("user_auth_failes", true);
				editor.commit();
				prefs = getSharedPreferences("appsettings", Context.MODE_PRIVATE);
				prefsEditor = prefs.edit();
				prefsEditor.putBoolean("saveLogin", false);
				prefsEditor.commit();
				// The message depends on whether a relogin started elsewhere is still waiting to
				// finish.
				if (app.isReloginPending()) {
					showDialogFocusField(MainActivity.this, "Login Alert", "Authentication Error", false, null, "");
				} else {
					showDialogFocusField(MainActivity.this, "Login Alert", "Login Failed, Please try again!", false, null, "");
				}

			}
		});
	}
	@SuppressLint({"InflateParams", "DefaultLocale"})
	private void showAlertDialog(String title, String message, final boolean openSettings, final boolean isVpnFailed) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alertdialog_layout, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView msgTextView = (TextView) dialog.findViewById(R.id.dialogmessage_textview);
		msgTextView.setText(message);
		Button button = (Button) dialog.findViewById(R.id.dialogok_button);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK dismisses the tracked app-wide dialog, which is this one unless another
				// dialog has replaced it since. If none is tracked, it dismisses its own dialog.
				if(App_Sip_On.getInstance()!=null){
					if(App_Sip_On.getInstance().getAlertDialog()!=null){
						App_Sip_On.getInstance().getAlertDialog().dismiss();
						App_Sip_On.getInstance().setAlertDialog(null);
					}else{
						dialog.dismiss();
					}
				}else{
					dialog.dismiss();
				}
				if(openSettings){
					saveLogin = prefs.getBoolean("saveLogin", false);
					if(saveLogin || App_Sip_On.isMainActivityVisible()){
						Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
						if(SipState.getInstance()!=null){
							SipState.getInstance().setStopRequested(false);
						}
						intent.putExtra("isvpnFailed", isVpnFailed);
						startActivity(intent);
					}
				}
			}
		});
		if(App_Sip_On.getInstance()!=null){
			if(App_Sip_On.getInstance().getAlertDialog()!=null){
				App_Sip_On.getInstance().getAlertDialog().dismiss();
			}
		}
		App_Sip_On.getInstance().setAlertDialog(dialog);
		dialog.show();
	}
	/**
	 * Above Lollipop, the method scans at most 100 services and matches by class-name suffix. On
	 * older versions it scans all of them and needs an exact name match. It returns true on the
	 * first match.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		List<RunningServiceInfo> runningServices;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		boolean serviceRunning = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			runningServices = manager.getRunningServices(100);
			if (runningServices.size() > 0) {
				for (RunningServiceInfo serviceInfo : runningServices) {
					System.out.println("serviceInfo.service.getClassName():" + serviceInfo.service.getClassName());
					if (serviceInfo.service.getClassName().endsWith(serviceClass.getName())) {
						serviceRunning= true;
						break;
					}
				}
			}
		} else {
			runningServices = manager.getRunningServices(Integer.MAX_VALUE);
			for (RunningServiceInfo serviceInfo : runningServices) {
				if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
					serviceRunning=true;
					break;
				}
			}
		}
		return serviceRunning;
	}
	@SuppressLint("InflateParams")
	private void showInfoDialog(Context context, String title, String message) {
		final Dialog dialog = new Dialog(context);
  	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	 View view = inflater.inflate(R.layout.alertdialog_layout, null, false);

       	 dialog.setCanceledOnTouchOutside(false);
        	dialog.setContentView(view);
        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       	 TextView msgtv = (TextView)dialog.findViewById(R.id.dialogmessage_textview);
       	 msgtv.setText(title+":"+"\n"+message);
       	 Button button = (Button)dialog.findViewById(R.id.dialogok_button);
		button.setOnClickListener(new OnClickListener() {

   			@Override
   			   public void onClick(View v) {
   				dialog.dismiss();
   			  }
   			});
       	dialog.show();
  	}
	/**
	 * Sets the field back to masked text with the hidden-eye icon. The caret moves to the end only
	 * when there is text to place it after.
	 */
	private void resetPasswordVisibility(String pass) {
		passwordVisible=false;
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_invisible, 0);
		if(pass!=null && pass.length()>0){
			passwordField.setSelection(passwordField.getText().toString().length());
		}
	}
	/**
	 * Clearing valid_details and saveLogin stops auto-login on the next start. The button is
	 * re-enabled only while the login form is showing, because only that path looks up
	 * loginButtonLayout.
	 */
	private void clearLoginState(boolean focusUsername) {
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean("valid_details", false);
		prefsEditor.putBoolean("saveLogin", false);
		prefsEditor.commit();
		if(isLoginScreen){
			loginButtonLayout.setEnabled(true);
		}
		if(focusUsername && usernameField!=null){
			usernameField.requestFocus();
		}
	}
	public static MainActivity getInstance() {
		return instance;
	}
	/**
	 * State 2 means the entered credentials match the saved ones. If the last authentication did
	 * not fail and a switch IP is saved, the network round trip is skipped and the service starts
	 * directly. Any other state, such as 3 on a first login, goes to authenticate with no progress
	 * dialog.
	 */
	public void login(String opcode, String uname, String pwd, int state, boolean isLoginButton) {
		if(App_Sip_On.getInstance()!=null && App_Sip_On.getInstance().getAlertDialog()!=null){
			App_Sip_On.getInstance().getAlertDialog().dismiss();
			App_Sip_On.getInstance().setAlertDialog(null);
		}
		prefs = getSharedPreferences("appsettings", Context.MODE_PRIVATE);
		if(state==2){
			prefs = getSharedPreferences("appsettings", Context.MODE_PRIVATE);
			boolean authFailed = prefs.getBoolean("user_auth_failes", false);
			String savedSwitchIp = prefs.getString("switchip", "");
			if(!authFailed && savedSwitchIp!=null && !savedSwitchIp.trim().equalsIgnoreCase("")){
				startObserverService(opcode, uname, pwd, savedSwitchIp, isLoginButton);
				return;
			}
		}
		authenticate(opcode, uname, pwd, false, isLoginButton);
	}
	@SuppressLint("CommitPrefEdits")
	public void saveSettings(String opcode, String username, String password, String switchip, String switch_port, String bridgeip,
			String bridge_port, String headerText, String footerColor, String bgGradientStart, String tabSelectedColor, String tabNormalColor, String headerFontSize,
			String tabContentColor, String bridgeStatus, String pt, String ep, String dspo, String drpo, String rep, String kai,
				String Vip_enc, String VUname_enc, String Vpwd_enc, String ivr, String footerText) {
		// Each value goes through App_Sip_On.decode before it is stored under its own key. Opcode,
		// username and password are stored as given.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("opcode", opcode);
		editor.putString("username", username);
		editor.putString("password", password);

		switchip=App_Sip_On.decode(switchip.trim());
		switch_port = App_Sip_On.decode(switch_port);
		bridgeip=App_Sip_On.decode(bridgeip.trim());
		bridge_port=App_Sip_On.decode(bridge_port);
		headerText = App_Sip_On.decode(headerText);
		footerColor = App_Sip_On.decode(footerColor);
		bgGradientStart = App_Sip_On.decode(bgGradientStart);
		tabSelectedColor = App_Sip_On.decode(tabSelectedColor);
		tabNormalColor = App_Sip_On.decode(tabNormalColor);
		headerFontSize = App_Sip_On.decode(headerFontSize);
		tabContentColor = App_Sip_On.decode(tabContentColor);
		bridgeStatus = App_Sip_On.decode(bridgeStatus);
		pt = App_Sip_On.decode(pt);
		ep = App_Sip_On.decode(ep);
		dspo = App_Sip_On.decode(dspo);
		drpo = App_Sip_On.decode(drpo);
		rep = App_Sip_On.decode(rep);
		// ""+kai turns a null into the string "null". A value that does not parse throws
		// NumberFormatException before commit, and the caller's catch handles it, so nothing from
		// this call is saved.
		int kaiValue =Integer.parseInt(App_Sip_On.decode(""+kai));
		String vip = App_Sip_On.decode(Vip_enc);
		String vUname = App_Sip_On.decode(VUname_enc);
		String vPwd = App_Sip_On.decode(Vpwd_enc);
		ivr = App_Sip_On.decode(ivr);
		footerText = App_Sip_On.decode(footerText);
		editor.putString("switchip", switchip.trim());
		editor.putString("switch_port", switch_port);

		editor.putString("bridge_ip", bridgeip.trim());
		editor.putString("bridge_port", bridge_port);

		editor.putString("header_text", headerText);
		editor.putString("footer_color", footerColor);
		editor.putString("bg_gradient_start", bgGradientStart);
		editor.putString("tab_selected_color", tabSelectedColor);
		editor.putString("tab_normal_color", tabNormalColor);
		editor.putString("header_font_size", headerFontSize);
		editor.putString("tab_content_color", tabContentColor);
		editor.putString("bridge_status", bridgeStatus);
		editor.putString("footer_text", footerText);
		editor.putString("pt", pt);
		editor.putString("ep", ep);
		editor.putString("dspo", dspo);
		editor.putString("drpo", drpo);
		editor.putString("rep", rep);
		editor.putInt("kai",kaiValue);
		// The three V values are stored twice, once as received and once decoded under the shorter
		// keys.
		editor.putString("Vip_enc", Vip_enc);
		editor.putString("VUname_enc", VUname_enc);
		editor.putString("Vpwd_enc", Vpwd_enc);
		editor.putString("Vip", vip);
		editor.putString("VUname", vUname);
		editor.putString("Vpwd", vPwd);
		editor.putString("ivr", ivr);
		// Resetting the failure flag lets the next login with matching credentials use the cached
		// switch IP.
		editor.putBoolean("user_auth_failes", false);
		editor.commit();
	}
	/**
	 * Passes the settings to SipState only if it already exists, then records "logged_in". A
	 * running service is stopped and started again 2 seconds later with the action
	 * "dont_call_app_init"; a service that is not running starts at once with
	 * "from_login_activity".
	 */
	public void startObserverService(String opcode, String username, String password, String switchip, boolean isLoginButton) {
		SipSettings settings = new SipSettings();
		settings.setSwitchIp(switchip);
		settings.setOpcode(opcode);
		settings.setUsername(username);
		settings.setPassword(password);
		if(SipState.getInstance()!=null){
			SipState.getInstance().setSettings(settings);
		}
		SharedPreferences.Editor statusEditor = this.prefs.edit();
		statusEditor.putString("app_logout_status", "logged_in");
		statusEditor.commit();
		if (isServiceRunning(MyAppObserverService.class)) {
			serviceIntent = new Intent(this, MyAppObserverService.class);
			stopService(serviceIntent);
			// If the stored pid differs from this process's pid, the older process is killed and
			// the current pid stored. For example, stored "1234" with current pid 5678 kills
			// process 1234 and saves "5678". A matching or empty pid is just rewritten.
			if (pidPrefs.contains("spid")) {
				previousPid = pidPrefs.getString("spid", "");
				currentPid = "" + android.os.Process.myPid();
				SharedPreferences.Editor editor1 = pidPrefs.edit();
				editor1.putString("spid", currentPid);
				editor1.commit();
				if (!previousPid.equals("") && !previousPid.equals(currentPid)) {
					android.os.Process.killProcess(Integer.parseInt(previousPid));
					if (SipState.getInstance() == null) {
						sipState = new SipState();
						if (sipState.isInitialized() && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
							try { Thread.sleep(0); }
							catch (InterruptedException e) {e.printStackTrace();}
						}
					}
				} else {
					previousPid = pidPrefs.getString("spid", "");
					currentPid = "" + android.os.Process.myPid();
					SharedPreferences.Editor editor = pidPrefs.edit();
					editor.putString("spid", "" + android.os.Process.myPid());
					editor.commit();
				}
			} else {
				SharedPreferences.Editor editor = pidPrefs.edit();
				editor.putString("spid", "" + android.os.Process.myPid());
				editor.commit();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					serviceIntent = new Intent(MainActivity.this, MyAppObserverService.class);
					serviceIntent.setAction("dont_call_app_init");
					MainActivity.this.getApplicationContext().startService(serviceIntent);
				}
			}, 2000);
		} else {
			serviceIntent = new Intent(this, MyAppObserverService.class);
			serviceIntent.setAction("from_login_activity");
			MainActivity.this.getApplicationContext().startService(serviceIntent);
		}
		// Writes through the shared prefsEditor field, which the commit below flushes. remember is
		// only ever set to true here, and only for a login from the form, where rememberCheckBox
		// has been looked up.
		prefsEditor.putString("opcode", opcode);
		prefsEditor.putString("username", username);
		prefsEditor.putString("password", password);
		if (isLoginButton) {
			if(this.rememberCheckBox.isChecked()){
				prefsEditor.putBoolean("remember", true);
			}
		}
		prefsEditor.commit();
	}
@Override
	public void onConnectivityChanged(boolean isConnected){
	 if(snackbar!=null){
		 if(snackbar.isShown()){
			 snackbar.dismiss();
		 }
	 }
	if(app.getProgressDialog()!=null){
		app.getProgressDialog().dismiss();
		app.setProgressDialog(null);
	}
	 if(progressDialog!=null){
			progressDialog.dismiss();
		 progressDialog.cancel();
		 progressDialog=null;
	 }
	 if(isConnected){
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		 if(App_Sip_On.getInstance().hasActiveCall()){
			 if(App_Sip_On.getInstance().getActiveCall()!=null && App_Sip_On.getInstance().getCallParam()!=null){
				 try {
					 App_Sip_On.getInstance().getActiveCall().hangup(App_Sip_On.getInstance().getCallParam());
					 App_Sip_On.getInstance().setActiveCall(null);
					 App_Sip_On.getInstance().setCallParam(null);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 }
	 }
	boolean isLoginStatus = prefs.getBoolean("LoginStatus",false);
	 // Connected and not yet on the tab screen: any tracked alert is cleared and the saved-login
	 // check runs again. Connected, logged in and with no dialer callback registered: either a
	 // pending "Registering..." status is reported again, or the existing SIP account
	 // re-registers.
	 if(isConnected && !isLoginStatus){
		 if(App_Sip_On.getInstance()!=null){
			 if(App_Sip_On.getInstance().getAlertDialog()!=null){
				 App_Sip_On.getInstance().getAlertDialog().dismiss();
				 App_Sip_On.getInstance().setAlertDialog(null);
			 }
		 }
         checkSavedLogin("0");
	 }else if (isConnected && isLoginStatus && getCallbackFragment()==null){
		String app_logout_status=this.prefs .getString("app_logout_status", "");
		if(app_logout_status!=null && app_logout_status.equalsIgnoreCase("Registering...")){
			sendLoginStatus(true, "Registering...");
			if(!App_Sip_On.isAlertSuppressed()) {
				showSnackbar("User Loggedout, Re-register app");
			}
		} else {
			if (SipState.getInstance() != null) {
				Log.v("PJSIP", "Reregistration called");
				SipState.getInstance().getAccount().reRegistration(SipState.getInstance().getAccount().getId(), true);
			}
		}
	}
	// Connected with a dialer callback: the retry count is reset and a reinvite is attempted for
	// an active currentCall. Offline: a 10-second timer runs, and because the count alternates,
	// the first timer only increments it while a second timer resets it and tells the fragment the
	// network is unavailable.
	if(getCallbackFragment()!=null){
		 if(isConnected){
		 	sendLoginStatus(true, "");
			 retryCount=0;
			 try {
				 new Handler().postDelayed(new Runnable() {
					 public void run() {
						 Log.v("D1", "d1");
						 if (currentCall != null && App_Sip_On.getInstance().getCallParam() != null && Call_activity.isCallActive) {
							 CallOpParam prm;
							 try {
								 Log.v("D1", "d2");
								 // Builds reinvite options for audio only: one audio stream and no
								 // video.
								 prm = new CallOpParam(true);
								 CallSetting opt = prm.getOpt();
								 opt.setAudioCount(1);
								 opt.setVideoCount(0);
								 opt.setFlag(1);
							 } catch (Exception e) {
								 Log.v("D1", "d5");
								 e.printStackTrace();
								 return;
							 }
							 CallInfo ci;
							 try {
								 ci = currentCall.getInfo();
							 } catch (Exception e) {
								 return;
							 }
							 try {
								 CallMediaInfoVector mv = ci.getMedia();
								 if (mv != null && mv.size() > 0 && mv.get(0) != null) {
									 // The reinviteCount guard means only the first audio stream
									 // found sends a reinvite, even when the call has several
									 // media entries.
									 if (mv.size() > 1) {
										 for (int i = 0; i < mv.size(); i++) {
											 if (mv.get(i).getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && reinviteCount == 0) {
												 Log.v("D1", "d3");
												 currentCall.reinvite(prm);
												 reinviteCount = 1;
											 }
										 }
									 } else {
										 if (mv.get(0).getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && reinviteCount == 0) {
											 Log.v("D1", "d4");
											 currentCall.reinvite(prm);
											 reinviteCount = 1;
										 }
									 }
								 }
							 } catch (Exception e) {
								 Log.v("D1", "d5");
								 e.printStackTrace();
							 }
						 } else {
							 Log.v("D1", "d6");
						 }
					 }
				 }, 0);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		 }else{
			 handler.postDelayed(new Runnable() {
				 public void run() {
					 if(retryCount>0){
						 retryCount=0;
					 if (getCallbackFragment() != null) {
						 getCallbackFragment().onNetworkUnavailable(MainActivity.this,true);
					 }
					 }else{
						 retryCount++;
					 }
				 }
			 } , 10000);
		 }
	 }
	}
	/**
	 * Local broadcast that reaches only receivers in this process. "Updation" carries the flag and
	 * "Error" the status text, which may be "" on success.
	 */
	public void sendLoginStatus(boolean loginStatus, String res) {
		Intent intent = new Intent("com.gab.arabvoice.DialActivity.REQUEST_UPDATE");
		intent.putExtra("Updation",loginStatus);
		intent.putExtra("Error",res);
		broadcastManager.sendBroadcast(intent);
	}
	public void setLoggingIn(boolean loggingIn){
		this.isLoggingIn=loggingIn;
	}

	@Override
	public void onNetworkCheck() {
		boolean isConnected=isNetworkConnected();
		if(!isConnected) {
			sendLoginStatus(true, "");
			if ((!App_Sip_On.isAlertSuppressed()) && (!App_Sip_On.isNetworkAlertSuppressed())) {
				showSnackbar("Connect Wifi/Data connection ");
			}
		}
		if (!isConnected &&getCallbackFragment()!=null) {
			try {
				if(handler!=null){
					handler.removeCallbacksAndMessages(null);
				}
				handler.postDelayed(new Runnable() {
					 public void run() {
						 if (!isNetworkConnected()&&getCallbackFragment()!=null){
							 getCallbackFragment().onNetworkUnavailable(MainActivity.this,true);
						 }
					 }
				} , 30000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
    private void showSnackbar(String msg) {
		if(coordinatorLayout!=null){
			// Stored in the field so onConnectivityChanged can dismiss it later; showLoginSnackbar
			// keeps no such reference.
			snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT);
			View view = snackbar.getView();
			TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
			textview.setTextColor(ContextCompat.getColor(this,R.color.appcolor));
			snackbar.setDuration(getResources().getInteger(R.integer.snackbar_time));
			snackbar.setAction("Dismiss", new OnClickListener() {
				@Override
				public void onClick(View view) {
					snackbar.dismiss();
				}
			});
			snackbar.setActionTextColor(Color.RED);
			snackbar.show();
		}else {
			Toast.makeText(this,""+msg,Toast.LENGTH_LONG).show();
		}
	}

	private void showLoginSnackbar(String msg) {
		// Attaches to the login form's coordinator, which exists only after the form has been
		// built. Before that, the message is shown as a Toast.
		if(loginCoordinatorLayout!=null){
			final Snackbar snack = Snackbar.make(loginCoordinatorLayout, msg, Snackbar.LENGTH_SHORT);
			View sbView = snack.getView();
			TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
			textView.setTextColor(ContextCompat.getColor(this,R.color.appcolor));
			snack.setDuration(getResources().getInteger(R.integer.snackbar_time));
			snack.setAction("Dismiss", new OnClickListener() {
				@Override
				public void onClick(View view) {
					snack.dismiss();
				}
			});
			snack.setActionTextColor(Color.RED);
			snack.show();
		}else {
			Toast.makeText(this,""+msg,Toast.LENGTH_SHORT).show();
		}
	}
	public Cursor getContactCursor() {
		return this.contactCursor;
	}
	public ArrayList<Contact> getContactList() {
		return this.contactList;
	}

	public boolean isLoggingIn() {
		return this.isLoggingIn;
	}
	public DialerCallback getCallbackFragment() {
		return this.callbackFragment;
	}
	@Override
	public void onBackPressed() {
		confirmLogout();
	}
	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // uiHandler and instance are set before anything else so other components can reach this
        // activity. prefs must be set before checkSavedLogin reads it. setLoggingIn(true) sends
        // the first registration result into the initial-login branch of handleMessage.
        uiHandler = new Handler(this);
		instance=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		connectivityReceiver = new ConnectivityReceiver();
		MobileAds.initialize(this, getResources().getString(R.string.add_appid));
		adView=(AdView)findViewById(R.id.adView);
		cancelNotifications();
		coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		tabhoseLayout=(RelativeLayout) findViewById(R.id.tabhose_layout);
		loginScreenLayout=(RelativeLayout) findViewById(R.id.loginscreen_layout);
		appBar=(AppBarLayout)findViewById(R.id.appbar);
		appBar.setExpanded(true, true);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		app = (App_Sip_On) getApplication();
		prefs = getSharedPreferences("appsettings", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		pidPrefs = getSharedPreferences("caldevan_pid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pidPrefs.edit();
		// The current pid is stored only when none exists yet, so an older process's pid stays for
		// startObserverService to compare against.
		if (!pidPrefs.contains("spid")) {
			editor.putString("spid", "" + android.os.Process.myPid());
			editor.commit();
		}
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setLoggingIn(true);
		checkSavedLogin("0");
		// Stored state can only move up to "allgranted" here. After that, the stored value decides
		// whether to request permissions ("denied_all") or to point to the settings page
		// ("neverasked").
		if (hasAllPermissions()) {
			permissionState="allgranted";
			prefs.edit().putString("permissions", permissionState).commit();
		}
        permissionState = prefs.getString("permissions", "denied_all");
        if (permissionState.equalsIgnoreCase("denied_all")) {
            checkPermissions();
        } else if (permissionState.equalsIgnoreCase("neverasked")) {
            showSettingsDialog();
        }
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered last and unregistered in onDestroy, so every broadcast reaches a fully set-up
		// activity.
		registerReceiver(connectivityReceiver, filter);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning=false;
		App_Sip_On.isMainActivityStarted=false;
		unregisterReceiver(connectivityReceiver);
		// The listener is cleared only if it is still this instance, so a newer activity's
		// registration is left in place.
		if (App_Sip_On.getInstance().getConnectivityListener() == this) {
			App_Sip_On.getInstance().setConnectivityListener(null);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item sets SettingsActivity's static parent and clears the SIP stop flag
		// before opening it. Sign-out goes through the same exit confirmation as Back.
		switch(item.getItemId()){
		case android.R.id.home:
		finish();
		return true;
		case R.id.action_settings:
			SettingsActivity.parentActivity=MainActivity.this;
			Intent i=new Intent(MainActivity.this,SettingsActivity.class);
			if(SipState.getInstance() !=null){
				SipState.getInstance().setStopRequested(false);
			}
			i.putExtra("contact_name", false);
			startActivity(i);
			appBar.setExpanded(true, true);
		 return true;
		case R.id.action_signout:
			appBar.setExpanded(true, true);
			confirmLogout();
			return true;
		case R.id.action_invite:
			Intent shareIntent = new Intent();
	        shareIntent.setAction(Intent.ACTION_SEND);
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CallMate Invitation");
	        String shareMessage="Hey,I just downloaded CallMate on my Android.It is smart phone VOIP calling App for crystal clear Voice to place low cost international calls.Please contact your near by VOIP Service Providers for Operator code,UserName and Password";
	        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage );
	        shareIntent.setType("text/plain");
	        startActivity(shareIntent);
			appBar.setExpanded(true, true);
	        return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	public boolean isContactsLoaded(){
		return this.contactsLoaded;
	}
	public boolean arePermissionsGranted(){
		return this.permissionsGranted;
	}
	@Override
	protected void onResume() {
		super.onResume();
		appBar.setExpanded(true, true);
		App_Sip_On.getInstance().setConnectivityListener(this);
		// saveLogin and the credential fields come from checkSavedLogin. Once a 200 result has
		// ended the first login, returning to the screen restarts the observer service if it is no
		// longer running.
		if(saveLogin && !isLoggingIn()) {
			if (opcode.trim().length() > 0 && username.trim().length() > 0 && password.trim().length() > 0) {
				if (!isServiceRunning(MyAppObserverService.class)) {
					serviceIntent = new Intent(this, MyAppObserverService.class);
					serviceIntent.setAction("dont_call_app_init");
					MainActivity.this.getApplicationContext().startService(serviceIntent);
				}
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		App_Sip_On.isMainActivityStarted=true;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads only contacts that have at least one phone number, sorted by display name. Loader
		// id 0 matches loadContacts.
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		return new CursorLoader(this, uri, null,
				ContactsContract.Contacts.HAS_PHONE_NUMBER + " != 0", null,
				ContactsContract.Contacts.DISPLAY_NAME + " ASC");
	}

	@Override
	public void onContactsLoadChanged(Context context, boolean loading) {
	}

	public void setObserver(ConnectionObserver observer) {
		this.observer=observer;
	}

	public ConnectionObserver getObserver() {
		return this.observer;
	}
	public void cancelNotifications(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	public void loadContacts() {
		// On M and later, without READ_CONTACTS, the method requests it with code 100, whose grant
		// calls this method again. Otherwise it marks permission as granted, tells the observer
		// loading has started and starts loader 0, which the LoaderManager reuses if it already
		// exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
			requestPermissions(permissions, 100);
		} else {
			setPermissionsGranted(true);
			if (getObserver() != null) {
				getObserver().onContactsLoadChanged(MainActivity.this,true);
			}
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}
	public void setCallbackFragment(DialerCallback callbackFragment) {
		this.callbackFragment=callbackFragment;
	}
	public void setContactsLoaded(boolean contactsLoaded) {
		this.contactsLoaded=contactsLoaded;
	}
	public void setPermissionsGranted(boolean permissionsGranted) {
		this.permissionsGranted=permissionsGranted;
	}
public void confirmLogout(){
	// While a pending relogin shows a reconnecting or registering status, exit is blocked with an
	// alert. In every other case the exit confirmation is shown.
	if(App_Sip_On.getInstance()!=null && (App_Sip_On.getInstance().getRegistrationStatus()!=null) && (App_Sip_On.getInstance().getRegistrationStatus().equalsIgnoreCase("Reconnecting") || App_Sip_On.getInstance().getRegistrationStatus().equalsIgnoreCase("Reconnecting..") || App_Sip_On.getInstance().getRegistrationStatus().equalsIgnoreCase("Registering..."))  && app.isReloginPending()){
		showAlertDialog("Connection Failed", "Please wait until registered successfully", false, false);
	}else{
		saveLogin = prefs.getBoolean("saveLogin",false);
		showExitDialog(this, "Exit", "Exit?");
	}
}
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is moved to its first row and kept for the fragments. The list and the two
        // flags are then reset, and the observer hears that loading has finished only after the
        // new cursor is stored.
        if (data != null) {
            data.moveToFirst();
            setContactCursor(data);
        }
        if (getContactList() != null) {
            getContactList().clear();
        }
        setContactsLoaded(false);
        setPermissionsGranted(false);
        if (getObserver() != null) {
            getObserver().onContactsLoadChanged(MainActivity.this, false);
        }
    }
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
    public void setContactCursor(Cursor contactCursor) {
        this.contactCursor = contactCursor;
    }

	public void setSoftInputStateVisible(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	public void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_FORCED toggling shows the keyboard when it is hidden and hides it when it is
			// shown.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Saves LoginStatus false at once. After one second it stops SIP, clears any tracked alert and
	 * the pending relogin, sets an alarm 100 ms ahead to start MainActivity again, then exits the
	 * process so the new launch starts from scratch.
	 */
	public void restartApp(final Context context) {
        progressDialog = SipUtility.show(context, "", true, true, null);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("LoginStatus",false);
        editor.commit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SipState.getInstance() != null) {
                    SipState.getInstance().setStopRequested(true);
                }
                if (SipState.getInstance() != null) {
                    SipState.getInstance().setActive(false);
                }
                if(App_Sip_On.getInstance()!=null){
                    if(App_Sip_On.getInstance().getAlertDialog()!=null){
                        App_Sip_On.getInstance().getAlertDialog().dismiss();
                        App_Sip_On.getInstance().setAlertDialog(null);
                    }
                }
					app.setReloginPending(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
							Intent mStartActivity = new Intent(context.getApplicationContext(), MainActivity.class);
							int mPendingIntentId = 123456;
							PendingIntent mPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
							AlarmManager mgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
							mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
							System.exit(0);
            }
        }, 1000);
    }

	public boolean isNetworkConnected(){
		// Only Wi-Fi or mobile networks count, and a network that is still connecting counts as
		// connected. Any other network type returns false.
		final ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected=false;
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) { // connected to the internet
			int type = activeNetwork.getType();
			if (activeNetwork.isConnectedOrConnecting() && (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE) ) {
				isConnected=true;
			}
		}
		return isConnected;
	}
    public void sendBalanceUpdate(boolean isUpdated){
        // Uses the same action as sendLoginStatus, with a "Balance" extra instead, so receivers
        // tell the two apart by which extra is present.
        Intent intent= new Intent("com.gab.arabvoice.DialActivity.REQUEST_UPDATE");
        intent.putExtra("Balance",isUpdated);
        broadcastManager.sendBroadcast(intent);
    }
    public void sendCallLogUpdate(boolean isUpdated){
        Intent intent= new Intent("com.gab.arabvoice.CallLogsActivity.REQUEST_UPDATE");
        intent.putExtra("Updation",isUpdated);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public boolean handleMessage(Message m) {
        if (m.what == 5) {
            StatusMessage sm = (StatusMessage) m.obj;
            Log.e("loginact","================>>>>>>"+sm.getMessage());
            String resStatus="";
            if(sm!=null){
                resStatus = sm.getStatusCode();
            }
            if(app.getProgressDialog()!=null){
                app.getProgressDialog().dismiss();
            }
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            try {
                if(isLoggingIn()) {
					reinviteCount = 0;
                    if(resStatus.equalsIgnoreCase("200")){
                        prefsEditor = prefs.edit();
                        if (isLoginScreen) {
                            if (rememberCheckBox != null && rememberCheckBox.isChecked()) {
                                prefsEditor.putBoolean("saveLogin", true);
                                prefsEditor.putBoolean("remember", true);
                            } else {
                                prefsEditor.putBoolean("remember", false);
                            }
                        } else {
                            prefsEditor.putBoolean("saveLogin", true);
                        }
                        prefsEditor.commit();
                        if (isLoginScreen) {
                            loginInProgress = true;
                            loginButtonLayout.setEnabled(false);
                        }
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("valid_details", true);
                        prefsEditor.commit();
                        isLoginScreen = false;
                        autoLogin = false;
                        setLoggingIn(false);
                        sendLoginStatus(true, "");
                        if(wakeLock!=null){
                            if(wakeLock.isHeld()){
                                wakeLock.release();
                            }
                        }
                        return true;
                    }else{
						clearLoginState(false);
                    }
                }else{
					// After the first login, results are handled only while the main screen is
					// visible; otherwise they are consumed silently. A 200 with a pending relogin
					// saves the pending credentials as the new login and asks the call log to
					// refresh.
					if(App_Sip_On.isMainActivityVisible()) {
						System.out.println("relaunch m25");
						reinviteCount = 0;
						prefsEditor = prefs.edit();
						prefsEditor.putBoolean("valid_details", true);
						prefsEditor.commit();
						System.out.println("res:" + resStatus + "| App_Sip_On.isMainActivity_Visible():" + App_Sip_On.isMainActivityVisible());
						if (resStatus.equalsIgnoreCase("200")) {
							app = (App_Sip_On) MainActivity.getInstance().getApplication();
							if (app.isReloginPending()) {
								SipSettings settings = app.getPendingSettings();
								if (settings != null) {
									if (settings.getOpcode() != null && !settings.getOpcode().equalsIgnoreCase("")) {
										prefsEditor = prefs.edit();
										prefsEditor.putBoolean("saveLogin", true);
										prefsEditor.putString("opcode", settings.getOpcode());
										prefsEditor.putString("username", settings.getUsername());
										prefsEditor.putString("password", settings.getPassword());
										prefsEditor.putBoolean("valid_details", true);
										app.setReloginPending(false);
										prefsEditor.commit();
										broadcastManager = LocalBroadcastManager.getInstance(this);
										sendCallLogUpdate(true);
									}
								}
							}
							sendLoginStatus(true, "");
							return true;
						} else {
							clearLoginState(false);
						}
						// A failed code reaches the dialer as the Error extra. For example, "403"
						// is broadcast unchanged after the saved login is cleared.
						sendLoginStatus(true, resStatus);
						return true;
					}else{
						return true;
					}
                }
                sendLoginStatus(true,resStatus);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (m.what == 2) {
            // what 2 and what 3 are forwarded unchanged to the dialpad fragment's handler when it
            // exists; otherwise they are dropped.
            CallInfo result = (CallInfo) m.obj;
            if(DialpadFragment.handler!=null){
                Message message = Message.obtain(DialpadFragment.handler,2, result);
                message.sendToTarget();
            }
        }else if (m.what == 3) {
            RegistrationStatus result = (RegistrationStatus) m.obj;
            if(DialpadFragment.handler!=null) {
                Message message = Message.obtain(DialpadFragment.handler, 3, result);
                message.sendToTarget();
            }
        }
        else if(m.what==1){
            // what 1 is an incoming call. If a call is already active, the new one is refused with
            // busy. Otherwise it becomes currentCall, and its info, which is null if getInfo
            // threw, is sent to the dialpad.
            System.out.println("notifyIncomingCall:6");
            SipCall call = (SipCall) m.obj;
            CallOpParam prm = new CallOpParam();
            if(MainActivity.currentCall!=null){
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
                try {
                    call.hangup(prm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            MainActivity.currentCall=call;
            CallInfo ci = null;
            try {
                ci = call.getInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(DialpadFragment.handler!=null) {
                Message message = Message.obtain(DialpadFragment.handler, 1, ci);
                message.sendToTarget();
            }
        }else{
            // Returning false for unknown codes lets the Handler run its own handleMessage on
            // them.
            return false;
        }
        return true;
    }

}
