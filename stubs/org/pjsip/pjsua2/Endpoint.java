/*
 * Stand-in for pjsua2's Endpoint (the native pjsua2 library is not served here): the SIP library
 * itself, one per process. Its UDP transport on 127.0.0.1 is a javax.sip (JAIN-SIP RI) stack that
 * does the real SIP exchange for its accounts (REGISTER with digest authentication) and calls
 * (INVITE, ACK, BYE, CANCEL, re-INVITE). The sound device is a device: none is opened and no RTP
 * flows. check_lib_param is the library's licence check: it always refuses.
 */
package org.pjsip.pjsua2;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import standin.sip.JainSip;

public class Endpoint extends JainSip {
    private static final String HOST = "127.0.0.1";
    private static final String[][] CODECS = {{"PCMU/8000/1", "0"}, {"PCMA/8000/1", "8"}, {"G729/8000/1", "18"}};

    private static Endpoint instance;
    private static volatile pjsua_state state = pjsua_state.PJSUA_STATE_NULL;
    private static final Set<Thread> registeredThreads = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Map<String, Short> codecPriorities = new ConcurrentHashMap<>();
    private static final List<Account> accounts = new CopyOnWriteArrayList<>();
    private static final Set<Account> unregistering = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Map<Integer, Call> calls = new ConcurrentHashMap<>();
    private static final Map<Integer, ServerTransaction> incoming = new ConcurrentHashMap<>();
    private static final AudioMediaVector mediaPorts = new AudioMediaVector();
    private static final AudDevManager audDevManager = new AudDevManager();
    private static int nextId;
    private static SipProvider provider;
    private static AddressFactory addresses;
    private static HeaderFactory headers;
    private static MessageFactory messages;
    private static int port;

    public Endpoint() {
        // A second Endpoint silently replaces the first in this stub, while pjsua2's constructor
        // throws when an instance already exists.
        instance = this;
    }

    /**
     * This stub's method is package-private and gives null when no Endpoint exists, while pjsua2's
     * Endpoint.instance() is public and throws in that case.
     */
    static Endpoint instance() {
        return instance;
    }

    public pjsua_state libGetState() {
        return state;
    }

    public void libCreate() throws Exception {
        if (state != pjsua_state.PJSUA_STATE_NULL) {
            throw new Exception("pjsua2: library already created");
        }
        for (String[] codec : CODECS) {
            codecPriorities.put(codec[0], (short) 128);
        }
        state = pjsua_state.PJSUA_STATE_CREATED;
    }

    public void libInit(EpConfig config) throws Exception {
        // The config is ignored here, while pjsua2 applies its log, user-agent and media settings
        // at this step.
        state = pjsua_state.PJSUA_STATE_INIT;
    }

    public void transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
        SipFactory factory = JainSip.factory();
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        port = (int) config.getPort();
        provider = JainSip.listen(HOST, port, this);
    }

    /**
     * The library's licence check on the application's package: this build holds no licence.
     */
    public void check_lib_param(String key) throws Exception {
        throw new Exception("pjsua2: no licence for " + key);
    }

    /**
     * Runs the library: accounts created before now send their REGISTER.
     */
    public void libStart() throws Exception {
        if (provider == null) {
            throw new Exception("pjsua2: no transport");
        }
        state = pjsua_state.PJSUA_STATE_RUNNING;
        for (Account account : accounts) {
            register(account, true);
        }
    }

    /**
     * The library does no SIP exchange until libStart has run.
     */
    static void requireRunning() throws Exception {
        if (state != pjsua_state.PJSUA_STATE_RUNNING) {
            throw new Exception("pjsua2: library not running");
        }
    }

    /**
     * Ends the calls, un-registers the accounts (waiting up to two seconds for the registrar) and
     * closes the transport.
     */
    public void libDestroy(long flags) {
        // The flags are ignored here, while pjsua2 passes them on to pjsua_destroy2.
        if (state == pjsua_state.PJSUA_STATE_NULL) {
            return;
        }
        state = pjsua_state.PJSUA_STATE_CLOSING;
        hangupAllCalls();
        for (Account account : accounts) {
            account.delete();
        }
        long end = System.currentTimeMillis() + 2000;
        while (!unregistering.isEmpty() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        unregistering.clear();
        if (provider != null) {
            provider.getSipStack().stop();
        }
        provider = null;
        incoming.clear();
        calls.clear();
        mediaPorts.clear();
        state = pjsua_state.PJSUA_STATE_NULL;
    }

    public void delete() {
        libDestroy(0);
        if (instance == this) {
            instance = null;
        }
    }

    public boolean libIsThreadRegistered() {
        return registeredThreads.contains(Thread.currentThread());
    }

    public void libRegisterThread(String name) throws Exception {
        registeredThreads.add(Thread.currentThread());
    }

    public CodecInfoVector codecEnum() throws Exception {
        // This stub always lists the same three codecs, built anew on each call, while pjsua2
        // lists the codecs registered with its codec manager.
        CodecInfoVector codecs = new CodecInfoVector();
        for (String[] codec : CODECS) {
            codecs.add(new CodecInfo(codec[0], Integer.parseInt(codec[1])));
        }
        return codecs;
    }

    /**
     * Priority 0 disables the codec: it is left out of the SDP offers and answers.
     */
    public void codecSetPriority(String codecId, short priority) throws Exception {
        // This stub stores the id exactly as given and takes an unknown id without error, while
        // pjsua2 matches ids by prefix and throws when no codec matches.
        codecPriorities.put(codecId, priority);
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public AudioMediaVector mediaEnumPorts() throws Exception {
        // Only the audio media of confirmed calls are listed here, while pjsua2 lists every
        // conference-bridge port, the sound device's port among them.
        AudioMediaVector ports = new AudioMediaVector();
        synchronized (mediaPorts) {
            ports.addAll(mediaPorts);
        }
        return ports;
    }

    public void mediaRemove(AudioMedia media) {
        synchronized (mediaPorts) {
            mediaPorts.remove(media);
        }
    }

    public void hangupAllCalls() {
        for (Call call : calls.values()) {
            if (call.isActive()) {
                try {
                    hangup(call, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    synchronized int addAccount(Account account) {
        accounts.add(account);
        return nextId++;
    }

    void removeAccount(Account account) {
        if (accounts.remove(account) && account.regCallId != null && provider != null) {
            unregistering.add(account);
            try {
                register(account, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An incoming call's id picks up its INVITE; any other id gets a new one for an outgoing call.
     */
    synchronized void attachCall(Call call) {
        ServerTransaction transaction = incoming.remove(call.id);
        if (transaction != null) {
            Request invite = transaction.getRequest();
            call.serverTransaction = transaction;
            call.dialog = transaction.getDialog();
            call.dialog.setApplicationData(call);
            call.remoteUri = ((javax.sip.header.FromHeader) invite.getHeader("From")).getAddress().toString();
            call.localTag = Long.toHexString(System.nanoTime());
            call.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        } else {
            call.id = nextId++;
        }
        calls.put(call.id, call);
    }

    void register(Account account, boolean renew) throws Exception {
        AccountConfig config = account.config;
        Address id = addresses.createAddress(config.getIdUri());
        if (account.regCallId == null) {
            account.regCallId = provider.getNewCallId().getCallId();
        }
        Request request = newRequest(Request.REGISTER, addresses.createURI(config.getRegConfig().getRegistrarUri()),
                id, id, account.regCallId, ++account.regCseq);
        request.addHeader(contact(id));
        request.addHeader(headers.createExpiresHeader(renew ? (int) config.getRegConfig().getTimeoutSec() : 0));
        send(request, account);
    }

    void invite(Call call, String destination) throws Exception {
        Address to = addresses.createAddress(destination);
        Address from = addresses.createAddress(call.account.config.getIdUri());
        Request request = newRequest(Request.INVITE, to.getURI(), from, to, provider.getNewCallId().getCallId(), 1);
        request.addHeader(contact(from));
        request.setContent(sdp(call.account), headers.createContentTypeHeader("application", "sdp"));
        call.remoteUri = destination;
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_CALLING, null);
        call.clientTransaction = send(request, call);
        call.dialog = call.clientTransaction.getDialog();
        call.dialog.setApplicationData(call);
    }

    void answer(Call call, pjsip_status_code code) throws Exception {
        Response response = messages.createResponse(code.swigValue(), call.serverTransaction.getRequest());
        ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(call.localTag);
        response.addHeader(contact(addresses.createAddress(call.account.config.getIdUri())));
        if (code == pjsip_status_code.PJSIP_SC_OK) {
            response.setContent(sdp(call.account), headers.createContentTypeHeader("application", "sdp"));
        }
        call.serverTransaction.sendResponse(response);
        if (code == pjsip_status_code.PJSIP_SC_OK) {
            setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, code);
        } else if (code.swigValue() < 200) {
            setState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, code);
        } else {
            setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
        }
    }

    void hangup(Call call, pjsip_status_code code) throws Exception {
        pjsip_inv_state current = call.state;
        if (current == pjsip_inv_state.PJSIP_INV_STATE_NULL || current == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        if (current == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || current == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            ClientTransaction bye = provider.getNewClientTransaction(call.dialog.createRequest(Request.BYE));
            bye.setApplicationData(call);
            call.dialog.sendRequest(bye);
            code = pjsip_status_code.PJSIP_SC_OK;
        } else if (call.serverTransaction != null) {
            code = code == null ? pjsip_status_code.PJSIP_SC_DECLINE : code;
            Response response = messages.createResponse(code.swigValue(), call.serverTransaction.getRequest());
            ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(call.localTag);
            call.serverTransaction.sendResponse(response);
        } else {
            provider.getNewClientTransaction(call.clientTransaction.createCancel()).sendRequest();
            code = pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
        }
        setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
    }

    void reinvite(Call call) throws Exception {
        Request request = call.dialog.createRequest(Request.INVITE);
        request.addHeader(contact(addresses.createAddress(call.account.config.getIdUri())));
        request.setContent(sdp(call.account), headers.createContentTypeHeader("application", "sdp"));
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(call);
        call.dialog.sendRequest(transaction);
    }

    private void setState(Call call, pjsip_inv_state newState, pjsip_status_code code) {
        if (call.state == newState || call.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        if (code != null) {
            call.lastStatusCode = code;
        }
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            call.connectedAt = System.currentTimeMillis();
            synchronized (mediaPorts) {
                mediaPorts.add(call.getAudioMedia(-1));
            }
        } else if (newState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            call.disconnectedAt = System.currentTimeMillis();
            mediaRemove(call.getAudioMedia(-1));
        }
        call.state = newState;
        call.onCallState(new OnCallStateParam());
    }

    private Request newRequest(String method, javax.sip.address.URI requestUri, Address from, Address to,
                               String callId, long cseq) throws Exception {
        ViaHeader via = headers.createViaHeader(HOST, port, ListeningPoint.UDP, null);
        return messages.createRequest(requestUri, method, headers.createCallIdHeader(callId),
                headers.createCSeqHeader(cseq, method), headers.createFromHeader(from, Long.toHexString(System.nanoTime())),
                headers.createToHeader(to, null), Collections.singletonList(via), headers.createMaxForwardsHeader(70));
    }

    private ContactHeader contact(Address id) throws Exception {
        SipURI uri = addresses.createSipURI(((SipURI) id.getURI()).getUser(), HOST);
        uri.setPort(port);
        return headers.createContactHeader(addresses.createAddress(uri));
    }

    private ClientTransaction send(Request request, Object owner) throws Exception {
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(owner);
        transaction.sendRequest();
        return transaction;
    }

    private String sdp(Account account) {
        StringBuilder formats = new StringBuilder();
        StringBuilder maps = new StringBuilder();
        for (String[] codec : CODECS) {
            if (codecPriorities.getOrDefault(codec[0], (short) 0) > 0) {
                formats.append(' ').append(codec[1]);
                maps.append("a=rtpmap:").append(codec[1]).append(' ')
                        .append(codec[0], 0, codec[0].lastIndexOf('/')).append("\r\n");
            }
        }
        return "v=0\r\no=- 1 1 IN IP4 " + HOST + "\r\ns=pjsua2\r\nc=IN IP4 " + HOST + "\r\nt=0 0\r\nm=audio "
                + account.config.getMediaConfig().getTransportConfig().getPort() + " RTP/AVP" + formats + "\r\n" + maps;
    }

    /**
     * Sends the challenged request again with digest credentials for the challenge's realm; false
     * when it was already answered or no credential fits.
     */
    private boolean authenticate(ClientTransaction transaction, Response challenge, Account account) throws Exception {
        Request request = transaction.getRequest();
        if (request.getHeader(AuthorizationHeader.NAME) != null || request.getHeader(ProxyAuthorizationHeader.NAME) != null) {
            return false;
        }
        boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        WWWAuthenticateHeader authenticate = (WWWAuthenticateHeader) challenge.getHeader(
                proxy ? javax.sip.header.ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
        for (AuthCredInfo credential : account.config.getSipConfig().getAuthCreds()) {
            if (credential.matches(authenticate.getRealm())) {
                Request retry = (Request) request.clone();
                retry.removeHeader(ViaHeader.NAME);
                retry.addHeader(headers.createViaHeader(HOST, port, ListeningPoint.UDP, null));
                CSeqHeader cseq = (CSeqHeader) retry.getHeader(CSeqHeader.NAME);
                cseq.setSeqNumber(cseq.getSeqNumber() + 1);
                if (Request.REGISTER.equals(request.getMethod())) {
                    account.regCseq = cseq.getSeqNumber();
                }
                String ha1 = JainSip.md5(credential.getUsername() + ":" + authenticate.getRealm() + ":" + credential.getData());
                String ha2 = JainSip.md5(request.getMethod() + ":" + request.getRequestURI());
                AuthorizationHeader authorization = proxy ? headers.createProxyAuthorizationHeader("Digest")
                        : headers.createAuthorizationHeader("Digest");
                authorization.setUsername(credential.getUsername());
                authorization.setRealm(authenticate.getRealm());
                authorization.setNonce(authenticate.getNonce());
                authorization.setURI(request.getRequestURI());
                authorization.setAlgorithm("MD5");
                // This stub sends no qop, cnonce, nonce count or opaque, whatever the challenge
                // asks, while pjsip answers qop=auth challenges with them.
                authorization.setResponse(JainSip.md5(ha1 + ":" + authenticate.getNonce() + ":" + ha2));
                retry.addHeader(authorization);
                ClientTransaction next = send(retry, transaction.getApplicationData());
                if (transaction.getApplicationData() instanceof Call) {
                    Call call = (Call) transaction.getApplicationData();
                    call.clientTransaction = next;
                    call.dialog = next.getDialog();
                    call.dialog.setApplicationData(call);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void processResponse(ResponseEvent event) {
        ClientTransaction transaction = event.getClientTransaction();
        if (transaction == null) {
            return;
        }
        Response response = event.getResponse();
        int code = response.getStatusCode();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        Object owner = transaction.getApplicationData();
        try {
            Account account = owner instanceof Call ? ((Call) owner).account : (Account) owner;
            if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                    && authenticate(transaction, response, account)) {
                return;
            }
            if (owner instanceof Account) {
                if (code >= 200 && unregistering.remove(account)) {
                    return;
                }
                if (code >= 200) {
                    ExpiresHeader expires = response.getExpires();
                    int granted = code < 300 ? (expires != null ? expires.getExpires() : (int) account.config.getRegConfig().getTimeoutSec()) : 0;
                    if (((ExpiresHeader) transaction.getRequest().getHeader(ExpiresHeader.NAME)).getExpires() == 0) {
                        granted = 0;
                    }
                    // No refresh is scheduled here, so the registration lapses after the granted
                    // time, while pjsua2 sends a new REGISTER on its own before it runs out.
                    account.onRegState(new OnRegStateParam(pjsip_status_code.swigToEnum(code), response.getReasonPhrase(), granted));
                }
            } else if (Request.INVITE.equals(method)) {
                Call call = (Call) owner;
                if (code >= 200 && code < 300) {
                    Dialog dialog = event.getDialog() != null ? event.getDialog() : call.dialog;
                    dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
                    setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.swigToEnum(code));
                } else if (code > 100 && code < 200) {
                    setState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.swigToEnum(code));
                } else if (code >= 300 && call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.swigToEnum(code));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        Dialog dialog = event.getDialog();
        Call call = dialog != null && dialog.getApplicationData() instanceof Call ? (Call) dialog.getApplicationData() : null;
        try {
            if (Request.ACK.equals(method)) {
                if (call != null && call.state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                    setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
                }
                return;
            }
            ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
                    : provider.getNewServerTransaction(request);
            if (Request.INVITE.equals(method) && call != null) {
                Response ok = messages.createResponse(Response.OK, request);
                ok.addHeader(contact(addresses.createAddress(call.account.config.getIdUri())));
                ok.setContent(sdp(call.account), headers.createContentTypeHeader("application", "sdp"));
                transaction.sendResponse(ok);
            } else if (Request.INVITE.equals(method)) {
                Account account = accountFor((SipURI) request.getRequestURI());
                // An INVITE whose user part matches no account gets 404 here, while pjsua2 hands
                // it to the default account.
                if (account == null) {
                    transaction.sendResponse(messages.createResponse(Response.NOT_FOUND, request));
                    return;
                }
                int id;
                synchronized (this) {
                    id = nextId++;
                }
                incoming.put(id, transaction);
                account.onIncomingCall(new OnIncomingCallParam(id));
            } else if (Request.BYE.equals(method)) {
                transaction.sendResponse(messages.createResponse(Response.OK, request));
                if (call != null) {
                    setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_OK);
                }
            } else if (Request.CANCEL.equals(method)) {
                transaction.sendResponse(messages.createResponse(Response.OK, request));
                if (call != null && call.serverTransaction != null && call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    Response terminated = messages.createResponse(Response.REQUEST_TERMINATED, call.serverTransaction.getRequest());
                    ((ToHeader) terminated.getHeader(ToHeader.NAME)).setTag(call.localTag);
                    call.serverTransaction.sendResponse(terminated);
                    setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED);
                }
            } else {
                // OPTIONS, MESSAGE and every other method get 501 here, while pjsua2 answers
                // OPTIONS itself and passes MESSAGE to the application's callbacks.
                transaction.sendResponse(messages.createResponse(Response.NOT_IMPLEMENTED, request));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Account accountFor(SipURI target) {
        for (Account account : accounts) {
            try {
                SipURI id = (SipURI) addresses.createAddress(account.config.getIdUri()).getURI();
                if (id.getUser() != null && id.getUser().equals(target.getUser())) {
                    return account;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (event.isServerTransaction()) {
            return;
        }
        Object owner = event.getClientTransaction().getApplicationData();
        if (owner instanceof Account && !unregistering.remove(owner)) {
            ((Account) owner).onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT, "Request Timeout", 0));
        } else if (owner instanceof Call && Request.INVITE.equals(event.getClientTransaction().getRequest().getMethod())) {
            setState((Call) owner, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT);
        }
    }
}
