/*
 * Shows a title and body passed in the starting intent and lets the user check again whether their
 * membership has been renewed. A button press reloads the member id from the login JSON kept in
 * SharedPreferences, posts it to the profile endpoint, stores the reply as the new login JSON and
 * reads it back; if its expiry day is still ahead, WelcomeActivity replaces this screen, otherwise
 * a toast asks the user to contact the admin. The fields UId, Mobile, IsActive and ExpiryDate are
 * shared state written only by loaddata. Leaving with back needs two presses within two seconds.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpiredActivity extends AppCompatActivity {
    Button btnpendinghome;
    Context context;
    /**
     * Filled by loaddata from the stored login JSON; they stay empty until a stored value parses.
     */
    String UId = "";
    String Mobile = "";
    String IsActive = "";
    String ExpiryDate = "";
    TextView tvtitlepending,tvbodypend;
    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window exits.
     */
    boolean doubleBackToExitPressedOnce = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);
        context = this;
        btnpendinghome = findViewById(R.id.btnpendinghome);
        tvtitlepending = findViewById(R.id.tvtitlepending);
        tvbodypend = findViewById(R.id.tvbodypend);
        Bundle ex = getIntent().getExtras();
        // Without extras the two text views keep whatever the layout gives them.
        if (ex != null) {
            String id = ex.getString("id");
            String title = ex.getString("title");
            String body = ex.getString("body");

            tvtitlepending.setText(title);
            tvbodypend.setText(body);

        }
        btnpendinghome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

        // The Handler is bound to the main thread's looper here, so the reset runs on that thread
        // after the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
    /**
     * loaddata runs first so UId holds the stored member id; getParams reads that field later,
     * when the queue actually sends the request.
     */
    public void ProfileData() {
        loaddata();
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = Common.memberServerUrl + "api/Member/ProfileG";
        StringRequest getRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // This request was the queue's only one, so its threads stop now.
                        queue.stop();
                        Log.d("Responselog",response);
                        if (response != null) {


                            // The reply is stored before it is checked, so it becomes the login
                            // data whatever the expiry test gives; loaddata then reads ExpiryDate
                            // from it.
                            saveLoginData(response);
                            loaddata();
                            String exdt=null;
                            try {
                                // Only the text before the first "T" is kept, so a stamp of the
                                // form day T time keeps just the day; checkdate parses the
                                // converted text as dd-MM-yyyy, and if that parse fails it returns
                                // false and the renewal toast shows.
                                exdt = getCurretDateTime.parseDateyyyymmddToddMMyyyy(ExpiryDate.split("T")[0]);
                                JSONObject jsonObject = new JSONObject(response);
                                if(!checkdate(exdt)){
                                    Toast.makeText(context, "Please contact admin for renewal", Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    saveLoginData(response);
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

                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only error replies carrying a body are shown to the user; failures
                        // without any response are just logged.
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);
                            Toast.makeText(context, "JSON: " + jsonError, Toast.LENGTH_LONG).show();
                        }

                        Log.d("ERROR","error => "+error.toString());
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("UId",UId);


                return params;
            }

        };
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(getRequest);
    }
    /**
     * Returns true only when the current moment is strictly before the start (00:00:00) of the
     * given day, so on that day itself and after it the result is false. The current time is
     * formatted and parsed back with the same pattern as the target, so both are read alike. A
     * null date becomes "null 00:00:00", fails to parse, and yields false.
     */
    public boolean checkdate(String date){
        boolean getbool=false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
        try {
            Date c = Calendar.getInstance().getTime();
            System.out.println("Current time => " + c);
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
            String formattedDate = df.format(c);
            Date date1 = simpleDateFormat.parse(formattedDate);
            Date date2 = simpleDateFormat.parse(date+" 00:00:00");
            if(date1.before(date2))
            {
                getbool=true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getbool;
    }
    /**
     * If no login JSON is stored (loadLoginData gives "") or a key is missing, the JSONException
     * is swallowed; fields set before the failing key keep their new values and the rest keep
     * their old ones.
     */
    public void loaddata(){
        String getall=loadLoginData();
        try {
            JSONObject json = new JSONObject(getall);
            UId=json.getString("UId");
            Mobile=json.getString("Mobile");
            ExpiryDate=json.getString("ExpiryDate");
            IsActive=json.getString("IsActive");
            Log.d("test",""+Mobile);
        } catch (JSONException e) {
        }
    }
    /**
     * Returns the empty string when no login data has been saved.
     */
    public String loadLoginData() {
        SharedPreferences loadLogin = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String at = loadLogin.getString("LoginData", "");
        return at;
    }
    public void saveLoginData(String  LoginD) {
        SharedPreferences savedataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("LoginData",  LoginD);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a loaddata call right after saving sees the new value.
        editor.apply();
    }
}
