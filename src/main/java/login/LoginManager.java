/*
 * Sign-in is a chain of three activity results, told apart by request code. The authorization page
 * returns a code, the code is exchanged for tokens that AuthActivity stores, and AuthActivity then
 * returns the game token. Each step starts the next one from handleAuthenticationResponse, so the
 * chain only moves forward when the host forwards every result there. Service discovery from the
 * base URL's shield path comes before both the browser step and the direct exchange in
 * requestOAuth2Tokens.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.allabex.mobilesdk.auth.AuthAction;
import com.allabex.mobilesdk.auth.AuthActivity;
import com.allabex.mobilesdk.auth.AuthError;
import com.allabex.mobilesdk.auth.IntentKeys;
import com.allabex.mobilesdk.auth.SessionManager;
import com.allabex.mobilesdk.auth.model.AuthParcelable;
import com.allabex.mobilesdk.auth.model.AuthSession;
import com.allabex.mobilesdk.auth.model.AuthTokenParcelable;

import config.MobileSDKConfig;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;

import result.SDKResult;

/**
 * Runs the web sign-in with AppAuth and hands the tokens, the game token request and the logout to
 * AuthActivity. Results started for come back through the activity's onActivityResult to
 * handleAuthenticationResponse. A result's code is 0 on success, else the error code.
 */
public class LoginManager {

    private static final int RESULT_SUCCESS = 0;
    /**
     * Distinct codes let handleAuthenticationResponse tell the three steps of the chain apart.
     */
    static final int REQUEST_AUTHORIZATION = 6001;
    static final int REQUEST_STORE_TOKENS = 6002;
    static final int REQUEST_GAME_TOKEN = 6003;

    private final Activity activity;
    private final MobileSDKConfig config;
    /**
     * Tied to the activity passed at construction; it builds the authorization page intent and
     * performs the token requests.
     */
    private final AuthorizationService authService;

    public LoginManager(Activity activity, MobileSDKConfig config) {
        this.activity = activity;
        this.config = config;
        this.authService = new AuthorizationService(activity);
    }

    // Fetches the service's configuration and starts the authorization request (code flow; the
    // builder adds the PKCE verifier and challenge)
    public void authenticate(final Activity activity, final LoginCallback<String> callback) {
        // AppAuth fetches the discovery document under this issuer's well-known path; a null
        // configuration means the fetch failed, and that fails with 1403.
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(config.getBaseUrl() + "/shield"), (serviceConfig, ex) -> {
            if (serviceConfig == null) {
                callback.onResult(new SDKResult<>(1403, AuthError.JAGEX_ACCESS_ERROR.getMessage()));
                return;
            }
            AuthorizationRequest request = new AuthorizationRequest.Builder(serviceConfig, config.getRelyingParty(),
                    ResponseTypeValues.CODE, Uri.parse(config.getRedirectUri()))
                    .setScope(config.getScope())
                    .build();
            // Success is not reported here: the response comes back through the host's
            // onActivityResult.
            activity.startActivityForResult(authService.getAuthorizationRequestIntent(request), REQUEST_AUTHORIZATION);
        });
    }

    // The data carries the result code under IntentKeys.RESULT_CODE
    public void handleAuthenticationResponse(Activity activity, MobileSDKConfig config, int requestCode, Intent data,
                                             boolean fetchGameToken, LoginCallback<String> callback) {
        if (requestCode == REQUEST_AUTHORIZATION) {
            // fromIntent gives null when the intent holds no authorization response, and that
            // fails with 1401.
            AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
            if (response == null) {
                callback.onResult(new SDKResult<>(1401, AuthError.ACTION_AUTH_ERROR.getMessage()));
            } else {
                // The exchange request carries the code and the PKCE verifier the request was
                // built with, and the stored tokens come back as REQUEST_STORE_TOKENS.
                exchangeCode(activity, response.createTokenExchangeRequest(), REQUEST_STORE_TOKENS, callback);
            }
        } else if (requestCode == REQUEST_STORE_TOKENS || requestCode == REQUEST_GAME_TOKEN) {
            // For these two steps data must not be null, because its extras are read without a
            // check.
            int resultCode = data.getIntExtra(IntentKeys.RESULT_CODE, Activity.RESULT_CANCELED);
            if (resultCode != Activity.RESULT_OK) {
                // AuthActivity's own code and message are passed on unchanged as the result.
                callback.onResult(new SDKResult<>(resultCode, data.getStringExtra(IntentKeys.ERROR_MESSAGE)));
            } else if (requestCode == REQUEST_GAME_TOKEN) {
                // The game token arrives as the result's data string.
                callback.onResult(new SDKResult<>(RESULT_SUCCESS, data.getStringExtra(IntentKeys.RESULT_DATA)));
            } else if (fetchGameToken) {
                // With the tokens stored, the chain continues into the game token without ignoring
                // pending transactions, and the callback hears only that step's result.
                requestGameToken(activity, false, true, callback);
            }
        }
    }

    public boolean isUserAuthenticated() {
        // Reads the AuthState that the SessionManager singleton holds for the app.
        return SessionManager.getInstance(activity).getAuthState().isAuthorized();
    }

    public void requestGameToken(Activity activity, boolean ignorePendingTransactions, boolean fetch, LoginCallback<String> callback) {
        // The token comes back as REQUEST_GAME_TOKEN, so it reaches the callback that is passed to
        // handleAuthenticationResponse.
        activity.startActivityForResult(authIntent(activity, AuthAction.FETCH_GAME_SSO_TOKEN)
                .putExtra(IntentKeys.EXTRA_IGNORE_PENDING_TRANSACTIONS, ignorePendingTransactions), REQUEST_GAME_TOKEN);
    }

    // Exchanges a code the caller obtained with its own PKCE verifier, and stores the tokens
    public void requestOAuth2Tokens(final Activity activity, final String codeVerifier, String codeChallenge, final String authCode,
                                    final String redirectUri, final LoginCallback<String> callback) {
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(config.getBaseUrl() + "/shield"), (serviceConfig, ex) -> {
            if (serviceConfig == null) {
                callback.onResult(new SDKResult<>(1403, AuthError.JAGEX_ACCESS_ERROR.getMessage()));
                return;
            }
            // The verifier must be the one whose challenge went into the caller's authorization
            // request, and the redirect URI must match it, or the server rejects the exchange.
            exchangeCode(activity, new TokenRequest.Builder(serviceConfig, config.getRelyingParty())
                    .setAuthorizationCode(authCode)
                    .setRedirectUri(Uri.parse(redirectUri))
                    .setCodeVerifier(codeVerifier)
                    .build(), -1, callback);
        });
    }

    public void revokeCredentials(LoginCallback<String> callback) {
        // Logout runs in AuthActivity with no result, so nothing comes back to
        // handleAuthenticationResponse.
        activity.startActivity(authIntent(activity, AuthAction.LOGOUT));
    }

    // Exchanges the code and hands the tokens to AuthActivity to store; a request code of -1 asks
    // for no result
    private void exchangeCode(final Activity activity, TokenRequest request, final int requestCode,
                              final LoginCallback<String> callback) {
        // ClientSecretBasic sends the client id and secret in an HTTP Basic Authorization header.
        authService.performTokenRequest(request, new ClientSecretBasic(config.getClientSecret()), (response, ex) -> {
            // A null response means the exchange failed, which gives 1401.
            if (response == null) {
                callback.onResult(new SDKResult<>(1401, AuthError.ACTION_AUTH_ERROR.getMessage()));
                return;
            }
            // Only the access token, the refresh token and the access token's expiry time go
            // across.
            AuthTokenParcelable tokens = new AuthTokenParcelable(response.accessToken, response.refreshToken,
                    response.accessTokenExpirationTime);
            activity.startActivityForResult(authIntent(activity, AuthAction.STORE_TOKENS)
                    .putExtra(IntentKeys.EXTRA_TOKENS, tokens), requestCode);
        });
    }

    private Intent authIntent(Activity activity, AuthAction action) {
        AuthSession session = new AuthSession(Uri.parse(config.getBaseUrl()), config.getRelyingParty(),
                config.getClientSecret(), Uri.parse(config.getRedirectUri()), config.getScope());
        return new Intent(activity, AuthActivity.class)
                .setAction(action.name())
                .putExtra(IntentKeys.EXTRA_CONFIG, new AuthParcelable(session));
    }
}
