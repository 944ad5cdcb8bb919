/*
 * Stand-in for the provider's SIP switch (part of the provider stand-in, Provider.java), a
 * javax.sip (JAIN-SIP RI) stack on UDP. As registrar it challenges REGISTER with digest
 * authentication (realm "standin") and answers 200 for a user and password of provider.properties,
 * 403 otherwise. It answers an INVITE to one of its numbers with 180 then 200 (others get 404),
 * and BYE with 200; call(from, user) sends a registered user an INVITE from that number. What it
 * sees is kept in events, e.g. "REGISTER alice 200", "INVITE 004420 180", "BYE 004420",
 * "RESPONSE 4477 486".
 */
package standin.provider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.ClientTransaction;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import standin.sip.JainSip;

public class Switch extends JainSip {
    private static final String REALM = "standin";
    private static final String SDP = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=switch\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 4000 RTP/AVP 18\r\na=rtpmap:18 G729/8000\r\n";

    /** What the switch saw, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The registered users and their contacts. */
    public final Map<String, Address> bindings = new ConcurrentHashMap<>();
    private final Properties data;
    private final String host;
    private final int port;
    private final String nonce = Long.toHexString(System.nanoTime());
    private final SipProvider provider;
    private final AddressFactory addresses;
    private final HeaderFactory headers;
    private final MessageFactory messages;

    public Switch(Properties data, String host, int port) throws Exception {
        this.data = data;
        this.host = host;
        this.port = port;
        SipFactory factory = JainSip.factory();
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        provider = JainSip.listen(host, port, this);
    }

    public void stop() {
        provider.getSipStack().stop();
    }

    /**
     * Sends the registered user an INVITE from the number; false when the user is not registered.
     */
    public boolean call(String from, String user) {
        Address contact = bindings.get(user);
        if (contact == null) {
            return false;
        }
        try {
            Address caller = addresses.createAddress("sip:" + from + "@" + host + ":" + port);
            Request invite = messages.createRequest(contact.getURI(), Request.INVITE, provider.getNewCallId(),
                    headers.createCSeqHeader(1L, Request.INVITE), headers.createFromHeader(caller, Long.toHexString(System.nanoTime())),
                    headers.createToHeader(addresses.createAddress("sip:" + user + "@" + host), null),
                    Collections.singletonList(headers.createViaHeader(host, port, ListeningPoint.UDP, null)),
                    headers.createMaxForwardsHeader(70));
            invite.addHeader(contact(from));
            invite.setContent(SDP, headers.createContentTypeHeader("application", "sdp"));
            ClientTransaction transaction = provider.getNewClientTransaction(invite);
            transaction.setApplicationData(from);
            transaction.sendRequest();
            events.add("CALL " + from + " " + user);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private ContactHeader contact(String user) throws Exception {
        SipURI uri = addresses.createSipURI(user, host);
        uri.setPort(port);
        return headers.createContactHeader(addresses.createAddress(uri));
    }

    private int register(Request request, Response[] challenge) throws Exception {
        AuthorizationHeader authorization = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
        String user = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
        if (authorization == null) {
            challenge[0] = messages.createResponse(Response.UNAUTHORIZED, request);
            WWWAuthenticateHeader authenticate = headers.createWWWAuthenticateHeader("Digest");
            authenticate.setRealm(REALM);
            authenticate.setNonce(nonce);
            authenticate.setAlgorithm("MD5");
            challenge[0].addHeader(authenticate);
            return Response.UNAUTHORIZED;
        }
        String password = data.getProperty("user." + user);
        String ha1 = JainSip.md5(authorization.getUsername() + ":" + REALM + ":" + password);
        String ha2 = JainSip.md5(request.getMethod() + ":" + authorization.getURI());
        if (password == null || !user.equals(authorization.getUsername())
                || !JainSip.md5(ha1 + ":" + nonce + ":" + ha2).equals(authorization.getResponse())) {
            return Response.FORBIDDEN;
        }
        // Only the request's Expires header can remove a binding here. A Contact expires=0
        // parameter or a "*" Contact is not read, and a binding never lapses on its own. An RFC
        // 3261 registrar removes a binding for either of those forms and also when its expiry time
        // passes.
        if (request.getExpires() != null && request.getExpires().getExpires() == 0) {
            bindings.remove(user);
        } else {
            bindings.put(user, ((ContactHeader) request.getHeader(ContactHeader.NAME)).getAddress());
        }
        return Response.OK;
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        String user = ((SipURI) request.getRequestURI()).getUser();
        try {
            if (Request.ACK.equals(method)) {
                events.add("ACK " + user);
                return;
            }
            ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
                    : provider.getNewServerTransaction(request);
            if (Request.REGISTER.equals(method)) {
                Response[] challenge = new Response[1];
                int code = register(request, challenge);
                String name = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
                events.add("REGISTER " + name + " " + code + (request.getExpires() != null && request.getExpires().getExpires() == 0 ? " expires 0" : ""));
                Response response = challenge[0] != null ? challenge[0] : messages.createResponse(code, request);
                if (code == Response.OK) {
                    response.addHeader(request.getHeader(ContactHeader.NAME));
                    response.addHeader(request.getExpires());
                }
                transaction.sendResponse(response);
            } else if (Request.INVITE.equals(method) && ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null) {
                events.add("REINVITE " + user);
                Response ok = messages.createResponse(Response.OK, request);
                ok.addHeader(contact(user));
                ok.setContent(SDP, headers.createContentTypeHeader("application", "sdp"));
                transaction.sendResponse(ok);
            } else if (Request.INVITE.equals(method)) {
                boolean known = Arrays.asList(data.getProperty("numbers", "").split("\\s+")).contains(user);
                events.add("INVITE " + user + " " + (known ? 180 : 404));
                if (!known) {
                    transaction.sendResponse(messages.createResponse(Response.NOT_FOUND, request));
                    return;
                }
                String tag = Long.toHexString(System.nanoTime());
                for (int code : new int[]{Response.RINGING, Response.OK}) {
                    Response response = messages.createResponse(code, request);
                    ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(tag);
                    response.addHeader(contact(user));
                    if (code == Response.OK) {
                        response.setContent(SDP, headers.createContentTypeHeader("application", "sdp"));
                    }
                    transaction.sendResponse(response);
                }
            } else if (Request.BYE.equals(method) || Request.CANCEL.equals(method)) {
                events.add(method + " " + user);
                transaction.sendResponse(messages.createResponse(Response.OK, request));
            } else {
                transaction.sendResponse(messages.createResponse(Response.NOT_IMPLEMENTED, request));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        ClientTransaction transaction = event.getClientTransaction();
        if (transaction == null) {
            return;
        }
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        events.add("RESPONSE " + transaction.getApplicationData() + " " + response.getStatusCode() + ("BYE".equals(method) ? " BYE" : ""));
        try {
            if (Request.INVITE.equals(method) && response.getStatusCode() == Response.OK) {
                event.getDialog().sendAck(event.getDialog().createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
