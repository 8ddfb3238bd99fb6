package com.bellatix.sayatel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Launcher: creates the sign-in client, then opens WelcomeActivity when a Google account is signed
 * in, else LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Shared with LoginActivity's sign-in and WelcomeActivity's logout.
     */
    public static GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Set before routing, so whichever screen opens next finds the shared client.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Intent intent;
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // Finished, so Back from the next screen does not return to the splash.
        finish();
        startActivity(intent);
    }
}
