/*
 * Shared by the stand-ins that speak SIP (the pjsua2 stand-in's Endpoint and the provider
 * stand-in's Switch): a started JAIN-SIP (javax.sip RI) stack on a UDP port, MD5 for digest
 * authentication, and empty handlers for the events they leave alone.
 */
package standin.sip;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;

public abstract class JainSip implements SipListener {

    public static SipFactory factory() {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        return factory;
    }

    /**
     * A started stack listening on host:port over UDP, its provider reporting to the listener.
     */
    public static SipProvider listen(String host, int port, SipListener listener) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "standin-" + System.nanoTime());
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        SipStack stack = factory().createSipStack(properties);
        SipProvider provider = stack.createSipProvider(stack.createListeningPoint(host, port, ListeningPoint.UDP));
        provider.addSipListener(listener);
        stack.start();
        return provider;
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
