/*
 * Flattens an AuthSession's five fields into a Parcel in a fixed order and rebuilds the session
 * from that order, so it can travel as an intent extra.
 */
package com.allabex.mobilesdk.auth.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries an AuthSession in an intent.
 */
public class AuthParcelable implements Parcelable {

    private final AuthSession authSession;

    public AuthParcelable(AuthSession authSession) {
        this.authSession = authSession;
    }

    public AuthSession getAuthSession() {
        return authSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is base URL, client id, secret, redirect URI, scope; createFromParcel reads
        // in the same order, so a change to one must change the other.
        dest.writeParcelable(authSession.getBaseUrl(), flags);
        dest.writeString(authSession.getClientId());
        dest.writeString(authSession.getClientSecret());
        dest.writeParcelable(authSession.getRedirectUri(), flags);
        dest.writeString(authSession.getScope());
    }

    public static final Creator<AuthParcelable> CREATOR = new Creator<AuthParcelable>() {
        @Override
        public AuthParcelable createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the write order; Uri's
            // class loader is needed to read the two Uri values.
            return new AuthParcelable(new AuthSession(in.<Uri>readParcelable(Uri.class.getClassLoader()), in.readString(),
                    in.readString(), in.<Uri>readParcelable(Uri.class.getClassLoader()), in.readString()));
        }

        @Override
        public AuthParcelable[] newArray(int size) {
            return new AuthParcelable[size];
        }
    };
}
