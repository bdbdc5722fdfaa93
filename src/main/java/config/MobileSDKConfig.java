/*
 * Plain holder whose package-private fields are filled only by MobileSDKConfigBuilder in the same
 * package; any field never set stays null.
 */
package config;

/**
 * The SDK settings that init passes, with the web service settings read from the app's resources.
 */
public class MobileSDKConfig {

    String relyingParty;
    String scope;
    String flowType;
    String redirectUri;
    String privacyPolicyUrl;
    /**
     * Both day counts are kept as strings, and PaymentsManager parses them as integers when it
     * checks offer eligibility.
     */
    String freeTrialDays;
    String introDays;
    String marketingOptInUrl;
    String baseUrl;
    String clientSecret;

    public String getRelyingParty() {
        return relyingParty;
    }

    public String getScope() {
        return scope;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getFreeTrialDays() {
        return freeTrialDays;
    }

    public String getIntroDays() {
        return introDays;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
