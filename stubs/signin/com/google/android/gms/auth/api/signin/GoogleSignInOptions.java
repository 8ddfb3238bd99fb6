/*
 * Stand-in for Google Play services' sign-in options (see GoogleSignIn). The stand-in's picker
 * always returns the id, email and name, so the options carry nothing.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        /**
         * Ignores its options, unlike the Play services builder.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
