package com.allabex.mobilesdk.federatedLogin;

/**
 * Stand-in for the federated (Google Play) sign-in screen.
 */
public class FederatedLoginAuthActivity {

    public static void setTriggerGoogleLoginDoBScopeFailure(boolean fail) {
    }
}
