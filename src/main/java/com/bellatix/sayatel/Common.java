/*
 * Static helpers shared by the app's screens. postMemberData sends a form POST and, on success,
 * stores the reply under "LoginData" in the "sayatelApplication" preferences before switching to
 * WelcomeActivity. Two dialog helpers cover a message box and a loading box, and the loading box
 * is kept in the static field alertboxloading. The other helpers post a notification on a channel
 * created just before it, and append lines to a text log on external storage. Each
 * alertDialogLoadingcancel call dismisses whatever alertboxloading holds, so an alertDialogLoading
 * call must come before it.
 */
package com.bellatix.sayatel;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Common {

    /**
     * Base address of the member server (api/Member/...); tests and the start point it at the
     * stand-in on this machine.
     */
    public static String memberServerUrl = "https://api.example/";

    /**
     * Base address of the SMS gateway (vendorsms/pushsms.aspx).
     */
    public static String smsGatewayUrl = "https://sms.gateway.example/";

    /**
     * Posts the params to the member server. The reply, the member's profile, is stored as
     * LoginData and WelcomeActivity opens in place of the activity; an HTTP error's body is shown
     * as the other screens show theirs, and the activity stays.
     */
    public static void postMemberData(final Activity activity, String path, final Map<String, String> params) {
        // The path is appended to memberServerUrl with no separator added, so the base must end in
        // a slash and path must not start with one.
        StringRequest request = new StringRequest(Request.Method.POST, memberServerUrl + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This is the same preferences file that ContactListActivity uses for its
                        // "contactsd" cache, so both keys share one store. apply() writes to disk
                        // in the background.
                        SharedPreferences.Editor editor = activity.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE).edit();
                        editor.putString("LoginData", response);
                        editor.apply();
                        Intent intent = new Intent(activity, WelcomeActivity.class);
                        // Finishing before starting removes the calling screen from the back
                        // stack, so Back from WelcomeActivity does not return to it.
                        activity.finish();
                        activity.startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only an error that carries a response body gets a toast. A timeout or a
                        // no-connection error has a null networkResponse and is only logged.
                        if (networkResponse != null && networkResponse.data != null) {
                            // The body is decoded with the platform's default charset.
                            String jsonError = new String(networkResponse.data);
                            Toast.makeText(activity, "JSON: " + jsonError, Toast.LENGTH_LONG).show();
                        }
                        Log.d("ERROR", "error => " + error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as is, and Volley form-encodes it as the POST body.
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call builds a new request queue from the activity's context rather than sharing one
        // queue.
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Holds only the latest loading dialog. Each alertDialogLoading call overwrites it, so a
     * dialog shown earlier can no longer be reached through this field.
     */
    public static Dialog alertboxloading;

    /**
     * A modal message box. Cancelling and outside touches are turned off, so it closes only
     * through its close button.
     */
    public static void alertLeaveDialog(Context context, String message) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alertbox);

        ImageButton dialogButton = dialog.findViewById(R.id.dialog_button_close);
        TextView noticeboardtext = dialog.findViewById(R.id.noticeboardtext);
        noticeboardtext.setText(message);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // These flags are set after show() and still apply to the dialog already on screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a blocking loading box with a spinning image. It stays up until
     * alertDialogLoadingcancel dismisses it.
     */
    public static void alertDialogLoading(Context context, String Message) {

        alertboxloading = new Dialog(context);
        alertboxloading.setContentView(R.layout.alertboxloading);

        TextView textView4 = alertboxloading.findViewById(R.id.textView4);
        textView4.setText(Message);

        ImageView imgprogressal = alertboxloading.findViewById(R.id.imgprogressal);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
        // Sets each animation cycle to one second, whatever duration the resource itself gives.
        animation.setDuration(1000);
        imgprogressal.startAnimation(animation);

        alertboxloading.show();
        alertboxloading.setCancelable(false);
        alertboxloading.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses the dialog stored in alertboxloading. If alertDialogLoading has never run, the
     * field is null and this call throws NullPointerException.
     */
    public static void alertDialogLoadingcancel(Context context) {
        alertboxloading.dismiss();
    }

    //-----------------------All notification methods ---------------------
    public static void notification(Context context, String title, String body) {


        // A fixed id means each new notification replaces the one posted before it instead of
        // stacking.
        int CHID = 91300;
        try {

            // Below API 26 the channel id is null, and NotificationCompat ignores the channel on
            // those versions.
            String channel_id = createNotificationChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id);

            builder.setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.mipmap.ic_launcher);

            // From Lollipop on, the small icon set above is replaced by the logo drawable tinted
            // with colorAccent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.logo);
                int color = context.getResources().getColor(R.color.colorAccent);
                builder.setColor(color);
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            Intent notificationIntent = new Intent(context, SplashActivity.class);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent that opens SplashActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(contentIntent);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Build the notification and notify it using notification manager.
            manager.notify(CHID, builder.build());
        } catch (Exception e) {
            // Any failure while building or posting is logged and swallowed, so callers never see
            // an exception.
            Log.e("notification", e.toString());
        }
    }

    /**
     * On Android O and later, registers the "sayatel91" channel and returns its id; registering an
     * existing id again does not add a second channel. Below O it returns null.
     */
    public static String createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "sayatel91";
            CharSequence channelName = "sayatel";
            String channelDescription = "sayatel Alert";
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            boolean channelEnableVibrate = true;

            // Initialize NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(channelEnableVibrate);

            // Create the NotificationChannel
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            return channelId;

        }
        return null;
    }

    /**
     * Appends one line, "data :timestamp", to sayatelApp/Log/sayatelLog.txt under the external
     * storage root, creating the folders and file when they are missing.
     */
    public static void addtextfile(String data) {
        // Time Calculation
        Date currentTime = Calendar.getInstance().getTime();
        // The timestamp is Date.toString() text in the default time zone.
        String date = currentTime.toString();

        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "sayatelApp" + File.separator + "Log");
        if (!root.exists())
        {
            // The result of mkdirs is not checked. If the folder cannot be made, createNewFile
            // below throws IOException, which the catch handles.
            root.mkdirs();
        }
        try
        {
            File file = new File(root, "sayatelLog.txt");

            if(!file.exists()){
                file.createNewFile();
            }

            // The true argument opens the file in append mode, so earlier log lines are kept. Both
            // are closed even when the write fails.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file,true);
                 OutputStreamWriter outputwriter = new OutputStreamWriter(fileOutputStream)) {
                // For example, data "sent" becomes the line "sent :" followed by the date text and
                // a newline.
                outputwriter.append(data + " :" + date.trim() + "\n");
            }
        } catch (IOException e) {

            // On failure the stack trace is printed and the line is lost; nothing is rethrown.
            e.printStackTrace();
        }
    }

}
