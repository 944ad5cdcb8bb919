/*
 * Stand-in for the provider's servers (its HTTP API and SIP switch cannot be had here): one
 * program on 127.0.0.1. The HTTP API (port 8089, the app's R.string.api_base_url) answers
 * POST /api/auth, whose data is base64 of {"opcode": ..., "platform": ...}, with the operator's
 * settings from provider.properties, each field base64 of its text, the switch and bridge pointing
 * at this program and footerColor the balance URL prefix; an unknown code gets status
 * base64(refusal). GET /balance/<user> answers the user's balance. POST /call?from=N&to=USER makes
 * the switch call a registered user from number N. The switch (Switch.java) is on UDP port 5060.
 * Start: mvn compile exec:java -Dexec.mainClass=standin.provider.Provider
 */
package standin.provider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

public class Provider {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8089;
    public static final int SIP_PORT = 5060;
    public static final String DATA_FILE = "stubs/standin/provider/provider.properties";

    public final Properties data = new Properties();
    public final Switch sipSwitch;
    private final HttpServer http;

    public Provider(String dataFile) throws Exception {
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
        }
        sipSwitch = new Switch(data, HOST, SIP_PORT);
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.createContext("/api/auth", this::authenticate);
        http.createContext("/balance/", this::balance);
        http.createContext("/call", this::call);
        http.start();
    }

    public void stop() {
        http.stop(0);
        sipSwitch.stop();
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private void authenticate(HttpExchange exchange) throws java.io.IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String data64 = URLDecoder.decode(form.substring(form.indexOf("data=") + 5), StandardCharsets.UTF_8);
        JsonObject request = new JsonParser().parse(new String(Base64.getMimeDecoder().decode(data64), StandardCharsets.UTF_8)).getAsJsonObject();
        String prefix = "operator." + request.get("opcode").getAsString() + ".";
        JsonObject answer = new JsonObject();
        if (data.getProperty(prefix + "headerText") == null) {
            answer.addProperty("status", encode(data.getProperty("refusal")));
        } else {
            answer.addProperty("status", encode("Authenticated"));
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    answer.addProperty(key.substring(prefix.length()), encode(data.getProperty(key)));
                }
            }
            answer.addProperty("switchIp", encode(HOST));
            answer.addProperty("switchPort", encode("" + SIP_PORT));
            answer.addProperty("bridgeIp", encode(HOST));
            answer.addProperty("bridgePort", encode("" + SIP_PORT));
            answer.addProperty("footerColor", encode("http://" + HOST + ":" + HTTP_PORT + "/balance/"));
        }
        reply(exchange, 200, "application/json", answer.toString());
    }

    private void balance(HttpExchange exchange) throws java.io.IOException {
        String user = exchange.getRequestURI().getPath().substring("/balance/".length());
        String balance = data.getProperty("balance." + user);
        reply(exchange, balance == null ? 404 : 200, "text/plain", balance == null ? "" : balance);
    }

    private void call(HttpExchange exchange) throws java.io.IOException {
        Properties query = new Properties();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            query.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        boolean calling = sipSwitch.call(query.getProperty("from"), query.getProperty("to"));
        reply(exchange, calling ? 202 : 404, "text/plain", calling ? "calling" : "not registered");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        new Provider(args.length > 0 ? args[0] : DATA_FILE);
        System.out.println("Provider stand-in: HTTP on " + HOST + ":" + HTTP_PORT + ", SIP switch on udp " + HOST + ":" + SIP_PORT);
    }
}
