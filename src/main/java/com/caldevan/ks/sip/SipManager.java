/*
 * Sets up and tears down the native pjsua2 SIP stack and its single registered account, using
 * values stored in the "appsettings" shared preferences. initializeEndpoint and recreateEndpoint
 * run the same sequence: load settings through loadSettings, create the library only if its state
 * is PJSUA_STATE_NULL, then libInit, a UDP transport, configureSipAccounts and libStart.
 * refreshConfig, reached through attachListener, reruns only the settings and account steps on the
 * existing endpoint. The endpoint, the current listener and the instance are static, and SipState
 * receives the settings, account and account config as they are built. destroy removes things in
 * this order: media ports, calls, account, then the library.
 */
package com.caldevan.ks.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caldevan.ks.App_Sip_On;
import com.caldevan.ks.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaVector;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class SipManager {

    /**
     * Static, so it outlives any one endpoint. initializeEndpoint and attachListener replace it;
     * recreateEndpoint keeps the previous one.
     */
    public static SipListener currentListener;

    private String baseDir;
    static {
        // Loads the pjsua2 native library when the class is first initialized, before any Endpoint
        // can be built.
        System.loadLibrary("pjsua2");
    }

    /**
     * Set by the constructor, so getInstance() returns the most recently constructed manager, or
     * null before any exists.
     */
    private static SipManager instance;
    private final String configFileName = "pjsua2.json";
    private final int minPort = 0;
    /**
     * Registration expiry in seconds, passed to setTimeoutSec in configureSipAccounts.
     */
    private final int timeoutSec = 3600;
    private SipSettings settings = null;

    public SipAccount account = null;

    private LogWriter logWriter;
    /**
     * Public and static. initializeEndpoint and recreateEndpoint replace it, and destroy sets it
     * to null, so callers such as registerThread check for null first.
     */
    public static Endpoint endpoint = null;
    /**
     * True only when the latest setup call created the library itself. It gates libInit,
     * transportCreate and libStart, which run only on a freshly created library.
     */
    private boolean libCreated = false;

    /**
     * Null until initializeEndpoint, recreateEndpoint or attachListener creates it;
     * configureSipAccounts needs it non-null.
     */
    private List<AccountHolder> accountHolders = null;
    /**
     * Grows by one on every successful createAccount; nothing in this class removes entries.
     */
    public ArrayList<SipAccount> accounts = new ArrayList<SipAccount>();
    /**
     * Port kept as a string, where "0" means unset. The setup methods turn it into "5060" or a
     * configured port, and configureSipAccounts then rewrites it into an empty or ":"-prefixed
     * suffix.
     */
    private String port = "0";

    /**
     * These three configuration objects are fields reused by every initializeEndpoint and
     * recreateEndpoint call rather than rebuilt each time.
     */
    private EpConfig epConfig = new EpConfig();
    private TransportConfig transportConfig = new TransportConfig();
    private MediaConfig mediaConfig = new MediaConfig();

    private CodecInfoVector codecs = null;

    /**
     * Starts true and is never changed in this class; SipState.init reads it through isEnabled().
     */
    private boolean enabled = true;

    public SipManager() {
        instance = this;
    }

    public static SipManager getInstance() {
        return instance;
    }

    /**
     * pjsua2 requires a thread it did not create to be registered before that thread calls into
     * the library. The thread's own name is used for registration. It does nothing when no
     * endpoint exists, and failures are logged rather than thrown.
     */
    public synchronized static void registerThread() {
        try {
            if (null != endpoint) {
                if (!endpoint.libIsThreadRegistered()) {
                    endpoint.libRegisterThread(Thread.currentThread().getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SIP", "Threading: libRegisterThread failed: " + e.getMessage());
        }
    }

    /**
     * Returns 10000 to 20000 inclusive, because nextInt(10001) yields 0 through 10000.
     */
    private int randomPort() {
        return 10000 + new Random().nextInt(10001);
    }

    /**
     * Fills settings in place from prefs, publishes them to SipState and returns the same object.
     * Numeric values are stored as strings, so drpo, pt and bridge_status must parse as integers,
     * or NumberFormatException propagates to the setup caller.
     */
    private SipSettings loadSettings(SipSettings settings, SharedPreferences prefs) {

        // An unset bridge_status becomes "" here, while the encryption code below reads the same
        // key with a "0" default.
        settings.setBridgeStatus(prefs.getString("bridge_status", ""));

        // the bridge host:port string is always empty, so the stored bridge_ip and bridge_port are used
        String bridgestatus = "";
        if (!bridgestatus.isEmpty()) {
            String[] bs = bridgestatus.split(":");
            if (bs.length > 0) {
                String ipaddress = bs[0];
                String port = bs[1];
                settings.setBridgeIp(ipaddress);
                settings.setBridgePort(port);
            }
        } else {
            settings.setBridgeIp(prefs.getString("bridge_ip", "0"));
            String bridge_port = prefs.getString("bridge_port", "0");
            settings.setBridgePort(bridge_port);
        }

        settings.setSwitchIp(prefs.getString("switchip", "0"));
        settings.setSwitchPort(prefs.getString("switch_port", "0"));
        // Every load picks a new random local port; see randomPort().
        settings.setLocalPort(randomPort());
        settings.setDrpo(Integer.parseInt(prefs.getString("drpo", "0")));

        //Encrypt SIP
        String bridge_status = prefs.getString("bridge_status", "0");
        // bridge_status, "0" when unset, must hold a decimal integer string, or parseInt throws
        // NumberFormatException. The same value first sets both SIP and RTP encryption.
        settings.setEnableEnc(Integer.parseInt(bridge_status));
        settings.setEnableRtpEnc(Integer.parseInt(bridge_status));
        String enc_params = prefs.getString("ep", "0");
        Log.v("GKS", "enc_params:" + enc_params);

        // Example: bridge_status "1" with ep "0-0-0". The parse above enables SIP encryption, and
        // this check turns it back off.
        if (bridge_status != null && bridge_status.equalsIgnoreCase("1") && enc_params != null && enc_params.equalsIgnoreCase("0-0-0")) {
            settings.setEnableEnc(0);
        }
        Log.v("GKS", "EnableEnc:" + settings.getEnableEnc());


        // ep must be "0" or hold at least three dash-separated integers. "2-1-3" gives encryption
        // type 2, integrity 1 and confidence 3; fewer parts throw ArrayIndexOutOfBoundsException.
        String[] params = new String[]{"0", "0", "0"};
        if (!enc_params.equals("0")) {
            params = enc_params.split("-");
        }
        settings.setEncryptionType(Integer.parseInt(params[0]));
        settings.setIntegrity(Integer.parseInt(params[1]));
        settings.setConfidence(Integer.parseInt(params[2]));

        //Encrypt RTP

        String rtp_enc_params = prefs.getString("rep", "0");
        Log.v("GKS", "rtpEncParams:" + rtp_enc_params);

        if (bridge_status != null && bridge_status.equalsIgnoreCase("1") && rtp_enc_params != null && rtp_enc_params.equalsIgnoreCase("0-0-0")) {
            settings.setEnableRtpEnc(0);
        }
        Log.v("GKS", "RTP EnableEnc:" + settings.getEnableRtpEnc());


        // rep has the same format and defaults as ep and feeds the RTP encryption settings.
        String[] rtp_params = new String[]{"0", "0", "0"};
        if (!rtp_enc_params.equals("0")) {
            rtp_params = rtp_enc_params.split("-");
        }
        settings.setRtpEncryptionType(Integer.parseInt(rtp_params[0]));
        settings.setRtpIntegrity(Integer.parseInt(rtp_params[1]));
        settings.setRtpConfidence(Integer.parseInt(rtp_params[2]));


        settings.setPtime(Integer.parseInt(prefs.getString("pt", "0")));

        // kai is stored as an int preference with default 5, unlike the string-stored values
        // above.
        settings.setKeepAliveInterval(prefs.getInt("kai", 5));

        SipState.getInstance().setSettings(settings);
        return settings;


    }

    /**
     * Builds one account configuration from the current settings and creates the native account
     * from it. It requires endpoint, settings and accountHolders to be set.
     */
    private void configureSipAccounts(SharedPreferences prefs) {
        AccountHolder myacc_cfg = new AccountHolder();

        // Example: port "5060" becomes ":5060", and "0" becomes an empty string.
        if (port.equals("0")) {
            port = "";
        } else {
            port = ":" + port;
        }

        try {
            codecs = endpoint.codecEnum();

            // keep only G729 codecs enabled
            if (null != codecs) {
                // In pjsua2, priority 0 disables a codec and 255 is the highest. Codec ids are
                // upper-cased first, so a match on G729 ignores letter case.
                for (int i = 0; i < codecs.size(); i++) {
                    CodecInfo ci = codecs.get(i);
                    String id = ci.getCodecId();
                    String upname = id.toUpperCase();
                    if (upname.contains("G729")) {
                        endpoint.codecSetPriority(id, (short) 255);
                    } else {
                        endpoint.codecSetPriority(id, (short) 0);
                        ci.delete();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With bridge status "1", all SIP requests go through the outbound proxy
        // sip:<bridgeIp>:<bridgePort>. Otherwise any proxy list already on the new configuration
        // is cleared.
        if (settings.getBridgeStatus().equals("1")) {
            StringVector proxies = new StringVector();
            proxies.clear();
            proxies.add("sip:" + settings.getBridgeIp() + ":" + settings.getBridgePort());
            myacc_cfg.accountConfig.getSipConfig().setProxies(proxies);

        } else {
            if (myacc_cfg.accountConfig.getSipConfig() != null && myacc_cfg.accountConfig.getSipConfig().getProxies().size() > 0) {
                myacc_cfg.accountConfig.getSipConfig().getProxies().delete();
            }
        }
        System.out.println("nn nn nn:" + "sip:" + settings.getUsername() + "@" + settings.getSwitchIp() + ":" + settings.getSwitchPort());

        // Example: username u, switch host h and switch port 5070 give the identity sip:u@h:5070
        // and the registrar sip:h:5070.
        myacc_cfg.accountConfig.setIdUri("sip:" + settings.getUsername() + "@" + settings.getSwitchIp() + ":" + settings.getSwitchPort()); // SIPURI

        myacc_cfg.accountConfig.getRegConfig().setRegistrarUri("sip:" + settings.getSwitchIp() + ":" + settings.getSwitchPort()); // server ip


        System.out.println("nn myacc_cfg.accCfg.getIdUri():" + myacc_cfg.accountConfig.getIdUri());
        System.out.println("nn myacc_cfg.accCfg.getRegConfig().getRegistrarUri():" + myacc_cfg.accountConfig.getRegConfig().getRegistrarUri());

        myacc_cfg.accountConfig.getMediaConfig().getTransportConfig().setPort(settings.getMediaPort());

        myacc_cfg.accountConfig.getNatConfig().setUdpKaIntervalSec(settings.getKeepAliveInterval());

        myacc_cfg.accountConfig.getRegConfig().setTimeoutSec(timeoutSec);
        // Both retry intervals equal the 3600-second expiry, so a failed registration is retried
        // after an hour.
        myacc_cfg.accountConfig.getRegConfig().setFirstRetryIntervalSec(3600);
        myacc_cfg.accountConfig.getRegConfig().setRetryIntervalSec(3600);

        // Lets pjsua2 rewrite the Contact header to the address the registrar reports seeing,
        // which matters behind NAT.
        myacc_cfg.accountConfig.getNatConfig().setContactRewriteUse(1);
        myacc_cfg.accountConfig.getNatConfig().setContactRewriteMethod(1);
        System.out.println("userCreds:" + settings.getSwitchIp());
        // Digest credentials with realm "*" answer a challenge from any realm, and data type 0
        // marks the secret as a plain-text password.
        AuthCredInfo credinfo = new AuthCredInfo("digest", "*", settings.getUsername(), 0, settings.getPassword());
        myacc_cfg.accountConfig.getSipConfig().getAuthCreds().add(credinfo);


        for (int i = 0; i < accountHolders.size(); i++) {
            accountHolders.remove(i);
        }

        // The new configuration is added last. Each held entry then gets a native account, which
        // is stored in the account field and, together with its config and the settings, in
        // SipState.
        accountHolders.add(myacc_cfg);

        for (int i = 0; i < accountHolders.size(); i++) {
            myacc_cfg = accountHolders.get(i);

            account = createAccount(myacc_cfg.accountConfig, settings.getEnableEnc(), settings.getEncryptionType(), settings.getIntegrity(),
                    settings.getConfidence(), settings.getEnableRtpEnc(), settings.getRtpEncryptionType(), settings.getRtpIntegrity(), settings.getRtpConfidence());
            SipState.getInstance().setAccount(account);
            SipState.getInstance().setAccountConfig(myacc_cfg.accountConfig);
            SipState.getInstance().setSettings(settings);
            // If creation failed, account is null and the entries are skipped; SipState has
            // already recorded that null account.
            if (null != account) {
                for (int j = 0; j < myacc_cfg.entries.size(); j++) {
                    account.addEntry(myacc_cfg.entries.get(j));
                }
            }
        }

    }

    /**
     * Sets the SIP and RTP encryption values on the SipAccount before create() builds the native
     * account. On failure it clears SipState's registering flag, sets account to null and returns
     * null. On success it also appends the account to accounts.
     */
    public SipAccount createAccount(AccountConfig config, int enableEnc,
                                    int encryptionType, int integrity, int confidence, int enableRTPEnc, int RTPEncryptionType,
                                    int RTPintegrity, int RTPconfidence) {
        account = new SipAccount(config);
        account.setSipEncryption(integrity, encryptionType, enableEnc, confidence);
        account.setRTPEncryption(RTPintegrity, RTPEncryptionType, enableRTPEnc, RTPconfidence);
        try {
            account.create(config);
        } catch (Exception e) {
            e.printStackTrace();
            SipState.getInstance().setRegistering(false);

            account = null;

            return null;
        }

        accounts.add(account);
        return account;
    }

    /**
     * Answers the incoming call held in MainActivity.currentCall with 180 Ringing.
     */
    public static void prepareIncomingCall() {
        // Does nothing when no call is current; if answering fails, the error is printed and not
        // thrown.
        if (MainActivity.currentCall != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            try {
                MainActivity.currentCall.answer(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads settings and rebuilds the account on the existing endpoint without changing library
     * or transport state.
     */
    public void refreshConfig() {
        SharedPreferences prefs;
        settings = new SipSettings();
        prefs = MainActivity.getInstance().getSharedPreferences("appsettings", Context.MODE_PRIVATE);
        // An existing SipState settings object is reused and updated in place by loadSettings.
        // Otherwise a new one is seeded from opcode, username and password only, each left unset
        // when its key is missing.
        if (null == SipState.getInstance().getSettings()) {
            settings = new SipSettings();
            if (prefs.contains("opcode")) {
                settings.setOpcode(prefs.getString("opcode", ""));
            }
            if (prefs.contains("username")) {
                settings.setUsername(prefs.getString("username", ""));
            }
            if (prefs.contains("password")) {
                settings.setPassword(prefs.getString("password", ""));
            }
        } else {
            settings = SipState.getInstance().getSettings();
        }


        settings = loadSettings(settings, prefs);

        // attachListener resets port to "0", so on that path this always yields "5060".
        if (port.equals("0")) {
            port = "5060";
        } else {
            if (settings.getBridgeStatus().equals("1")) {
                port = settings.getBridgePort();
            } else {
                port = settings.getSwitchPort();
            }
        }

        configureSipAccounts(prefs);

    }


    /**
     * Deletes the previous native account before refreshConfig builds its replacement. If SipState
     * has no instance, only the listener and port are updated.
     */
    public void attachListener(SipListener listener) {
        if (null == accountHolders) {
            accountHolders = new ArrayList<AccountHolder>();
        }
        currentListener = listener;
        port = "0";
        if (null != SipState.getInstance()) {
            if (null != SipState.getInstance().getAccount()) {

                SipState.getInstance().getAccount().delete();   //delete previous account
            }
            refreshConfig();
        }
    }

    /**
     * Always runs the full setup with endpointOnly false, so the library keeps its own worker
     * threads.
     */
    public void initialize(SipListener listener, String baseDir) {
        initializeEndpoint(listener, baseDir, false);
    }

    public void initializeEndpoint(SipListener listener,
                                   String baseDir, boolean endpointOnly) {
        // Replaces the static endpoint and starts a new holder list, so earlier account
        // configurations are dropped.
        endpoint = new Endpoint();
        accountHolders = new ArrayList<>();
        currentListener = listener;
        this.baseDir = baseDir;
        port = "0";
        SharedPreferences prefs = MainActivity.getInstance()
                .getApplicationContext().getSharedPreferences("appsettings",
                        Context.MODE_PRIVATE);
        if (null == SipState.getInstance().getSettings()) {
            settings = new SipSettings();
            if (prefs.contains("opcode")) {
                settings.setOpcode(prefs.getString("opcode", ""));
            }
            if (prefs.contains("username")) {
                settings.setUsername(prefs.getString("username", ""));
            }
            if (prefs.contains("password")) {
                settings.setPassword(prefs.getString("password", ""));

            }
        } else {
            settings = SipState.getInstance().getSettings();
        }
        settings = loadSettings(settings, prefs);

        try {
            // The library is created only from PJSUA_STATE_NULL. If it already exists, libCreated
            // stays false and libInit, transportCreate and libStart are skipped, though accounts
            // are still configured.
            if (endpoint.libGetState().toString().equalsIgnoreCase(
                    "PJSUA_STATE_NULL")) {
                endpoint.libCreate();
                libCreated = true;
            } else {
                libCreated = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String cfgPath = this.baseDir + "/" + configFileName;

        File configFile = new File(cfgPath);
        boolean configExists = configFile.exists();
        if (!configExists) {
            // port was reset to "0" above, so a missing config file yields "5060" and an existing
            // one leaves "0".
            if (port.equals("0")) {
                port = "5060";
            } else {
                if (settings.getBridgeStatus().equals("1")) {
                    port = settings.getBridgePort();
                } else {
                    port = settings.getSwitchPort();
                }
            }
        }
//This code is to configure the SIP configuration before registration
        epConfig.getLogConfig().setLevel(0);
        epConfig.getLogConfig().setConsoleLevel(0);

        LogConfig log_cfg = epConfig.getLogConfig();

        logWriter = new LogWriter();
        log_cfg.setWriter(logWriter);
        // Clearing the CR and newline decoration bits hands LogWriter each message without a
        // trailing line break.
        log_cfg.setDecor(log_cfg.getDecor()
                & ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue()
                | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));
        UaConfig uaConfig = epConfig.getUaConfig();
        uaConfig.setUserAgent("1.0");
        // The endpoint accepts at most one call at a time.
        uaConfig.setMaxCalls(1);
        // With endpointOnly set, the library starts no worker threads and runs its callbacks only
        // on the main thread; initialize always passes false.
        if (endpointOnly) {
            uaConfig.setThreadCnt(0);
            uaConfig.setMainThreadOnly(true);
        }
        transportConfig.setPort(settings.getTransportPort());
        // Echo canceller tail of 1 ms; the packet time comes from the pt preference.
        mediaConfig.setEcTailLen(1);
        mediaConfig.setPtime(settings.getPtime());

        epConfig.setMedConfig(mediaConfig);
        try {
            if (libCreated) {
                endpoint.libInit(epConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

//This is to configure the transport
        try {
            if (libCreated) {
                // Opens a single UDP SIP transport on the settings' transport port.
                endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Accounts are added after the transport exists and before libStart.
        configureSipAccounts(prefs);
        try {
            String key = App_Sip_On.getInstance().getApplicationContext().getPackageName();
            // Called with the application package name on every setup, whether or not this call
            // created the library.
            endpoint.check_lib_param(key);
            if (libCreated) {
                endpoint.libStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in a fixed order. The audio device is detached only while a call exists; media
     * ports and calls are cleared and the account deleted before libDestroy; the endpoint wrapper
     * is deleted last. Any exception skips the remaining steps and leaves endpoint non-null.
     */
    public void destroy() {

        try {
            if (endpoint != null) {
                if (MainActivity.currentCall != null) {
                    if (null != endpoint.audDevManager()) {
                        endpoint.audDevManager().setNoDev();
                        System.out.println("MyApp" + " before ep.delete()" + " MyApp.ep.audDevManager().setNoDev()");
                    }
                }

                Log.d("this", "deInitialize deleteAudioMedia();");
                deleteAudioMedia();
                Log.d("this", "deInitialize deleteCall();");
                deleteCall();
                Log.d("this", "deInitialize deleteAccount();");
                deleteAccount();
                System.out.println("before gc()");

                Runtime.getRuntime().gc();
                System.out.println("after gcccccccccccccccc");

                endpoint.libDestroy(1);
                System.out.println("after libDestroy");

                endpoint.delete();
                System.out.println("after ep.delete()");
                SipState.getInstance().setAccount(null);
            }
            System.out.println("before ep.delete()");

            // Also runs when endpoint was already null, so a repeated destroy just reassigns null.
            endpoint = null;

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Works through the singleton rather than this: it deletes that instance's native account and
     * then clears its account field.
     */
    void deleteAccount() {
        try {
            if (SipManager.getInstance().account != null) {
                SipManager.getInstance().account.delete();
                SipManager.getInstance().account = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void deleteCall() {
        try {
            System.out.println("0000000000");
            if (MainActivity.currentCall != null) {

                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                try {
                    // A call tracked by App_Sip_On together with its stored parameters is hung up
                    // with those parameters. Otherwise the current call's media is deleted and the
                    // call is declined with 603.
                    if (App_Sip_On.getInstance() != null && App_Sip_On.getInstance().getActiveCall() != null && App_Sip_On.getInstance().getCallParam() != null) {
                        System.out.println("net 1111.2");
                        App_Sip_On.getInstance().getActiveCall().hangup(App_Sip_On.getInstance().getCallParam());
                        System.out.println("net 1111.22");
                    } else {
                        System.out.println("net 1111.3");
                        MainActivity.currentCall.getMedia().delete();
                        System.out.println("net 1111.33");
                        MainActivity.currentCall.hangup(prm);
                        System.out.println("net 1111.333");
                    }
                    // Reached only when the hangup above did not throw.
                    App_Sip_On.getInstance().setCallEnded(true);
                    MainActivity.currentCall = null;
                    App_Sip_On.getInstance().setActiveCall(null);
                    App_Sip_On.getInstance().setCallParam(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Hangs up any remaining calls, even when no current call was set. It needs a non-null
            // endpoint; otherwise the outer catch handles the exception.
            endpoint.hangupAllCalls();
            System.out.println("11111111111");

            // Clears call references that the inner block left set because its hangup threw.
            if (MainActivity.currentCall != null) {
                System.out.println("22222222222");

                MainActivity.currentCall = null;
                App_Sip_On.getInstance().setActiveCall(null);
                App_Sip_On.getInstance().setCallParam(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("this", "deleteCall", e);
        }
    }

    /**
     * Each enumerated media port is removed from the endpoint and its wrapper freed, then the
     * audio device manager itself is deleted. The first failure stops the loop.
     */
    void deleteAudioMedia() {
        try {
            AudioMediaVector mv = endpoint.mediaEnumPorts();

            for (int i = 0; i < mv.size(); i++) {
                AudioMedia am = mv.get(i);
                endpoint.mediaRemove(am);
                am.delete();
            }
            endpoint.audDevManager().delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Repeats initializeEndpoint's setup without taking a listener or base directory, so the
     * previous listener, baseDir and thread settings stay in effect. The old endpoint wrapper is
     * deleted without calling libDestroy.
     */
    public void recreateEndpoint() {
        if (endpoint != null) {
            System.out.println("ep not null" + endpoint);
            endpoint.delete();
            System.out.println("ep not null delete" + endpoint);
            endpoint = null;
            System.out.println("ep = null" + endpoint);
            System.out.println("ep not null" + endpoint);
        }

        System.out.println("ep is null" + endpoint);
        endpoint = new Endpoint();
        accountHolders = new ArrayList<>();
        port = "0";
        SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("appsettings", Context.MODE_PRIVATE);

        if (null == SipState.getInstance().getSettings()) {
            settings = new SipSettings();
            if (prefs.contains("opcode")) {
                settings.setOpcode(prefs.getString("opcode", ""));
            }
            if (prefs.contains("username")) {
                settings.setUsername(prefs.getString("username", ""));
            }
            if (prefs.contains("password")) {
                settings.setPassword(prefs.getString("password", ""));

            }
        } else {
            settings = SipState.getInstance().getSettings();
        }
        settings = loadSettings(settings, prefs);


        try {
            if (endpoint.libGetState().toString().equalsIgnoreCase(
                    "PJSUA_STATE_NULL")) {
                endpoint.libCreate();
                libCreated = true;
            } else {
                libCreated = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // baseDir is whatever the last initializeEndpoint call stored.
        String cfgPath = baseDir + "/" + configFileName;

        File configFile = new File(cfgPath);
        boolean configExists = configFile.exists();
        if (!configExists) {
            if (port.equals("0")) {
                port = "5060";
            } else {
                if (settings.getBridgeStatus().equals("1")) {
                    port = settings.getBridgePort();
                } else {
                    port = settings.getSwitchPort();
                }
            }
        }
//This code is to configure the SIP configuration before registration
        epConfig.getLogConfig().setLevel(0);
        epConfig.getLogConfig().setConsoleLevel(0);

        LogConfig log_cfg = epConfig.getLogConfig();

        logWriter = new LogWriter();
        log_cfg.setWriter(logWriter);
        log_cfg.setDecor(log_cfg.getDecor()
                & ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue()
                | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));
        // epConfig and its UaConfig are fields reused across calls, so thread settings left by an
        // earlier endpointOnly setup still apply here.
        UaConfig uaConfig = epConfig.getUaConfig();
        uaConfig.setUserAgent("1.0");
        uaConfig.setMaxCalls(1);

        transportConfig.setPort(settings.getTransportPort());
        mediaConfig.setEcTailLen(1);
        mediaConfig.setPtime(settings.getPtime());


        epConfig.setMedConfig(mediaConfig);

        try {
            if (libCreated) {
                endpoint.libInit(epConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

//This is to configure the transport
        try {
            if (libCreated) {
                endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        configureSipAccounts(prefs);


        try {
            String key = App_Sip_On.getInstance().getApplicationContext().getPackageName();
            endpoint.check_lib_param(key);
            if (libCreated) {
                endpoint.libStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
