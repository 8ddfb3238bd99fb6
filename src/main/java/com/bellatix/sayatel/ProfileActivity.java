package com.bellatix.sayatel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in account and takes the member's mobile number, which is saved on the member
 * server; the reply is stored as LoginData and WelcomeActivity routes again.
 */
public class ProfileActivity extends AppCompatActivity {
    TextView tvname, tvemail;
    EditText etmobile;
    Button btnsave;
    Context context;
    /**
     * Both stay "" until loaddata reads them, and remain so when no LoginData is stored.
     */
    String UId = "", Mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        tvname = findViewById(R.id.tvname);
        tvemail = findViewById(R.id.tvemail);
        etmobile = findViewById(R.id.etmobile);
        btnsave = findViewById(R.id.btnsave);

        // Needs a signed-in account. With none, this account is null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        tvname.setText(account.getDisplayName());
        tvemail.setText(account.getEmail());

        // Must run before the check below, which reads Mobile.
        loaddata();
        // The server sends the text "null" while no number is set.
        if (!Mobile.equals("null")) {
            etmobile.setText(Mobile);
        }

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a number made only of spaces counts as empty.
                String mobile = etmobile.getText().toString().trim();
                if (mobile.isEmpty()) {
                    Toast.makeText(context, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                } else {
                    ProfileData(mobile);
                }
            }
        });
    }

    public void ProfileData(String mobile) {
        Map<String, String> params = new HashMap<>();
        // Sent as it stands, including "" when LoginData could not be read.
        params.put("UId", UId);
        params.put("Mobile", mobile);
        Common.postMemberData(this, "api/Member/ProfileU", params);
    }

    /**
     * Fills UId and Mobile from the stored LoginData; empty or invalid data leaves them "".
     */
    public void loaddata() {
        SharedPreferences loaddataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        try {
            // A missing key or text that is not JSON throws JSONException. If UId reads but Mobile
            // does not, UId keeps its value and Mobile stays "".
            JSONObject json = new JSONObject(loaddataSP.getString("LoginData", ""));
            UId = json.getString("UId");
            Mobile = json.getString("Mobile");
        } catch (JSONException e) {
        }
    }
}
