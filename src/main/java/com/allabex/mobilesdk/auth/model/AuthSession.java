/*
 * Immutable holder of the values needed to reach the web service; it is not Parcelable itself, so
 * AuthParcelable wraps it to send it in an intent.
 */
package com.allabex.mobilesdk.auth.model;

import android.net.Uri;

/**
 * What AuthActivity needs to reach the web service: its base URL and the client's credentials.
 */
public class AuthSession {

    private final Uri baseUrl;
    private final String clientId;
    private final String clientSecret;
    private final Uri redirectUri;
    private final String scope;

    public AuthSession(Uri baseUrl, String clientId, String clientSecret, Uri redirectUri, String scope) {
        this.baseUrl = baseUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.scope = scope;
    }

    public Uri getBaseUrl() {
        return baseUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public Uri getRedirectUri() {
        return redirectUri;
    }

    public String getScope() {
        return scope;
    }
}
