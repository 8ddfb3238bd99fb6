/*
 * Main drawer screen shown after Google sign-in. It first seeds default messages and settings in
 * the "sayatelApplication" preferences, then fills UId and the other profile fields from the
 * cached LoginData JSON. Next it POSTs UId to the member profile endpoint, caches the reply as the
 * new LoginData and routes by it. If the expiry has passed it opens ExpiredActivity; if there is
 * no mobile number it opens ProfileActivity; if the account is inactive it opens
 * ActivationPendingActivity; otherwise it loads HomeFragment into the drawer's content area. The
 * drawer items swap fragments or leave to other activities, and back needs a second press within
 * two seconds to exit.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.bellatix.sayatel.ui.home.HomeFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private AppBarConfiguration mAppBarConfiguration;
    DrawerLayout drawer;
    TextView navtitle, navemail, tvtitle,navexpi;
    NavigationView navigationView;
    ImageView clickmenu;
    Context context;
    public static GoogleSignInAccount account;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Profile fields filled by loaddata() from the cached JSON; UId is the only one sent to the
     * server, and the rest drive the routing in ProfileData().
     */
    String UId = "", Mobile = "",IsActive="",ExpiryDate="";
    private DBHelper mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        tvtitle = findViewById(R.id.textView6);

        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);
        navtitle = header.findViewById(R.id.navtitle);
        navemail = header.findViewById(R.id.navemail);
        navexpi = header.findViewById(R.id.navexpi);

        clickmenu = findViewById(R.id.imageView4);
        clickmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START); //OPEN Drawer
                } else {
                    drawer.closeDrawer(GravityCompat.START); //CLOSE Drawer
                }
            }
        });

        context = this;
        // The menu icon stays hidden until a profile reply routes to HomeFragment, so after a
        // failed request it remains invisible.
        clickmenu.setVisibility(View.INVISIBLE);

        setTitle("Home");

        // Requires a signed-in Google account: getLastSignedInAccount returns null when none
        // exists, and the next line dereferences the result.
        account = GoogleSignIn.getLastSignedInAccount(this);
        navtitle.setText(account.getDisplayName());
        navemail.setText(account.getEmail());

        // If any one of the five texts is empty, all five are overwritten with the defaults, so
        // one missing key also resets texts the user had set.
        if (loadmiss().isEmpty() || loadinco().isEmpty() || loadincocut().isEmpty() || loadout().isEmpty() || loadoutnotpick().isEmpty()) {
            savemiss("I am busy, I will call you once I get free.");
            saveinco("Thank you for calling.");
            saveincocut("Sorry for cancel your call, I am busy, I will call you once I get free.");
            saveout("Thank you for taking my call.");
            saveoutnotpick("I have called you, but you don't pick, call me once you get free.");
        }

        // The on/off option defaults to "on" and the SIM choice to "0"; each is written only when
        // its key is still empty.
        if (loadswitchonoffoption().isEmpty()) {
            saveswitchonoffoption("on");
        }

        if (loadsmssimselectoption().isEmpty()) {
            savesmssimselectoption("0");
        }

        // The daily flags are stored as one JSON string whose values are the strings "true" or
        // "false", not JSON booleans; incocut is the only one off by default.
        if (loaddailySMS().isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("miss", "true");
                jsonObject.put("inco", "true");
                jsonObject.put("incocut", "false");
                jsonObject.put("out", "true");
                jsonObject.put("outnotpick", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            savedailySMS(jsonObject.toString());
        }

        account = GoogleSignIn.getLastSignedInAccount(this);
        mydb = new DBHelper(context);
        mydb.getDataAll();
        // Must run before ProfileData(), because the request body carries the UId read here from
        // the cached LoginData; on first launch that cache is empty and UId stays "".
        loaddata();
        ProfileData();
    }

    /**
     * Sends UId as a form parameter and handles the reply on the main thread. The raw body is
     * cached and re-parsed before any routing, so the routing checks use the fresh values.
     */
    public void ProfileData() {
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = Common.memberServerUrl + "api/Member/ProfileG";
        StringRequest getRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Responselog", response);
                        if (response != null) {
                            saveLoginData(response);
                            loaddata();

                            // ExpiryDate is expected as a date part and a time part joined by "T";
                            // without a "T", exdate[1] throws ArrayIndexOutOfBoundsException.
                            String[] exdate=ExpiryDate.split("T");
                            String exdt=getCurretDateTime.parseDateyyyymmddToddMMyyyy(exdate[0]);
                            String extime=exdate[1];

                            // checkdate is false both for an expiry at or before now and for text
                            // it cannot parse, so an unreadable expiry also leads to
                            // ExpiredActivity.
                            if(checkdate(exdt,extime)){
                                // org.json's getString turns a JSON null into the text "null", so
                                // both a null and an empty mobile number send the user to
                                // ProfileActivity.
                                if (Mobile.equals("null") || Mobile.isEmpty()) {
                                    clickmenu.setVisibility(View.INVISIBLE);
                                    Intent intent = new Intent(context, ProfileActivity.class);
                                    finish();
                                    startActivity(intent);
                                } else {
                                    // The comparison ignores case; any value other than "false",
                                    // including "null", counts as active and loads HomeFragment.
                                    if(IsActive.toLowerCase().equals("false")){
                                        clickmenu.setVisibility(View.INVISIBLE);
                                        Intent intent = new Intent(context, ActivationPendingActivity.class);
                                        intent.putExtra("title", "Activation in progress");
                                        intent.putExtra("body", "Please contact admin for activation");
                                        intent.putExtra("id", "0");
                                        finish();
                                        startActivity(intent);
                                    }else {
                                        clickmenu.setVisibility(View.VISIBLE);
                                        HomeFragment homefragment = new HomeFragment();
                                        fragmentChanger(homefragment, R.id.nav_home);
                                    }
                                }
                            }else{
                                clickmenu.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(context, ExpiredActivity.class);
                                intent.putExtra("title", "Expired");
                                intent.putExtra("body", "Please contact admin for renewal");
                                intent.putExtra("id", "1");
                                finish();
                                startActivity(intent);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // The server's error body, when present, is shown raw in a long toast; no
                        // routing happens on error.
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
                Map<String, String> params = new HashMap<String, String>();
                // getParams() runs when Volley builds the body, so it sends whatever UId holds at
                // that moment.
                params.put("UId", UId);
                return params;
            }
        };
        // A zero timeout is handed to Volley as-is, with its default retries and backoff.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getRequest);
    }

    /**
     * Returns true only when now is strictly before the expiry. The current time goes through
     * format and parse with the same pattern, which drops milliseconds, so both sides are compared
     * at second precision. The expiry text must match "dd-MM-yyyy HH:mm:ss"; a ParseException is
     * caught and leaves the result false.
     */
    public boolean checkdate(String date,String time){
        boolean result=false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            Date c = Calendar.getInstance().getTime();
            System.out.println("Current time => " + c);

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String formattedDate = df.format(c);

            // current time
            Date date1 = simpleDateFormat.parse(formattedDate);

            // expiry time
            Date date2 = simpleDateFormat.parse(date+" "+time);
            if (date1.before(date2)) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up a phone number in the contacts through PhoneLookup and returns the display name
     * from the first match. It returns "" when the query yields no cursor or no rows.
     */
    public String getContactName(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    // navigation bar
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // "Dashboard" remains the title only for items that match no branch; home and settings
        // overwrite it.
        setTitle("Dashboard");

        if (id == R.id.nav_home) {
            setTitle("Home");
            HomeFragment homefragment = new HomeFragment();
            fragmentChanger(homefragment, id);
        } else if (id == R.id.nav_setting) {
            setTitle("Settings");
            SettingsFragment settingfragment = new SettingsFragment();
            fragmentChanger(settingfragment, id);
        } else if (id == R.id.nav_profile) {
            Intent intent = new Intent(context, ProfileActivity.class);
            finish();
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            // Logout calls signOut() on the Google client held by SplashActivity's static field,
            // then replaces this screen with LoginActivity.
            Intent intent = new Intent(context, LoginActivity.class);
            SplashActivity.mGoogleSignInClient.signOut();
            finish();
            startActivity(intent);
        }
        drawer.closeDrawers();
        // Returning false stops the listener from marking the item as selected; fragmentChanger
        // marks home and settings itself through setCheckedItem.
        return false;
    }

    // fragment load
    public void fragmentChanger(Fragment fragment, int id) {
        // Replaces whatever fragment is in the nav_host_fragment container and marks the matching
        // drawer item as checked; commit() runs the transaction later, not immediately.
        navigationView.setCheckedItem(id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The first press only sets the flag and shows a toast; a second press within 2000 ms
        // reaches super and leaves.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The Handler is bound to the calling thread's looper, so the reset runs on the UI thread
        // after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * This overloads Activity's setTitle(CharSequence) rather than overriding it; String arguments
     * resolve here and change the custom toolbar TextView, not the action bar title.
     */
    public void setTitle(String title) {
        tvtitle.setText(title);
    }

    /**
     * Same keys and file as SetDefaultSMSActivity, so texts saved there are read here and the
     * other way round.
     */
    public void savemiss(String value) {
        SharedPreferences savedataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("missMessage", value);
        editor.apply();
    }

    public String loadmiss() {
        SharedPreferences loaddataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("missMessage", "");
        return value;
    }

    public void saveinco(String value) {
        SharedPreferences savedataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("inMessage", value);
        editor.apply();
    }

    public String loadinco() {
        SharedPreferences loaddataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("inMessage", "");
        return value;
    }

    public void saveincocut(String value) {
        SharedPreferences savedataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("incutMessage", value);
        editor.apply();
    }

    public String loadincocut() {
        SharedPreferences loaddataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("incutMessage", "");
        return value;
    }

    public void saveout(String value) {
        SharedPreferences savedataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("outMessage", value);
        editor.apply();
    }

    public String loadout() {
        SharedPreferences loaddataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("outMessage", "");
        return value;
    }

    public void saveoutnotpick(String value) {
        SharedPreferences savedataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("outnotpickMessage", value);
        editor.apply();
    }

    public String loadoutnotpick() {
        SharedPreferences loaddataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("outnotpickMessage", "");
        return value;
    }

    public void saveswitchonoffoption(String value) {
        // These option methods go through the context field instead of this, so they work only
        // after onCreate has assigned context.
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("SwitchonofOption", value);
        editor.apply();
    }

    public String loadswitchonoffoption() {
        SharedPreferences loaddataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("SwitchonofOption", "");
        return value;
    }

    public void savesmssimselectoption(String value) {
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("SMSSimSelectOption", value);
        editor.apply();
    }

    public String loadsmssimselectoption() {
        SharedPreferences loaddataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("SMSSimSelectOption", "");
        return value;
    }

    public void savedailySMS(String value) {
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("dailySMS", value);
        editor.apply();
    }

    public String loaddailySMS() {
        SharedPreferences loaddataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("dailySMS", "");
        return value;
    }

    /**
     * Parses the cached LoginData into the profile fields and shows the expiry in the drawer
     * header. A JSONException is swallowed, so an empty cache leaves every field unchanged. A
     * missing key also throws: the fields assigned before that key keep their new values and the
     * later ones keep their old values.
     */
    public void loaddata() {
        String getall = loadLoginData();
        try {
            JSONObject json = new JSONObject(getall);
            UId = json.getString("UId");
            Mobile = json.getString("Mobile");
            ExpiryDate = json.getString("ExpiryDate");
            // Only the date part before "T" is shown in the header; the time part is used only in
            // ProfileData().
            String exdt=getCurretDateTime.parseDateyyyymmddToddMMyyyy(ExpiryDate.split("T")[0]);
            IsActive = json.getString("IsActive");
            Log.d("test", Mobile + "");
            navexpi.setText("Expiry date: "+exdt);
        } catch (JSONException e) {
        }
    }

    public String loadLoginData() {
        SharedPreferences loaddataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String value = loaddataSP.getString("LoginData", "");
        return value;
    }

    // save data
    public void saveLoginData(String LoginD) {
        SharedPreferences savedataSP = getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("LoginData", LoginD);
        editor.apply();
    }

}
