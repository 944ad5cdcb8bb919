package com.caldevan.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.gab.arabvoice.ks.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import standin.provider.Provider;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends JobTest {

    @Test
    public void goodLoginStoresTheSwitchAndRegisters() throws Exception {
        provider();
        MainActivity activity = launch();
        typeLogin(activity, "alice", "alice123");
        waitFor("the provider's settings", () -> settings().contains("switchip"));
        assertEquals("127.0.0.1", settings().getString("switchip", ""));
        assertEquals("5060", settings().getString("switch_port", ""));
        // Counts the switch's events before the service and network changes, so the later
        // comparison can show that none of them sent a REGISTER.
        int seen = provider.sipSwitch.events.size();
        runStartedService();
        ConnectivityTest.network(activity, false);
        ConnectivityTest.network(activity, true);
        // The 300 ms sleep gives any REGISTER set off by the network toggle time to reach the
        // switch before the count is compared.
        Thread.sleep(300);
        assertEquals("no REGISTER before the library starts", seen, provider.sipSwitch.events.size());
        assertNotEquals("Ready to Call", text(activity.findViewById(R.id.text_readycall)));
        // The account already exists, so Account.create deferred its REGISTER; only libStart sends
        // it.
        com.caldevan.ks.sip.SipManager.endpoint.libStart();
        waitFor("Ready to Call", () -> "Ready to Call".equals(text(activity.findViewById(R.id.text_readycall))));
        assertTrue(provider.sipSwitch.bindings.containsKey("alice"));
    }

    @Test
    public void wrongPasswordIsRefusedBySwitch() throws Exception {
        MainActivity activity = loginAndRegister("alice", "wrong");
        waitFor("the 403 status", () -> "Invalid UserName/Password".equals(text(activity.findViewById(R.id.text_readycall))));
        assertFalse(provider.sipSwitch.bindings.containsKey("alice"));
    }

    @Test
    public void unknownOperatorCodeShowsTheServersText() throws Exception {
        // Removing the operator's header text makes the provider treat code 1234 as unknown. The
        // finally block restores the entry so the provider's data is left as it was found.
        String headerText = provider().data.getProperty("operator.1234.headerText");
        provider.data.remove("operator.1234.headerText");
        try {
            typeLogin(launch(), "alice", "alice123");
            waitFor("the refusal", () -> "Invalid Operator Code".equals(dialogText()));
        } finally {
            provider.data.setProperty("operator.1234.headerText", headerText);
        }
    }

    @Test
    public void providerDownShowsLoginFailed() throws Exception {
        stopProvider();
        typeLogin(launch(), "alice", "alice123");
        waitFor("the failure", () -> "Login Failed, Please try again!".equals(dialogText()));
    }

    @Test
    public void providerErrorStatusShowsAuthenticationFailed() throws Exception {
        stopProvider();
        // Binds the stopped provider's host and port, so the app's login request reaches this
        // server, which answers 500 with no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(Provider.HOST, Provider.HTTP_PORT), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            MainActivity activity = launch();
            typeLogin(activity, "alice", "alice123");
            waitFor("the failure", () -> "Authentication Failed".equals(dialogText()));
            // After the failure, the login button must be enabled again for another attempt.
            assertTrue(activity.findViewById(R.id.btn_loginLayout).isEnabled());
        } finally {
            // stop(0) frees the port at once, without waiting for open exchanges.
            failing.stop(0);
        }
    }

    @Test
    public void emptyUsernameIsRequired() {
        MainActivity activity = launch();
        typeLogin(activity, "", "alice123");
        // An empty username is reported through a snackbar, while the server's answers arrive in a
        // dialog.
        waitFor("the message", () -> "Username is Required".equals(snackbarText(activity)));
    }
}
