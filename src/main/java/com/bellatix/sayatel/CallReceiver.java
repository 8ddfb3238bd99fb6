/*
 * Sends an automatic text message to the other party after a call ends or is missed, using texts
 * set per contact or as defaults. The superclass callbacks store the context and pass a call-type
 * tag to checkcondition, which checks the stored login's expiry and active flag, reads a call-log
 * row from the last day and refines the tag. checkconditionsmain then applies the on/off switch
 * and the duplicate-send record in DBHelper before getsavedcontact picks the text and sendSMS
 * sends it through a chosen SIM or an HTTP gateway. Every setting comes from one SharedPreferences
 * file through the context field, so a callback must set it first.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallReceiver extends PhonecallReceiver {
    /**
     * Set by each call-ended or missed-call callback before any other work; every preference read,
     * DBHelper and call-log query in this class goes through it, so calling those methods before a
     * callback has run would dereference null.
     */
    Context context;
    private DBHelper mydb;
    /**
     * Tag passed by the callback to checkcondition: "inco", "out" or "miss".
     */
    String callType="";
    /**
     * SIM slot of the call as text, 1-based, copied from the call-log JSON in checkcondition;
     * sendSMS parses it when the SIM option is "0".
     */
    String Sim="";
    /**
     * Login fields filled by loaddata from the stored login JSON; IsActive and ExpiryDate gate
     * checkcondition.
     */
    String UId = "";
    String Mobile = "";
    String IsActive = "";
    String ExpiryDate = "";

    /**
     * Nothing is sent while a call rings or is answered; the work starts only when a call ends or
     * is missed.
     */
    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start) {

    }


    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {

    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        // The context is stored before checkcondition because its preference, database and
        // call-log reads all use this field.
        context = ctx;
        callType="inco";
            checkcondition(callType,number);

    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        context = ctx;
        // Logs the number and times only; the duration that decides the message is read later from
        // the call log, not from these dates.
        Log.d("incomingNumberasdf",number+"--"+start+"--"+end);
            callType="out";
            checkcondition(callType,number);

    }

    /**
     * Returns true only when more than 70 whole seconds passed between the two dates. Example:
     * 71000 ms apart gives elapsedSeconds 71 and true; exactly 70000 ms gives 70 and false. Each
     * elapsed value is the total difference in that unit, not a clock component, so 3 minutes 5
     * seconds yields minutes 3 and seconds 185.
     */
    public boolean diffdate( Date startDate, Date endDate){
        boolean longerThan70Seconds=false;
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        int elapsedDays = (int)(different / daysInMilli);
         int elapsedHours = (int)(different / hoursInMilli);
         int elapsedMinutes = (int)(different / minutesInMilli);
         // The int cast truncates, so 70999 ms still counts as 70 seconds and returns false.
         int elapsedSeconds = (int)(different / secondsInMilli);

        if(elapsedSeconds>70)
        {
            longerThan70Seconds=true;
        }
        Log.d("incomingNumberasdf",elapsedHours+"--"+elapsedMinutes+"--"+elapsedSeconds);
        return longerThan70Seconds;
    }
    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        context = ctx;
        callType="miss";
        // The "miss" tag may still be turned into "incocut" in checkcondition when the call log
        // records another type for this number.
        checkcondition(callType,number);
    }


    /**
     * Runs the whole decision for one call. Login data is reloaded on every call, so a changed
     * expiry or active flag takes effect at once. The number reported by the callback must equal
     * the call-log number exactly as strings; with any difference in format nothing is sent.
     */
    public void checkcondition(String cType,String number){
        loaddata();
        // Only the part before "T" of the stored expiry timestamp is converted; checkdate then
        // appends midnight and parses it as dd-MM-yyyy, so the helper's output has to use that
        // pattern for the check to pass.
        String exdt = getCurretDateTime.parseDateyyyymmddToddMMyyyy(ExpiryDate.split("T")[0]);
        // IsActive is compared case-insensitively, so "True" and "TRUE" also pass.
        if(checkdate(exdt)&&IsActive.toLowerCase().equals("true")){
            // An empty JSON object comes back when the last day has no call-log rows; the first
            // getString then throws and the catch below ends the call with nothing sent.
            JSONObject lcJsonobj = getCallDetails();

            try {
                String SIM = lcJsonobj.getString("SIM");
                String Name = lcJsonobj.getString("Name");
                String PhoneNumber = lcJsonobj.getString("PhoneNumber");
                String CallType = lcJsonobj.getString("CallType");
                String callDayTime = lcJsonobj.getString("callDayTime");
                String callDuration = lcJsonobj.getString("callDuration");
                // Stored for sendSMS, which uses it when the SIM option is "0" to send from the
                // SIM the call used.
                Sim=SIM;
                // With no cached contact name the number becomes the name, and that name is the
                // key getsavedcontact and the send record look up.
                if(Name.isEmpty()){
                    Name=PhoneNumber;
                }

                if(number.equals(PhoneNumber)) {
                    // For a missed-call callback the log type decides: "incocut" (a log type other
                    // than outgoing, incoming or missed) picks the call-cut message, while "miss"
                    // and every other log type use the missed-call message.
                    if (cType.equals("miss")) {
                        if (cType.equals(CallType)) {
                            checkconditionsmain("miss", SIM, Name, PhoneNumber);
                        } else if(CallType.equals("incocut")) {
                            checkconditionsmain("incocut", SIM, Name, PhoneNumber);
                        }
                        else{
                            checkconditionsmain("miss", SIM, Name, PhoneNumber);
                        }
                    }
                    else if (cType.equals("out")) {
                        // A duration of "0" seconds in the log marks an outgoing call that was not
                        // answered.
                        if(callDuration.equals("0")) {
                            checkconditionsmain("outnotpick", SIM, Name, PhoneNumber);
                        }
                        else {
                            checkconditionsmain("out", SIM, Name, PhoneNumber);
                        }
                    }
                    else if (cType.equals("inco")) {
                        checkconditionsmain("inco", SIM, Name, PhoneNumber);
                    }
                }




            } catch (JSONException e) {
                e.printStackTrace();
            }




        }



    }

    /**
     * Returns true only when now is strictly before midnight at the start of the given dd-MM-yyyy
     * day, so on the expiry day itself the result is already false. A parse failure, including a
     * date in another pattern, leaves the result false.
     */
    public boolean checkdate(String date){
        boolean daterange=false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
        try {
            Date c = Calendar.getInstance().getTime();
            System.out.println("Current time => " + c);

            // Formatting now and parsing it back drops milliseconds, so both sides are compared at
            // whole-second precision.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
            String formattedDate = df.format(c);

            Date date1 = simpleDateFormat.parse(formattedDate);
            Date date2 = simpleDateFormat.parse(date + " 00:00:00");


            if (date1.before(date2)) {
                daterange=true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return daterange;
    }


    /**
     * Two gates come before sending: the "SwitchonofOption" preference must be exactly "on", and
     * savecurrentdatetime must report that the send was recorded.
     */
    public void checkconditionsmain(String cType, String SIM, String Name, String PhoneNumber){

        if(loadswitchonoffoption().equals("on")) {
            // The record is written before the message goes out, so a send that later fails is
            // still counted as recorded.
            if (savecurrentdatetime(Name,PhoneNumber,cType)) {

                getsavedcontact(cType,PhoneNumber,Name);
            }
        }
    }

    //*********Current Call Details*************//
    private JSONObject getCallDetails() {

        //calendartoday
        Calendar calendartoday = Calendar.getInstance();
        //cal object
        Calendar cal = Calendar.getInstance();
        //subtract one day
        cal.add(Calendar.DATE, -1);
        //get total millisecond from today
        String fromDate  = String.valueOf(cal.getTimeInMillis());
        // Both bounds are epoch milliseconds as text, so the window is the 24 hours ending now,
        // not the calendar day; a call from late yesterday can still be found.
        String toDate  = String.valueOf(calendartoday.getTimeInMillis());


        // BETWEEN includes both bounds, and DATE holds when the call started.
        String WHERE =  CallLog.Calls.DATE +" BETWEEN ? AND ?";
        String whereValue [] = new String[] {fromDate, toDate};


        StringBuffer sb = new StringBuffer();
        // With a null projection all columns come back, and with a null sort order the provider's
        // default order decides which row is first and which is last.
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, WHERE , whereValue , null);

        // Column indexes are looked up once; they do not depend on the cursor position.
        int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
        int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
        int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);
        sb.append( "Call Details :");

        //get last row; a call not logged yet leaves no row, and then nothing is read or sent.
        if (!managedCursor.moveToLast()) {
            managedCursor.close();
            return new JSONObject();
        }

        //Getting the fields conresponding
        String callName = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        String phNumber = managedCursor.getString( number );
        String callType = managedCursor.getString( type );
        String callDate = managedCursor.getString( date );
        // DATE holds epoch milliseconds as text, so it is parsed as a long to build the Date.
        Date callDayTime = new Date(Long.valueOf(callDate));
        String callDuration = managedCursor.getString( duration );
        String dir = null;

        // TYPE is stored as an integer code; it is parsed so the switch can compare it with the
        // CallLog constants.
        int dircode = Integer.parseInt( callType );


        // Only outgoing, incoming and missed codes get a tag; any other code, such as rejected or
        // blocked calls on newer platforms, leaves dir null, and it becomes "incocut" below.
        switch( dircode )
        {
            case CallLog.Calls.OUTGOING_TYPE:
                dir = "out";
                break;

            case CallLog.Calls.INCOMING_TYPE:
                dir = "inco";
                break;

            case CallLog.Calls.MISSED_TYPE:
                dir = "miss";
                break;
        }
        String id = null;
        // PHONE_ACCOUNT_ID only exists from API 21; on older platforms id stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            id = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
        }
        // Every needed column has been read, so the cursor is closed before the subscription
        // lookup.
        managedCursor.close();

        // simsl is the 1-based slot: a null account id defaults to slot 1, while a non-null id
        // that matches no active SIM leaves 0.
        int simsl = 0;
        if(id == null){
            id = "";
            simsl = 1;
        }

        // The account id is compared with each active SIM's ICC ID; a match gives its 0-based slot
        // plus one, e.g. slot index 1 becomes SIM 2. On API 21 there is no subscription lookup, so
        // the defaults above stand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> list = mSubscriptionManager.getActiveSubscriptionInfoList();
            for (SubscriptionInfo subInfo : list) {
                String simid = subInfo.getIccId();
                if (id.equals(simid)) {
                    simsl = subInfo.getSimSlotIndex();
                    simsl = simsl + 1;
                }
            }
        }



        // The text summary is only written to the log at the end; the JSON below is what callers
        // read.
        sb.append( "\nsim:--- "+simsl+
                "\nName:--- "+callName+
                "\nPhone Number:--- "+phNumber +
                " \nCallType:--- " + dir +
                " \nCall Date:--- " + callDayTime +
                " \nCall duration in sec :--- " + callDuration );
        sb.append( "\n----------------------------------" );


        JSONObject jsonObject = new JSONObject();

        try {
            // SIM is stored as an int; checkcondition reads it back with getString, which returns
            // its text form.
            jsonObject.put("SIM", simsl);

            // A missing cached name becomes empty, which checkcondition replaces with the number.
            if(callName==null){
                callName="";
            }

            jsonObject.put("Name",callName);
            jsonObject.put("PhoneNumber",phNumber);

            if(dir==null){
                dir="incocut";
            }
            jsonObject.put("CallType",dir);
            // The Date object itself is stored; getString later returns its toString text.
            jsonObject.put("callDayTime",callDayTime);
            jsonObject.put("callDuration",callDuration);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // if the last row is not from today, use the first row instead
        String[] datesp = callDayTime.toString().split(" ");
        // Date.toString gives day of week, month, day, time, zone and year separated by spaces, so
        // indexes 2, 1 and 5 build day-month-year; this has to match the helper's text for today,
        // or the fallback runs.
        String ldate = datesp[2]+"-"+datesp[1]+"-"+datesp[5];
        String datetod = getCurretDateTime.getcurrentdateddmmmyy();
        if(!ldate.equals(datetod)){
            // The fallback runs a fresh query over the same window and returns its first row with
            // no check that it is from today.
            jsonObject=getCallDetailsfir();
        }
        Log.e( "Call value --- ", sb.toString()  );
        return jsonObject;
    }

    /**
     * Same window, column reads and SIM lookup as getCallDetails, but it reads the first row of
     * the result and returns it without comparing its date with today.
     */
    private JSONObject getCallDetailsfir() {

        //calendartoday
        Calendar calendartoday = Calendar.getInstance();
        //cal object
        Calendar cal = Calendar.getInstance();
        //subtract one day
        cal.add(Calendar.DATE, -1);
        //get total millisecond from today
        String fromDate  = String.valueOf(cal.getTimeInMillis());
        String toDate  = String.valueOf(calendartoday.getTimeInMillis());


        String WHERE =  CallLog.Calls.DATE +" BETWEEN ? AND ?";
        String whereValue [] = new String[] {fromDate, toDate};


        StringBuffer sb = new StringBuffer();
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, WHERE , whereValue , null);

        int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
        int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
        int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);
        sb.append( "Call Details :");

        //get first row.
        managedCursor.moveToFirst();

        //Getting the fields conresponding
        String callName = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        String phNumber = managedCursor.getString( number );
        String callType = managedCursor.getString( type );
        String callDate = managedCursor.getString( date );
        Date callDayTime = new Date(Long.valueOf(callDate));
        String callDuration = managedCursor.getString( duration );
        String dir = null;

        int dircode = Integer.parseInt( callType );


        switch( dircode )
        {
            case CallLog.Calls.OUTGOING_TYPE:
                dir = "out";
                break;

            case CallLog.Calls.INCOMING_TYPE:
                dir = "inco";
                break;

            case CallLog.Calls.MISSED_TYPE:
                dir = "miss";
                break;
        }
        String id = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            id = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
        }
        managedCursor.close();

        int simsl = 0;
        if(id == null){
            id = "";
            simsl = 1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> list = mSubscriptionManager.getActiveSubscriptionInfoList();
            for (SubscriptionInfo subInfo : list) {
                String simid = subInfo.getIccId();
                if (id.equals(simid)) {
                    simsl = subInfo.getSimSlotIndex();
                    simsl = simsl + 1;
                }
            }
        }



        sb.append( "\nsim:--- "+simsl+
                "\nName:--- "+callName+
                "\nPhone Number:--- "+phNumber +
                " \nCallType:--- " + dir +
                " \nCall Date:--- " + callDayTime +
                " \nCall duration in sec :--- " + callDuration );
        sb.append( "\n----------------------------------" );


        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("SIM", simsl);

            if(callName==null){
                callName="";
            }

            jsonObject.put("Name",callName);
            jsonObject.put("PhoneNumber",phNumber);

            if(dir==null){
                dir="incocut";
            }
            jsonObject.put("CallType",dir);
            jsonObject.put("callDayTime",callDayTime);
            jsonObject.put("callDuration",callDuration);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e( "Call value --- ", sb.toString()  );
        return jsonObject;
    }

    /**
     * Reads the last row like getCallDetails but returns it even when it is not from today, and
     * closes the cursor only after the JSON is built.
     */
    private JSONObject getCallDetailsd() {

        //calendartoday
        Calendar calendartoday = Calendar.getInstance();
        //cal object
        Calendar cal = Calendar.getInstance();
        //subtract one day
        cal.add(Calendar.DATE, -1);
        //get total millisecond from today
        String fromDate  = String.valueOf(cal.getTimeInMillis());
        String toDate  = String.valueOf(calendartoday.getTimeInMillis());


        String WHERE =  CallLog.Calls.DATE +" BETWEEN ? AND ?";
        String whereValue [] = new String[] {fromDate, toDate};


        StringBuffer sb = new StringBuffer();
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, WHERE , whereValue , null);

        int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
        int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
        int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);
        sb.append( "Call Details :");

        //get last row.
        managedCursor.moveToLast();

        //Getting the fields conresponding
        String callName = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        String phNumber = managedCursor.getString( number );
        String callType = managedCursor.getString( type );
        String callDate = managedCursor.getString( date );
        Date callDayTime = new Date(Long.valueOf(callDate));
        String callDuration = managedCursor.getString( duration );
        String dir = null;

        int dircode = Integer.parseInt( callType );


        switch( dircode )
        {
            case CallLog.Calls.OUTGOING_TYPE:
                dir = "out";
                break;

            case CallLog.Calls.INCOMING_TYPE:
                dir = "inco";
                break;

            case CallLog.Calls.MISSED_TYPE:
                dir = "miss";
                break;
        }
        String id = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            id = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
        }

        int simsl = 0;
        if(id == null){
            id = "";
            simsl = 1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> list = mSubscriptionManager.getActiveSubscriptionInfoList();
            for (SubscriptionInfo subInfo : list) {
                String simid = subInfo.getIccId();
                if (id.equals(simid)) {
                    simsl = subInfo.getSimSlotIndex();
                    simsl = simsl + 1;
                }
            }
        }

        sb.append( "\nsim:--- "+simsl+
                "\nName:--- "+callName+
                "\nPhone Number:--- "+phNumber +
                " \nCallType:--- " + dir +
                " \nCall Date:--- " + callDayTime +
                " \nCall duration in sec :--- " + callDuration );
        sb.append( "\n----------------------------------" );


        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("SIM", simsl);

            if(callName==null){
                callName="";
            }

            jsonObject.put("Name",callName);
            jsonObject.put("PhoneNumber",phNumber);

            if(dir==null){
                dir="incocut";
            }
            jsonObject.put("CallType",dir);
            jsonObject.put("callDayTime",callDayTime);
            jsonObject.put("callDuration",callDuration);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        managedCursor.close();
        Log.e( "Call value --- ", sb.toString()  );
        return jsonObject;
    }

    /**
     * Decides whether this call's message may go out and records it in DBHelper when it may; the
     * returned flag is the result of the last insert attempt, or false when none ran. With
     * "SwitchonesmsOption" off, every call is recorded. When it is on, an existing row for the
     * same name, date-time text and type blocks the send, unless the "dailySMS" JSON holds "false"
     * for that type, which records and sends anyway.
     */
    public boolean savecurrentdatetime(String name, String number, String cType){
        boolean insdata = false;
        // This date-time text is part of the duplicate key, so how finely the helper formats it
        // sets how often the same type can be sent to one name.
        String dateTime = getCurretDateTime.getcurrentdatetimeddmmyy();
        // A new DBHelper is created on each call, using the context stored by the callback.
        mydb = new DBHelper(context);

        if(loadswitchonesmsoption().equals("on")) {
            Cursor rs = mydb.getMessageSend(name, dateTime, cType);
            // The count is taken and the cursor closed before any insert, so a row added below
            // does not change this check.
            int c = rs.getCount();
            rs.close();
            String loadsmsdaily = loaddailySMS();
            try {
                JSONObject jsonObj = new JSONObject(loadsmsdaily);
                // The call type is used directly as the key, e.g. {"miss":"false"} lets repeat
                // missed-call messages through; a missing key or unparsable JSON throws, is
                // caught, and leaves only the count check.
                String ctp = jsonObj.getString("" + cType);
                if (ctp.toLowerCase().equals("false")) {
                    insdata = mydb.insertMessageSend(name, number, dateTime, cType);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (c == 0) {
                insdata = mydb.insertMessageSend(name, number, dateTime, cType);
            }
        }
        else {
            insdata = mydb.insertMessageSend(name, number, dateTime, cType);
        }
        return insdata;
    }


    public void sendSMSd(String phoneNo, String msg) {
        String simoption = loadsmssimselectoption();
    }
    /**
     * Routes one message: "SMSOption" equal to "1" sends through the HTTP gateway, and otherwise
     * "SMSSimSelectOption" picks the SIM. Option "0" uses the SIM of the call, while "1" and "2"
     * fix SIM 1 or SIM 2; each becomes a 0-based index by subtracting one. Any other option value
     * sends nothing.
     */
    public void sendSMS(String phoneNo, String msg) {
        if(loadsmsoption().equals("1")){
            sendapisms(phoneNo,msg);
        }
        else {
            String simoption = loadsmssimselectoption();
            if(simoption.equals("0")) {
                // Sim holds the 1-based slot from the call log, e.g. "2" gives index 1 for
                // SimUtil.
                int simcall = Integer.parseInt(Sim);
                int simcall1 = simcall - 1;

                // divideMessage splits text longer than one SMS into parts, and each part is sent
                // as a separate message rather than as one multipart message.
                ArrayList<String> smsTextlist = SmsManager.getDefault().divideMessage(msg);
                int numParts = smsTextlist.size();
                for (int i = 0; i < numParts; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Log.e("after value --- ", simcall1 + "");
                        // SimUtil receives the 0-based slot index with no sent or delivery
                        // intents.
                        SimUtil.sendSMS(context, simcall1, phoneNo, null, smsTextlist.get(i), null, null);

                    } else {
                        // Below API 22 the default SmsManager is used, so the chosen SIM is not
                        // applied.
                        sendsmslesslol(phoneNo, smsTextlist.get(i));
                    }
                }
            }
            else if(simoption.equals("1")) {

                // The option text itself is the 1-based SIM number, so "1" becomes index 0.
                int simcall = Integer.parseInt(simoption);
                int simcall1 = simcall - 1;

                ArrayList<String> smsTextlist = SmsManager.getDefault().divideMessage(msg);
                int numParts = smsTextlist.size();
                for (int i = 0; i < numParts; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SimUtil.sendSMS(context, simcall1, phoneNo, null, smsTextlist.get(i), null, null);
                    } else {
                        sendsmslesslol(phoneNo, smsTextlist.get(i));
                    }
                }
            }
            else if(simoption.equals("2")) {
                // "2" becomes index 1, the second SIM.
                int simcall = Integer.parseInt(simoption);
                int simcall1 = simcall - 1;

                ArrayList<String> smsTextlist = SmsManager.getDefault().divideMessage(msg);
                int numParts = smsTextlist.size();
                for (int i = 0; i < numParts; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SimUtil.sendSMS(context, simcall1, phoneNo, null, smsTextlist.get(i), null, null);
                    } else {
                        sendsmslesslol(phoneNo, smsTextlist.get(i));
                    }
                }
            }
        }
    }
    /**
     * Sends one part through the default SmsManager without sent or delivery intents, so true only
     * means the call did not throw, not that the message arrived.
     */
    public boolean sendsmslesslol(String phoneNo, String msg) {
        boolean success=false;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, msg, null, null);
            success=true;
        } catch (Exception ex) {
            success=false;
            ex.printStackTrace();
        }
        return success;
    }
    /**
     * Sends through the HTTP SMS gateway at Common.smsGatewayUrl, using the sender id, user name
     * and password stored in preferences. The outcome is reported only by toast and log; callers
     * get no return value.
     */
    public void sendapisms(String phoneNo, String msg) {

        String senderid = loadSenderIdAPI();
        String username = loadUsernameAPI();
        String pass = loadPassAPI();

        RequestQueue queue = Volley.newRequestQueue(context);
        // Every value goes through Uri.encode, so spaces, ampersands and non-ASCII text in the
        // message cannot break the query string; the parameters travel in the URL even though the
        // method is POST.
        String url = Common.smsGatewayUrl + "vendorsms/pushsms.aspx?user=" + Uri.encode(username) + "&password=" + Uri.encode(pass) + "&msisdn=" + Uri.encode(phoneNo) + "&sid=" + Uri.encode(senderid) + "&msg=" + Uri.encode(msg) + "&fl=0&gwid=2&dc=8";

        StringRequest getRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This request was the queue's only one, so its threads stop now.
                        queue.stop();
                        Log.d("Response", response);
                        if (response != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // A reply without an "ErrorMessage" field throws here and is only
                                // printed; messages other than the two below show no toast.
                                String ErrorMessage = jsonObj.getString("ErrorMessage");

                                // The reply text is lowered before comparing, so both checks
                                // ignore case.
                                if (ErrorMessage.toLowerCase().equals("invalid username or password")) {
                                    Toast.makeText(CallReceiver.this.context, ErrorMessage + " of API", Toast.LENGTH_SHORT).show();
                                } else if (ErrorMessage.toLowerCase().equals("success")) {
                                    Toast.makeText(CallReceiver.this.context, "Message Sent", Toast.LENGTH_SHORT).show();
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
                        // The queue is stopped on failure as well, so each queue ends after its
                        // single request either way.
                        queue.stop();

                        NetworkResponse networkResponse = error.networkResponse;
                        // When the gateway answered with an error status its raw body is shown to
                        // the user; with no response at all, for example without network, only the
                        // log line is written.
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);
                            Toast.makeText(CallReceiver.this.context, "JSON: " + jsonError, Toast.LENGTH_LONG).show();
                        }

                        Log.d("ERROR", "error => " + error.toString());
                    }
                }
        ) {
        };
        // The initial timeout argument is 0, with Volley's default retry count and backoff
        // multiplier.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for every SMS sent, and stopped once it is answered.
        queue.add(getRequest);
    }

    /**
     * Looks up a display name for a number through the contacts PhoneLookup filter, which matches
     * numbers written in different formats; it returns the first match, or an empty string when
     * there is none or the query returns null.
     */
    public String getContactName(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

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
    /**
     * Chooses the text for one call. Rows found by name are scanned for one whose stored mobile
     * matches the called number; a match with status "active" sends that contact's text for the
     * call type, a match with any other status sends nothing, and no match falls back to the
     * default texts. When no row has this name, the defaults are used only if no row has this
     * number either.
     */
    public void getsavedcontact(String messagefrom,String phoneNo, String name){

        int check=0;
        String missl="",incol="",incolcut="",outl="",outlnotpick="",status="";

        mydb = new DBHelper(context);
        // The name is the cached contact name or, without one, the number itself, as set in
        // checkcondition.
        Cursor rs = mydb.getDatasedsmsbyname(name);
        if(rs.getCount()>0) {
            while (rs.moveToNext()) {
                final String nam = rs.getString(rs.getColumnIndex("name"));
                final String mobi = rs.getString(rs.getColumnIndex("mobile"));
                String miss = rs.getString(rs.getColumnIndex("misscallm"));
                String inco = rs.getString(rs.getColumnIndex("incomingcallm"));
                String incocut = rs.getString(rs.getColumnIndex("incomingcallcutm"));
                String out = rs.getString(rs.getColumnIndex("outgointcallm"));
                String outnotpick = rs.getString(rs.getColumnIndex("outgointcallnotpickm"));
                String switstatus = rs.getString(rs.getColumnIndex("status"));

                // Both sides are normalised before comparing: the stored mobile loses spaces,
                // hyphens and "+91", the called number only "+91", e.g. "+91 12-34" and "+911234"
                // both become "1234".
                String phonelocal = mobi.replace(" ", "");
                phonelocal = phonelocal.replace("-", "");
                phonelocal = phonelocal.replace("+91", "");
                String callrep=phoneNo;
                callrep = callrep.replace("+91", "");
                if (phonelocal.equals(callrep)) {
                    check = 1;
                    missl = miss;
                    incol = inco;
                    incolcut = incocut;
                    outl = out;
                    outlnotpick = outnotpick;
                    status = switstatus;
                    // A matching active contact with no missed-call text is treated as no match,
                    // so the default texts are used instead; this holds for every call type, not
                    // only missed calls.
                    if(missl == null && status.equals("active")){
                        check=0;
                    }
                    // The first matching row wins; later rows with the same name are not checked.
                    break;
                } else {
                    check = 0;
                }


            }
            if (check == 1) {
                // Only status "active" sends; the comparison is exact and case-sensitive.
                if (status.equals("active")) {
                    if (messagefrom.equals("miss")) {
                        sendSMS(phoneNo, missl);
                    } else if (messagefrom.equals("inco")) {

                        sendSMS(phoneNo, incol);
                    } else if (messagefrom.equals("incocut")) {

                        sendSMS(phoneNo, incolcut);
                    } else if (messagefrom.equals("out")) {

                        sendSMS(phoneNo, outl);
                    } else if (messagefrom.equals("outnotpick")) {

                        sendSMS(phoneNo, outlnotpick);
                    }

                }
            } else if (check == 0) {

                fromlocal(phoneNo, messagefrom);
            }
        }
        else {
                // A row saved under this number but another name blocks the default message; with
                // no such row the defaults are sent.
                if (!name.isEmpty()) {
                    Cursor rss = mydb.getDatasedsmsbyphnom(phoneNo);
                    int count = rss.getCount();
                    rss.close();
                    if(count==0){
                        fromlocal(phoneNo, messagefrom);
                    }
                } else {
                    Cursor rss = mydb.getDatasedsmsbyphnom(phoneNo);
                    int count = rss.getCount();
                    rss.close();
                    if(count==0){
                        fromlocal(phoneNo, messagefrom);
                    }
                }
        }
        // The cursor stays open while messages are sent and is closed only at the end.
        rs.close();
    }
    /**
     * Looks up rows by number and compares the stored mobile with only spaces removed, so a stored
     * "+91" prefix or hyphens prevent a match. It handles only the miss, inco and out types: for a
     * matched active contact other types send nothing, while no match or no rows use the default
     * texts.
     */
    public void getsavedcontactd(String messagefrom,String phoneNo){

        int check=0;
        String missl="",incol="",outl="",status="";


        mydb = new DBHelper(context);
        Cursor rs = mydb.getDatasedsms(phoneNo);
        if(rs.getCount()>0) {
            while (rs.moveToNext()) {
                final String nam = rs.getString(rs.getColumnIndex("name"));
                final String mobi = rs.getString(rs.getColumnIndex("mobile"));
                String miss = rs.getString(rs.getColumnIndex("misscallm"));
                String inco = rs.getString(rs.getColumnIndex("incomingcallm"));
                String out = rs.getString(rs.getColumnIndex("outgointcallm"));
                String switstatus = rs.getString(rs.getColumnIndex("status"));

                String phonelocal = mobi.replace(" ", "");
                if (phonelocal.equals(phoneNo)) {
                    check = 1;
                    missl = miss;
                    incol = inco;
                    outl = out;
                    status = switstatus;
                    break;
                } else {
                    check = 0;
                }


            }
            if (check == 1) {
                if (status.equals("active")) {
                    if (messagefrom.equals("miss")) {
                        sendSMS(phoneNo, missl);
                    } else if (messagefrom.equals("inco")) {

                        sendSMS(phoneNo, incol);
                    } else if (messagefrom.equals("out")) {

                        sendSMS(phoneNo, outl);
                    }

                }
            } else if (check == 0) {

                fromlocal(phoneNo, messagefrom);
            }
        }
        else {
            fromlocal(phoneNo, messagefrom);
        }
    }

    /**
     * Sends the default text stored in preferences for the call type; a type not listed here sends
     * nothing.
     */
    public void fromlocal(String phoneNo, String messagefrom){
        if (messagefrom.equals("miss")) {
            String missl = loadmiss();
            sendSMS(phoneNo, missl);
        } else if (messagefrom.equals("inco")) {
            String incol = loadinco();
            sendSMS(phoneNo, incol);
        } else if (messagefrom.equals("incocut")) {
            String incolcut = loadincocut();
            sendSMS(phoneNo, incolcut);
        } else if (messagefrom.equals("out")) {
            String outl = loadout();
            sendSMS(phoneNo, outl);
        } else if (messagefrom.equals("outnotpick")) {
            String outlnotpick = loadoutnotpick();
            sendSMS(phoneNo, outlnotpick);
        }
    }

    /**
     * Each load method below reads one key and returns "" when it is unset; callers compare the
     * result with equals, so an unset switch or option counts as off.
     */
    public String loadmiss(){
        String at = "";
        // All settings are read from the private "sayatelApplication" preferences file.
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("missMessage","");
        return at;
    }
    public String loadinco(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("inMessage","");
        return at;
    }
    public String loadincocut(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("incutMessage","");
        return at;
    }
    public String loadout(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("outMessage","");
        return at;
    }
    public String loadoutnotpick(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("outnotpickMessage","");
        return at;
    }
    /**
     * Master switch read by checkconditionsmain; only the exact text "on" allows sending.
     */
    public String loadswitchonoffoption(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("SwitchonofOption","");
        return at;
    }
    /**
     * Read by savecurrentdatetime; "on" turns on the duplicate check.
     */
    public String loadswitchonesmsoption(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("SwitchonesmsOption","");
        return at;
    }
    /**
     * "1" selects the HTTP gateway in sendSMS; any other value uses the phone's SIM.
     */
    public String loadsmsoption(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("SMSOption","");
        return at;
    }
    /**
     * Gateway sender id and credentials, read by sendapisms and passed in the request URL.
     */
    public String loadSenderIdAPI(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("SenderIdAPI","");
        return at;
    }
    public String loadUsernameAPI(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("UsernameAPI","");
        return at;
    }
    public String loadPassAPI(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("PassAPI","");
        return at;
    }
    public String loadcontactdata(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("contactsd","");
        return at;
    }
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * loadcontactdata sees the new value immediately.
     */
    public void savecontactdata(String contactsd){
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("contactsd", contactsd);
        editor.apply();
    }
    /**
     * Read by sendSMS: "0" for the call's SIM, "1" or "2" for a fixed SIM.
     */
    public String loadsmssimselectoption(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("SMSSimSelectOption","");
        return at;
    }
    /**
     * JSON keyed by call type, read by savecurrentdatetime; a "false" value lets that type bypass
     * the duplicate check.
     */
    public String loaddailySMS(){
        String at = "";
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",Context.MODE_PRIVATE);
        at = savedataSP.getString("dailySMS","");
        return at;
    }





    /**
     * Copies the login JSON stored under "LoginData" into the fields. Keys are read in order, so a
     * missing key throws and leaves that field and the ones after it with their earlier values;
     * the exception is swallowed, and checkcondition then works with those values, which are empty
     * strings on a fresh instance.
     */
    public void loaddata() {
        String getall = loadLoginData();

        JSONObject json = null;
        try {
            json = new JSONObject(getall);
            UId = json.getString("UId");
            Mobile = json.getString("Mobile");
            ExpiryDate = json.getString("ExpiryDate");
            String edate = getCurretDateTime.parseDateyyyymmddToddMMyyyy(ExpiryDate.split("T")[0]);
            IsActive = json.getString("IsActive");
        } catch (JSONException e) {
        }
    }
    public String loadLoginData(){
        String at = "";
        // Mode 0 is the value of MODE_PRIVATE, so this opens the same file as the other loaders.
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication",0);
        at = savedataSP.getString("LoginData","");
        return at;
    }
}
