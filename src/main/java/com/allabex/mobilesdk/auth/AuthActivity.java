/*
 * Runs one auth operation per launch, chosen by the launching intent's action, and reports the
 * outcome through the activity result. onCreate reads the session config and tokens from the
 * intent extras. If the stored AuthState is authorized, it refreshes tokens through AppAuth and
 * then either fetches the game play data, optionally after a pending-transaction check, or revokes
 * the refresh token. If it is not authorized, it can only persist supplied tokens as a new
 * AuthState. Blocking HTTP calls run on a single-thread executor, and the success and error paths
 * end in finishWithResult with RESULT_OK or a numeric code plus error extras.
 */
package com.allabex.mobilesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.allabex.mobilesdk.analytics.AnalyticsTracker;
import com.allabex.mobilesdk.auth.model.AuthParcelable;
import com.allabex.mobilesdk.auth.model.AuthSession;
import com.allabex.mobilesdk.auth.model.AuthTokenParcelable;
import com.allabex.mobilesdk.payments.PackageListExtras;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Handles all the necessary network calls for auth actions
 */
public class AuthActivity extends AppCompatActivity {

    /** The config used to build the authorization requests. */
    private AuthSession config;
    /** An {@link ExecutorService} for dispatching network calls in a background thread */
    private ExecutorService executor;
    /** The {@link AuthorizationService} handling the authorization request*/
    private AuthorizationService authService;
    /**
     * Process-wide SessionManager that holds the AuthState; it is saved after each token refresh
     * and cleared when an error path passes killTokens.
     */
    private SessionManager session;
    /**
     * Built in onCreate from the session config and queried before the play-data fetch when the
     * intent asks for a pending-transaction check.
     */
    private PackageListExtras paymentManager;
    /**
     * Reset to false before the asynchronous check, then set to the check's result inside its
     * callback.
     */
    private boolean pendingTransaction;


    /**
     * Joins the base URL and child by plain string concatenation, so child must begin with a
     * slash, e.g. base B and child /shield/oauth/revoke give B/shield/oauth/revoke. If the result
     * is malformed, it finishes with 1403, clears the stored tokens and returns null, so every
     * caller must stop on null.
     */
    private URL buildUrl(String child) {
        URL url = null;
        String urlString = config.getBaseUrl().toString() + child;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException ex) {
            finishWithError(1403, AuthError.BAD_REQUEST_URL.getMessage(),
                    ex, true);
        }
        return url;
    }

    private void finishWithResult(int code, Intent data) {
        // The result must be set before finish so the launching component receives the code and
        // data.
        setResult(code, data);
        // close us up
        finish();
    }

    /**
     * Puts three string extras: the exception's Class.toString form (e.g. "class
     * java.io.IOException"), its message, and the given message. Each null is replaced by an empty
     * string so receivers never see a missing value. With killTokens set, the session is cleared
     * first.
     */
    private void finishWithError(int code, String message,
                                 Exception ex, boolean killTokens) {
        if (killTokens) {
            session.clearState();
        }
        Intent intent = new Intent();
        String className = "";
        String exceptionMessage = "";
        if (ex != null) {
            className = ex.getClass().toString();
            exceptionMessage = ex.getMessage();
        }
        if (exceptionMessage == null) {
            exceptionMessage = "";
        }
        if (message == null) {
            message = "";
        }
        intent.putExtra(IntentKeys.EXCEPTION_CLASS, className)
                .putExtra(IntentKeys.EXCEPTION_MESSAGE, exceptionMessage)
                .putExtra(IntentKeys.ERROR_MESSAGE, message);
        finishWithResult(code, intent);
    }

    /**
     * Both actions run under performActionWithFreshTokens, which refreshes the access token first
     * when AppAuth sees it as expired, authenticating the client with HTTP Basic from the
     * configured secret. The callback then receives the tokens or an exception. Any other action,
     * STORE_TOKENS included, falls to default and does nothing here.
     */
    private void handleAction(@NonNull AuthAction action) {
        switch (action) {
            case FETCH_GAME_SSO_TOKEN:
                ClientSecretBasic clientAuthentication = new ClientSecretBasic(config.getClientSecret());
                session.getAuthState().performActionWithFreshTokens(authService,
                        clientAuthentication,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                onTokenFetched(accessToken, idToken, ex);
                            }
                        });
                break;
            case LOGOUT:
                // The variable was declared in the previous case; all switch cases share one
                // scope, so it is only reassigned here.
                clientAuthentication = new ClientSecretBasic(config.getClientSecret());
                session.getAuthState().performActionWithFreshTokens(authService,
                        clientAuthentication,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                                onLogoutResponse(accessToken, idToken, ex);
                            }
                        });
                break;
            default:
                break;

        }
    }

    private void storeTokens(String accessToken, String refreshToken, long expirationTime) {
        AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(config.getBaseUrl() + "/shield"),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration serviceConfiguration,
                                                              @Nullable AuthorizationException ex) {
                        // A null configuration ends with 1403 but keeps any stored tokens.
                        if (serviceConfiguration == null) {
                            // shield web service unavailable or bad response
                            finishWithError(1403,
                                    AuthError.JAGEX_ACCESS_ERROR.getMessage(), ex, false);
                            return;
                        }
                        AuthorizationRequest request =
                                new AuthorizationRequest.Builder(serviceConfiguration, config.getClientId(), "code",
                                        config.getRedirectUri())
                                        .setScope(config.getScope())
                                        .build();
                        AuthorizationResponse response = new AuthorizationResponse.Builder(request)
                                .setAccessToken(accessToken)
                                .setAccessTokenExpirationTime(expirationTime)
                                .setScope(config.getScope())
                                .setTokenType("bearer")
                                .build();
                        TokenRequest tokenRequest =
                                new TokenRequest.Builder(serviceConfiguration, config.getClientId())
                                        .setRefreshToken(refreshToken)
                                        .setGrantType("refresh_token")
                                        .setRedirectUri(config.getRedirectUri())
                                        .setScope(config.getScope())
                                        .build();
                        // persist all the stuff
                        TokenResponse tokenResponse = new TokenResponse.Builder(tokenRequest)
                                .setTokenType("bearer")
                                .setAccessToken(accessToken)
                                .setRefreshToken(refreshToken)
                                .setScope(config.getScope())
                                .setAccessTokenExpirationTime(expirationTime)
                                .build();
                        // The state carries access token, refresh token and expiry from both
                        // responses; null means no authorization exception. Once stored, a login
                        // event is tracked and the activity returns RESULT_OK with no data.
                        AuthState state = new AuthState(response, tokenResponse, null);
                        SessionManager.getInstance(AuthActivity.this).setAuthState(state);
                        AnalyticsTracker.trackEvent(AuthActivity.this, "af_login", null);
                        finishWithCode(Activity.RESULT_OK);
                    }
                });
    }

    // Handles the fresh token and requests the game's play data with it
    private void onTokenFetched(@NonNull final String token,
                                @NonNull final String idToken,
                                @Nullable final AuthorizationException ex) {
        // A network error ends with 1403 and keeps the tokens, so a dropped connection does not
        // sign the user out. Any other authorization error ends with 1401 and clears them.
        if (ex != null) {
            if (ex.code == AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                finishWithError(1403,
                        AuthError.JAGEX_ACCESS_ERROR.getMessage(), ex, false);
            } else {
                finishWithError(1401,
                        AuthError.ACTION_AUTH_ERROR.getMessage(), ex, true);
            }
            return;
        } else {
            // Persists the state, which may now hold refreshed tokens, before the play-data
            // request uses them.
            session.saveState();
        }
        // successful token exchange
        final URL gameUrl = buildUrl("/public/v1/games/" +
                "YCfdbvr2pM1zUYMxJRexZY" +
                "/play");
        // buildUrl has already finished the activity with an error in this case.
        if (gameUrl == null) {
            return;
        }
        // The extra defaults to true, so the pending-transaction check runs only when the caller
        // explicitly passes false.
        if (!getIntent().getBooleanExtra(IntentKeys.EXTRA_IGNORE_PENDING_TRANSACTIONS, true)) {
            this.pendingTransaction = false;
            // The check answers asynchronously. The fetch is scheduled from its callback only when
            // nothing is pending; otherwise the activity finishes with 1407 and keeps the tokens.
            paymentManager.checkPendingTransactions(this, new PackageListExtras.Callback() {
                @Override
                public void onResult(boolean hasPendingTransactions) {
                    pendingTransaction = hasPendingTransactions;
                    if (pendingTransaction) {
                        finishWithError(1407,
                                AuthError.PENDING_TRANSACTION_ERROR.getMessage(),
                                ex,
                                false);
                    } else {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                fetchGameWithToken(token, gameUrl);
                            }
                        });
                    }
                }
            });

        } else {
            // The fetch blocks on network I/O, so it goes to the executor instead of running on
            // the calling thread.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    fetchGameWithToken(token, gameUrl);
                }
            });
        }

    }

    /**
     * Sends a GET, HttpURLConnection's default, with a bearer token. Redirects are disabled, so a
     * 3xx is reported as a failure instead of being followed. A 200 body is read whole as UTF-8
     * and returned under RESULT_DATA. Any other status finishes with 1403 and the status digits
     * appended to the error message (e.g. 302 gives the message followed by 302). An IOException
     * also gives 1403. No failure here clears tokens.
     */
    private void fetchGameWithToken(@NonNull String token, @NonNull URL url) {
        HttpURLConnection client = null;
        try {
            client = (HttpURLConnection) url.openConnection();
            client.setRequestProperty("Authorization", "Bearer " + token);
            client.setInstanceFollowRedirects(false);
            int status = client.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedSource source = Okio.buffer(Okio.source(client.getInputStream()));
                // This local string is the response body and shadows the config field.
                String config = source.readString(Charset.forName("UTF-8"));
                finishWithData(config);
            } else {
                // Something went wrong with server auth
                String errString = AuthError.HTTP_RESPONSE_NOT_OK.getMessage() + Integer.toString(status);
                finishWithError(1403, errString, null, false);
            }
        } catch (IOException ex) {
            finishWithError(1403,
                    AuthError.JAGEX_ACCESS_ERROR.getMessage(), ex, false);
        } finally {
            if (client != null) {
                // Runs on every path, success, error status or exception, so the connection is
                // always released.
                client.disconnect();
            }
        }
    }

    // Post to revoke the refresh token
    private void postRevoke(@NonNull String authHeader, @NonNull URL url, @NonNull String body) {
        HttpURLConnection client = null;
        try {
            client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod("POST");
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            client.setRequestProperty("Accept", "application/json");
            client.setRequestProperty("Authorization", authHeader);
            client.setDoOutput(true);
            client.setInstanceFollowRedirects(false);

            // The sink is flushed and closed before getResponseCode so the whole form body is sent
            // before the response is read.
            BufferedSink sink = Okio.buffer(Okio.sink(client.getOutputStream()));
            sink.writeUtf8(body);
            sink.flush();
            sink.close();

            int status = client.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                finishAfterRevoke();
            } else {
                // Something went wrong with server auth
                String errString = AuthError.HTTP_RESPONSE_NOT_OK.getMessage() + Integer.toString(status);
                finishWithError(1405, errString, null, true);
            }
        } catch (IOException ex) {
            finishWithError(1405,
                    AuthError.JAGEX_ACCESS_ERROR.getMessage(), ex, true);
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    private void finishWithCode(int code) {
        finishWithResult(code, null);
    }
    private void finishWithData(@NonNull String data) {
        finishWithResult(Activity.RESULT_OK,
                new Intent().putExtra(IntentKeys.RESULT_DATA, data));
    }



    // Logout
    private void onLogoutResponse(String token, String idToken, AuthorizationException ex) {
        // A failed refresh before logout ends with 1401 and clears the stored tokens.
        if (ex != null) {
            finishWithError(1401,
                    AuthError.ACTION_AUTH_ERROR.getMessage(), ex, true);
            return;
        }
        // Saves the state first, so the refresh token read below is the current one after any
        // refresh.
        session.saveState();
        final URL revokeUrl = buildUrl("/shield/oauth/revoke");
        if (revokeUrl == null) {
            return;
        }
        
        // construct header and body
        String refreshToken = session.getAuthState().getRefreshToken();
        // The form body, e.g. refresh token r1 gives "token=r1&token_type_hint=refresh_token".
        final String body = "token=" + refreshToken + "&token_type_hint=refresh_token";
        // The client id and secret joined with a colon, e.g. id app and secret s3 give "app:s3",
        // encoded as "Basic YXBwOnMz".
        String basicAuth = config.getClientId() + ":" + config.getClientSecret();
        byte[] authString = basicAuth.getBytes();
        // NO_WRAP: Base64.DEFAULT's trailing newline is illegal in a header value.
        final String authHeader = "Basic " + new String(Base64.encode(authString, Base64.NO_WRAP));

        // The revoke POST blocks on the network, so it runs on the background executor.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                postRevoke(authHeader, revokeUrl, body);
            }
        });
    }

    /**
     * Local state is cleared only after the server answers 200.
     */
    private void finishAfterRevoke() {
        session.clearState();
        finishWithCode(RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent data = getIntent();
        final AuthAction action = AuthAction.fromAction(data.getAction());
        // The config extra is dereferenced unconditionally below, so every launch must supply it.
        // The token extra is read only for STORE_TOKENS.
        final AuthParcelable config = data.getParcelableExtra(IntentKeys.EXTRA_CONFIG);
        final AuthTokenParcelable token = data.getParcelableExtra(IntentKeys.EXTRA_TOKENS);

        // The field holds the unwrapped AuthSession; the payment checker below is built from that
        // same object.
        this.config = config.getAuthSession();
        this.session = SessionManager.getInstance(this);
        // create the client
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        // Gives AppAuth its default connection builder for token refreshes and discovery fetches.
        builder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE);
        this.authService = new AuthorizationService(this, builder.build());
        this.paymentManager = new PackageListExtras(this.config);

        // create the background task executor
        this.executor = Executors.newSingleThreadExecutor();

        // Thrown after the service and executor exist, so onDestroy still has them to release.
        if (action == null) {
            throw new IllegalStateException("No action found");
        }

        // An authorized session runs the requested action directly. Without one, only STORE_TOKENS
        // proceeds, and any other action ends with 1404 and clears state.
        if (session.getAuthState().isAuthorized()) {
            // perform the requested action with the current session
            handleAction(action);
        } else {
            // otherwise, try to store the requested tokens
            if (action == AuthAction.STORE_TOKENS) {
                storeTokens(token.getAccessToken(), token.getRefreshToken(), token.getExpirationTime());
            } else {
                // reject the operation if the user is not authorized
                finishWithError(1404,
                        AuthError.NOT_AUTHORIZED.getMessage(), null, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the AuthorizationService releases its resources. Shutdown lets already queued
        // requests finish but rejects new submissions.
        if (this.authService != null) {
            this.authService.dispose();
        }
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

    // Recreate the executor if it has been shut down
    @Override
    protected void onStart() {
        super.onStart();
        // A shut-down executor rejects submit calls, so a fresh one is created before any new
        // background request can be queued.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    // Give pending background work a short time to finish
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Blocks the calling thread for up to 500 ms while waiting for the executor to
            // terminate. An interrupt simply abandons the wait.
            executor.awaitTermination(500, TimeUnit.MILLISECONDS);

        } catch (InterruptedException ex) {
            // backgrounded, discard attempt
        }
    }
}
