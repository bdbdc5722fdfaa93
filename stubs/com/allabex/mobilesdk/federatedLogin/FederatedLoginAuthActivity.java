/*
 * The flag is static, so it stays set until it is set back.
 */
package com.allabex.mobilesdk.federatedLogin;

/**
 * Stand-in for the federated (Google Play) sign-in screen: it keeps only the trigger that makes a
 * Google sign-in fail on the date-of-birth scope, which GooglePlayAuthenticator's stand-in reads.
 */
public class FederatedLoginAuthActivity {

    private static boolean triggerGoogleLoginDoBScopeFailure;

    public static void setTriggerGoogleLoginDoBScopeFailure(boolean fail) {
        triggerGoogleLoginDoBScopeFailure = fail;
    }

    public static boolean isTriggerGoogleLoginDoBScopeFailure() {
        return triggerGoogleLoginDoBScopeFailure;
    }
}
