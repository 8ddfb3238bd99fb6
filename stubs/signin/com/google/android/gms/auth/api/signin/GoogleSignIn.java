/*
 * Stand-in for Google Play services' sign-in API (play-services-auth): Google's sign-in service,
 * with Play services and Google's account picker, can't be had on these machines. It stands for the
 * phone's Google account picker: the account comes from the picker's result intent (extras "id",
 * "email", "displayName") and is kept, as the last signed-in account, until
 * GoogleSignInClient.signOut(). Only the members the app calls are here.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    /** The kept account, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences kept = kept(context);
        String email = kept.getString("email", null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(kept.getString("id", ""), email, kept.getString("displayName", ""));
    }

    /** A result without an account (a cancelled picker) gives a failed task. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // A failed task here only holds a null result, while Play services fails it with an
        // ApiException the caller can read.
        if (data == null || data.getStringExtra("email") == null) {
            return new Task<>(null);
        }
        kept(appContext).edit()
                .putString("id", data.getStringExtra("id"))
                .putString("email", data.getStringExtra("email"))
                .putString("displayName", data.getStringExtra("displayName"))
                .apply();
        return new Task<>(getLastSignedInAccount(appContext));
    }

    static SharedPreferences kept(Context context) {
        return context.getSharedPreferences("GoogleSignInStandIn", Context.MODE_PRIVATE);
    }
}
