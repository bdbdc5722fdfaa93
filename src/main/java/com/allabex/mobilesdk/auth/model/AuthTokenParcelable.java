/*
 * Immutable access token, refresh token and expiry, written to a Parcel and read back in the same
 * order so they can travel in an intent.
 */
package com.allabex.mobilesdk.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the tokens that STORE_TOKENS saves as the session.
 */
public class AuthTokenParcelable implements Parcelable {

    private final String accessToken;
    private final String refreshToken;
    private final long expirationTime;

    public AuthTokenParcelable(String accessToken, String refreshToken, long expirationTime) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expirationTime = expirationTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order access token, refresh token, expiration must match createFromParcel; writeString
        // accepts null, so either token may be absent.
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(expirationTime);
    }

    public static final Creator<AuthTokenParcelable> CREATOR = new Creator<AuthTokenParcelable>() {
        @Override
        public AuthTokenParcelable createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the write order.
            return new AuthTokenParcelable(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public AuthTokenParcelable[] newArray(int size) {
            return new AuthTokenParcelable[size];
        }
    };
}
