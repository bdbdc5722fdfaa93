/*
 * Serves the sign-in endpoints over HTTPS on localhost, keeping all state in static memory. Codes
 * map to PKCE challenges and are removed on first use. Issued access and refresh tokens sit in
 * sets that outlive stop(), so tokens from one start still work after a restart in the same JVM.
 */
package signin;

import android.content.Context;

import com.allabex.mobilesdk.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okio.Okio;

/**
 * Stand-in for the game's web service, the sign-in server: HTTPS on this machine, on the port of the
 * base URL setting (mobile_sdk_base_url), serving what the sign-in flows call. It approves every
 * authorization at once (code flow with PKCE), issues random tokens, revokes refresh tokens for a
 * client that gives the client secret (mobile_sdk_client_secret), and answers the game's play
 * request for the access tokens it issued. Its certificate is made at the first start with the
 * JDK's keytool, and this JVM is set to trust it. Tests start it.
 */
public class SignInServer {

    private static final Map<String, String> challengesByCode = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Set<String> accessTokens = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> refreshTokens = Collections.synchronizedSet(new HashSet<String>());
    private static SSLContext sslContext;
    private static HttpsServer server;
    private static String clientSecret;

    public static synchronized void start(Context context) throws Exception {
        if (server != null) {
            return;
        }
        URL base = new URL(context.getString(R.string.mobile_sdk_base_url));
        clientSecret = context.getString(R.string.mobile_sdk_client_secret);
        if (sslContext == null) {
            sslContext = createSslContext();
            // The trust store holds only the self-signed certificate, so any HttpsURLConnection in
            // this JVM that uses the default factory will reject other HTTPS hosts.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
        String shield = base + "/shield";
        final String discovery = "{\"issuer\":\"" + shield + "\",\"authorization_endpoint\":\"" + shield + "/oauth/auth\","
                + "\"token_endpoint\":\"" + shield + "/oauth/token\",\"jwks_uri\":\"" + shield + "/oauth/keys\","
                + "\"response_types_supported\":[\"code\"],\"subject_types_supported\":[\"public\"],"
                + "\"id_token_signing_alg_values_supported\":[\"RS256\"]}";
        server = HttpsServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        // The discovery document names a keys endpoint, but no context here serves it, so fetching
        // signing keys gets a 404.
        server.createContext("/shield/.well-known/openid-configuration", exchange -> send(exchange, 200, discovery));
        server.createContext("/shield/oauth/auth", SignInServer::authorize);
        server.createContext("/shield/oauth/token", SignInServer::token);
        server.createContext("/shield/oauth/revoke", SignInServer::revoke);
        server.createContext("/public/v1/games/", SignInServer::play);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // Approves at once and redirects back with a code that remembers the PKCE challenge
    private static void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String code = UUID.randomUUID().toString();
        // Every request is approved without a user sign-in, and client_id and redirect_uri are
        // taken as given, unlike a real authorization server.
        challengesByCode.put(code, query.get("code_challenge"));
        exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code
                + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
        send(exchange, 302, "");
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(read(exchange.getRequestBody()));
        String refreshToken = form.get("refresh_token");
        boolean byCode = "authorization_code".equals(form.get("grant_type"));
        boolean granted;
        if (byCode) {
            String challenge = challengesByCode.remove(form.get("code"));
            granted = challenge != null && challenge.equals(codeChallenge(form.get("code_verifier")));
        } else {
            granted = "refresh_token".equals(form.get("grant_type")) && refreshTokens.contains(refreshToken);
        }
        if (!granted || !isClient(exchange)) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        if (byCode) {
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.add(refreshToken);
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        // expires_in says 3600 seconds, but no token is ever dropped for age here.
        send(exchange, 200, "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"bearer\",\"expires_in\":3600,"
                + "\"refresh_token\":\"" + refreshToken + "\"}");
    }

    private static void revoke(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(read(exchange.getRequestBody()));
        if (!isClient(exchange)) {
            send(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        refreshTokens.remove(form.get("token"));
        send(exchange, 200, "{}");
    }

    // The game's play request: its data for a bearer token this server issued
    private static void play(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!accessTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        // Returns only a fresh random token, not stored game data.
        send(exchange, 200, "{\"token\":\"" + UUID.randomUUID() + "\"}");
    }

    // Basic auth of the client id and the client secret, each form-encoded
    private static boolean isClient(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("Basic ")) {
            return false;
        }
        String[] idAndSecret = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8)
                .split(":", 2);
        return idAndSecret.length == 2 && clientSecret.equals(URLDecoder.decode(idAndSecret[1], "UTF-8"));
    }

    private static String codeChallenge(String codeVerifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : String.valueOf(encoded).split("&")) {
            String[] keyAndValue = pair.split("=", 2);
            values.put(URLDecoder.decode(keyAndValue[0], "UTF-8"),
                    keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], "UTF-8") : "");
        }
        return values;
    }

    private static String read(InputStream body) throws IOException {
        return Okio.buffer(Okio.source(body)).readUtf8();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // A self-signed certificate for localhost, made with keytool
    private static SSLContext createSslContext() throws Exception {
        File store = File.createTempFile("signin", ".p12");
        store.delete();
        char[] password = "signin".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "localhost", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "signin")
                .inheritIO().start();
        keytool.waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }
}
