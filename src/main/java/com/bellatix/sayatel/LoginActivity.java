/*
 * Signs a member in with Google. The button launches the sign-in intent of the client that
 * SplashActivity built, and the result returns to onActivityResult under RC_SIGN_IN. A successful
 * account's email, display name and Google id are then posted to the member server.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Google sign-in; the signed-in account is registered or found on the member server, whose reply
 * is stored as LoginData before WelcomeActivity opens. A cancelled sign-in or a server error stays
 * here.
 */
public class LoginActivity extends AppCompatActivity {
    private static final int RC_SIGN_IN = 9001;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Asks for any runtime permissions still missing as soon as this screen opens, before the
        // user signs in.
        getpermission.askpermission(context);

        findViewById(R.id.btnsignin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared client is assigned in SplashActivity.onCreate, so this screen expects
                // to be reached through SplashActivity.
                startActivityForResult(SplashActivity.mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored. A task that is not successful posts
        // nothing.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                LoginData(task.getResult());
            }
        }
    }

    /**
     * Builds the three form fields from the account. Sending them and handling the reply are left
     * to Common.postMemberData under the LoginG path.
     */
    public void LoginData(GoogleSignInAccount account) {
        Map<String, String> params = new HashMap<>();
        params.put("Email", account.getEmail());
        params.put("Name", account.getDisplayName());
        params.put("GoogleId", account.getId());
        Common.postMemberData(this, "api/Member/LoginG", params);
    }
}
