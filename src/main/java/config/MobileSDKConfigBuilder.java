/*
 * Collects the SDK settings into one MobileSDKConfig: the base URL and client secret come from
 * string resources when the builder is made, and the rest come from the setters.
 */
package config;

import android.app.Activity;

import com.allabex.mobilesdk.R;

public class MobileSDKConfigBuilder {

    /**
     * build() returns this same instance, not a copy, so setters called after build still change
     * the config that was already handed out.
     */
    private final MobileSDKConfig config = new MobileSDKConfig();

    public MobileSDKConfigBuilder(Activity activity) {
        config.baseUrl = activity.getString(R.string.mobile_sdk_base_url);
        config.clientSecret = activity.getString(R.string.mobile_sdk_client_secret);
    }

    public void setRelyingParty(String relyingParty) {
        config.relyingParty = relyingParty;
    }

    public void setScope(String scope) {
        config.scope = scope;
    }

    public void setFlowType(String flowType) {
        config.flowType = flowType;
    }

    public void setRedirectUri(String redirectUri) {
        config.redirectUri = redirectUri;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        config.privacyPolicyUrl = privacyPolicyUrl;
    }

    /**
     * Stored as given; a value that is not a whole number makes the eligibility check throw.
     */
    public void setFreeTrialDays(String freeTrialDays) {
        config.freeTrialDays = freeTrialDays;
    }

    public void setIntroDays(String introDays) {
        config.introDays = introDays;
    }

    public void setMarketingOptInUrl(String marketingOptInUrl) {
        config.marketingOptInUrl = marketingOptInUrl;
    }

    public MobileSDKConfig build() {
        return config;
    }
}
