/*
 * Stand-in for Google Play services' sign-in client (see GoogleSignIn): it opens the account picker
 * and signs out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Opens the phone's account picker; its result goes to getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Forgets the kept account. */
    public void signOut() {
        GoogleSignIn.kept(context).edit().clear().apply();
    }
}
