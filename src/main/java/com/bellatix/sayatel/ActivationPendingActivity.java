/*
 * Shows a waiting screen whose title, body and spinner come from the launching intent, and lets
 * the user re-check their account with the server. A tap on the button posts the stored user id to
 * the member profile endpoint. The reply replaces the login JSON kept in shared preferences and is
 * parsed back into the UId, Mobile and IsActive fields. An IsActive of "false" keeps the user here
 * with a notice, while any other value opens the welcome screen. Back must be pressed twice within
 * two seconds to leave.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationPendingActivity extends AppCompatActivity {
    Button btnpendinghome;
    ImageView imgprogress;
    TextView tvtitlepending, tvbodypend;
    Context context;
    /**
     * UId, Mobile and IsActive mirror keys of the stored login JSON; loaddata fills them, and they
     * keep their earlier values whenever parsing stops.
     */
    String UId="";
    String Mobile="";
    String IsActive="";
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set really
     * goes back.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_pending);
        context=this;
        imgprogress = findViewById(R.id.imgprogress);
        btnpendinghome = findViewById(R.id.btnpendinghome);
        tvtitlepending = findViewById(R.id.tvtitlepending);
        tvbodypend = findViewById(R.id.tvbodypend);


        // The spinner animation runs for one second, and the extras below decide whether the image
        // shows at all.
        Animation a = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
        a.setDuration(1000);
        imgprogress.startAnimation(a);
        Bundle ex=getIntent().getExtras();
        if(ex!=null)
        {
            String id=ex.getString("id");
            String title=ex.getString("title");
            String body=ex.getString("body");
            // When extras are present they must hold an "id": "0" shows the spinner, "1" hides it,
            // and any other value leaves the visibility the layout sets.
            if(id.equals("0"))
            {
                imgprogress.setVisibility(View.VISIBLE);
            }
            else if(id.equals("1"))
            {
                imgprogress.setVisibility(View.GONE);
            }
            tvtitlepending.setText(title);
            tvbodypend.setText(body);
        }
        btnpendinghome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileData();
            }
        });

    }
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Each first press schedules its own reset on the main thread, so after two seconds
        // without a second press the next press starts over.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Refreshes UId from storage first, because getParams reads that field when the request is
     * sent, then posts one request on a queue made for it alone.
     */
    public void ProfileData()
    {
        loaddata();
        RequestQueue queue= Volley.newRequestQueue(context);
        String url=Common.memberServerUrl + "api/Member/ProfileG";
        StringRequest getRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // This request was the queue's only one, so its threads stop now.
                        queue.stop();
                        Log.d("Responselog", response);
                        if(response!=null) {

                            // The whole reply becomes the new login record before it is checked;
                            // apply updates the in-memory preferences at once, so loaddata right
                            // after sees the new text while the disk write is still pending.
                            saveLoginData(response);
                            loaddata();
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // JSONObject.getString turns a boolean false into "false", so
                                // either form keeps the user here. If any of the three keys is
                                // missing, IsActive may keep its earlier value, and anything but
                                // "false" opens the welcome screen.
                                if(IsActive.equals("false"))
                                {
                                    Toast.makeText(context, "Please contact admin for activation", Toast.LENGTH_SHORT).show();

                                }
                                else {
                                    saveLoginData(response);
                                    // This screen is finished, so back from the welcome screen
                                    // does not return here.
                                    Intent intent = new Intent(context, WelcomeActivity.class);
                                    finish();
                                    startActivity(intent);

                                }





                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();

                        NetworkResponse networkResponse = error.networkResponse;
                        // When the server answered, its raw body is shown; timeouts and connection
                        // failures carry no response, so only the log line below records them.
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);
                            Toast.makeText(context, "JSON: " + jsonError, Toast.LENGTH_LONG).show();
                        }
                        Log.d("ERROR", "error => " + error.toString());
                    }

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UId", UId);
                return params;
            }
        };

        // The first argument is the initial timeout in milliseconds; retry count and backoff keep
        // Volley's defaults.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(getRequest);



    }
    /**
     * Parses the stored login JSON into the three fields in order; a missing key or unreadable
     * text stops at that point and the error is dropped. For example, with nothing stored, none of
     * the fields change.
     */
    public void loaddata() {
        String getall = loadLoginData();
        try {
            JSONObject json = new JSONObject(getall);


            UId=json.getString("UId");
            Mobile=json.getString("Mobile");
            IsActive=json.getString("IsActive");
            Log.d("test",""+Mobile);

        } catch (JSONException ignored) {

        }

    }
    /**
     * Returns the "LoginData" string from the private "sayatelApplication" preferences, or "" when
     * none was saved.
     */
    public String loadLoginData() {
        SharedPreferences someData = getSharedPreferences("sayatelApplication", 0);
        String at = someData.getString("LoginData", "");
        return at;
    }
    /**
     * Overwrites "LoginData" with the given text, whether or not it is valid JSON.
     */
    public void saveLoginData(String LoginD) {
        SharedPreferences savedataSP = getSharedPreferences("sayatelApplication", 0);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("LoginData", LoginD);
        editor.apply();

    }
}
