/*
 * Drives the wrapper's sign-in calls against the server that SignInServer starts, and plays the
 * parts Robolectric cannot do itself: a browser that follows the server's redirect, and handing
 * activity results back to their caller. Each setUp starts the server, clears the saved session
 * and installs a fake browser. Tests then start a flow through the wrapper, run each AuthActivity
 * it starts until that activity finishes, and read the result code the wrapper reports. The
 * helpers share main and wrapper, and await keeps idling the main looper so that work finished on
 * other threads and posted back is seen.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import attribution.AttributionService;

import com.allabex.mobilesdk.R;
import com.allabex.mobilesdk.auth.AuthActivity;
import com.allabex.mobilesdk.auth.IntentKeys;
import com.allabex.mobilesdk.auth.SessionManager;
import com.allabex.mobilesdk.auth.model.AuthParcelable;
import com.allabex.mobilesdk.auth.model.AuthSession;
import com.allabex.mobilesdk.auth.model.AuthTokenParcelable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Supplier;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.CodeVerifierUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import playgames.GooglePlayAuthenticator;
import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Redirect URI given to both the wrapper and AuthSession; the server's Location header points
     * here and carries the authorization code as its code parameter.
     */
    private static final String REDIRECT = "com.allabex.mobilesdk:/oauth2redirect";
    private MainActivity main;
    private JagexMobileSDKWrapper wrapper;

    @Before
    public void startServerAndGame() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignInServer.start(main);
        // Cleared before each test so that every test starts signed out, whatever an earlier test
        // stored through the same manager.
        SessionManager.getInstance(main).clearState();
        // A browser for AppAuth to open the authorization request in
        PackageInfo browser = new PackageInfo();
        browser.packageName = "browser";
        // AppAuth's browser lookup reads the package's signatures, so the fake browser needs at
        // least one.
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(main.getPackageManager()).installPackage(browser);
        ComponentName browserActivity = new ComponentName("browser", "Browser");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browserActivity);
        // AppAuth picks a browser by this filter: VIEW with BROWSABLE, for both http and https.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browserActivity, filter);
        wrapper = main.getSDKWrapper();
        // Client "game", scope "openid" and REDIRECT match the AuthSession that authIntent builds.
        wrapper.init("game", "openid", "pkce", REDIRECT, "", "", "", "", "");
    }

    @Test
    public void authenticateWithJagexWebGivesTheGameToken() throws Exception {
        wrapper.authenticateWithJagexWeb();
        // The first activity started is AppAuth's AuthorizationManagementActivity, and it is built
        // from that intent so that the real AppAuth flow runs.
        Intent authorization = started();
        ActivityController<AuthorizationManagementActivity> controller =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, authorization).setup();
        // On setup, AppAuth starts the browser with the authorization URL; approve plays the
        // browser by requesting that URL and taking the redirect the server answers with.
        Uri redirect = Uri.parse(approve(shadowOf(controller.get()).getNextStartedActivity().getDataString()));
        // The pause, new intent and resume imitate coming back from the browser with the redirect;
        // after this, AppAuth's activity sets its result and finishes.
        controller.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(main, redirect)).resume();
        // Robolectric does not pass one activity's result to another, so main is given AppAuth's
        // result as onActivityResult would give it.
        shadowOf(main).receiveResult(authorization, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        // After the authorization result, the wrapper starts AuthActivity twice, and the second
        // only once the first one's result is back; started() times out if either is never
        // started.
        runStarted();
        runStarted();
        assertEquals(0, wrapper.getResultCode());
        assertTrue(wrapper.getSSOToken().startsWith("{\"token\":"));
    }

    @Test
    public void requestGameTokenGivesTheTokenOnce() throws Exception {
        signIn();
        wrapper.requestGameToken();
        runStarted();
        assertEquals(0, wrapper.getResultCode());
        assertTrue(wrapper.getSSOToken().startsWith("{\"token\":"));
        // Reading getSSOToken changes the result code: it reads 0 before the read and -2 after it.
        assertEquals(-2, wrapper.getResultCode());
    }

    @Test
    public void requestOAuth2TokensSignsInAndRevokeOAuth2CredentialsSignsOut() throws Exception {
        signIn();
        assertTrue(wrapper.isUserAuthenticated());
        // Signing in sends the login event, with null properties, as the first entry under the
        // attribution stub's tag.
        assertEquals("sendEvent[af_login, null]", ShadowLog.getLogsForTag(AttributionService.TAG).get(0).msg);
        wrapper.revokeOAuth2Credentials();
        // The result is not handed back, because the sign-out is already done when AuthActivity
        // finishes.
        run(started());
        assertFalse(wrapper.isUserAuthenticated());
    }

    @Test
    public void googlePlaySignInGrantsNoIdentity() {
        wrapper.setSocialChallengeToken("challenge");
        // Each login type takes its own path into the stub; the third entry logged under its tag
        // must be startDefaultSignIn.
        for (int loginType : new int[] {0, 2, 5}) {
            wrapper.authenticateWithGooglePlay(loginType);
        }
        assertEquals("startDefaultSignIn", ShadowLog.getLogsForTag(GooglePlayAuthenticator.TAG).get(2).msg);
        // Type 1 signs in with the challenge token set above, and the stub answers that with
        // SIGN_IN_UNAVAILABLE (1501).
        wrapper.authenticateWithGooglePlay(1);
        assertEquals(GooglePlayAuthenticator.SIGN_IN_UNAVAILABLE, wrapper.getResultCode());
        // The trigger is static, so it is reset right after the one call it is meant for; left
        // set, later sign-ins would also get 1502.
        JagexMobileSDKWrapper.setTriggerGoogleLoginDoBScopeFailure(true);
        wrapper.authenticateWithGooglePlay(1);
        JagexMobileSDKWrapper.setTriggerGoogleLoginDoBScopeFailure(false);
        assertEquals(GooglePlayAuthenticator.DOB_SCOPE_REFUSED, wrapper.getResultCode());
    }

    @Test
    public void authActivityErrors() throws Exception {
        // An action that AuthActivity does not know fails during setup.
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(AuthActivity.class, authIntent("NONE")).setup());
        // With no stored tokens, the game token fetch ends in 1404.
        assertEquals(1404, fetchGameToken());
        storeTokensNotIssued();
        // The server refuses tokens it never issued: the result is 1403, with an error message
        // ending in the server's 401.
        AuthActivity auth = run(authIntent("FETCH_GAME_SSO_TOKEN"));
        assertEquals(1403, shadowOf(auth).getResultCode());
        assertTrue(shadowOf(auth).getResultIntent().getStringExtra(IntentKeys.ERROR_MESSAGE).endsWith("401"));
        // A refused fetch leaves the stored tokens in place.
        assertTrue(wrapper.isUserAuthenticated());
        // A logout whose token refresh is refused ends in 1401, with no revoke after it
        SessionManager.getInstance(main).getAuthState().setNeedsTokenRefresh(true);
        auth = run(authIntent("LOGOUT"));
        Thread.sleep(1000);
        assertEquals(1401, shadowOf(auth).getResultCode());
    }

    @Test
    public void withTheServerUnreachableARefreshKeepsTheTokensAndARevokeClearsThem() throws Exception {
        storeTokensNotIssued();
        SessionManager.getInstance(main).getAuthState().setNeedsTokenRefresh(true);
        // With the server stopped, every request fails to connect.
        SignInServer.stop();
        // The forced refresh cannot reach the server, so the fetch gives 1403 and the tokens are
        // kept.
        assertEquals(1403, fetchGameToken());
        assertTrue(wrapper.isUserAuthenticated());
        SessionManager.getInstance(main).getAuthState().setNeedsTokenRefresh(false);
        // With no refresh needed, the logout's revoke fails to connect and gives 1405, but the
        // local tokens are cleared all the same.
        assertEquals(1405, shadowOf(run(authIntent("LOGOUT"))).getResultCode());
        assertFalse(wrapper.isUserAuthenticated());
    }

    // With the game's own PKCE code
    private void signIn() throws Exception {
        // The challenge sent to the server is derived from the verifier that is later handed to
        // requestOAuth2Tokens, so the two match at the exchange.
        String verifier = CodeVerifierUtil.generateRandomCodeVerifier();
        String challenge = CodeVerifierUtil.deriveCodeVerifierChallenge(verifier);
        // Calls the authorization endpoint directly rather than through AppAuth; the state is
        // fixed at s, and the code is read from the redirect's query.
        String redirect = approve(main.getString(R.string.mobile_sdk_base_url) + "/shield/oauth/auth?state=s&redirect_uri="
                + REDIRECT + "&code_challenge=" + challenge);
        wrapper.requestOAuth2Tokens(verifier, challenge, Uri.parse(redirect).getQueryParameter("code"), REDIRECT);
        // The AuthActivity that requestOAuth2Tokens starts is run without its result going to
        // main; isUserAuthenticated then reads the stored session.
        run(started());
    }

    private void storeTokensNotIssued() throws Exception {
        // The expiry is now plus 3,600,000 ms, one hour ahead, so these tokens count as fresh
        // unless a test sets needsTokenRefresh.
        run(authIntent("STORE_TOKENS").putExtra(IntentKeys.EXTRA_TOKENS,
                new AuthTokenParcelable("not-issued", "not-issued", System.currentTimeMillis() + 3600000)));
    }

    private int fetchGameToken() throws Exception {
        // Runs a FETCH_GAME_SSO_TOKEN AuthActivity until it finishes and returns its result code,
        // which is never handed to main.
        return shadowOf(run(authIntent("FETCH_GAME_SSO_TOKEN"))).getResultCode();
    }

    private Intent authIntent(String action) {
        // Uses the same base URL, client, redirect and scope as setUp's init; the client secret
        // comes from the resources.
        AuthSession session = new AuthSession(Uri.parse(main.getString(R.string.mobile_sdk_base_url)), "game",
                main.getString(R.string.mobile_sdk_client_secret), Uri.parse(REDIRECT), "openid");
        // The action chooses what AuthActivity does, and the session travels as a parcelable
        // extra.
        return new Intent(main, AuthActivity.class).setAction(action).putExtra(IntentKeys.EXTRA_CONFIG, new AuthParcelable(session));
    }

    // The browser's part: where the server redirects
    private static String approve(String url) throws Exception {
        // Redirects are not followed, so the response is the server's redirect itself;
        // getHeaderField sends the request and gives null when the response has no Location
        // header.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    // Runs the AuthActivity started and hands its result back, as the system would
    private void runStarted() throws Exception {
        Intent started = started();
        AuthActivity auth = run(started);
        shadowOf(main).receiveResult(started, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    private Intent started() throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call gives the next
        // activity started, waiting for one if none has started yet.
        return await(() -> shadowOf(main).getNextStartedActivity());
    }

    private static AuthActivity run(Intent intent) throws Exception {
        // setup runs create, start and resume, but the activity may finish later from work posted
        // to the main thread, so its finishing is awaited.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        return await(() -> auth.isFinishing() ? auth : null);
    }

    // Waits for a value, running what is posted to the main thread
    private static <T> T await(Supplier<T> value) throws Exception {
        // At most 1000 rounds with a 10 ms sleep each, about ten seconds, before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // A null value means not ready yet, so a supplier must give null until its value
            // exists.
            if (result != null) {
                return result;
            }
            // The sleep gives other threads, such as network work, time to post their results.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
