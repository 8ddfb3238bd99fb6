/*
 * Keeps the app's SQLite data in three tables: contactsMessage holds, per contact, a message text
 * for each call event plus a status; messageSend logs each sent message with its time and call
 * type; singelmessageSend is created along with them. Rows in contactsMessage are found, changed
 * and removed by the name and mobile pair, never by id. Each method opens the database itself, and
 * every query method hands back a live Cursor that the caller must close. The insert, update and
 * delete methods return true in every case, whatever SQLite reports.
 */
package com.bellatix.sayatel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "sayatelApplication.db";
    /**
     * Column names of contactsMessage; they must match the create statement in onCreate, which
     * spells the names out again rather than using these constants.
     */
    public static final String CONTACTS_COLUMN_MOBILE = "mobile";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String MISSEDCALLMESSAGE = "misscallm";
    public static final String INCALLMESSAGE = "incomingcallm";
    public static final String INCALLCUTMESSAGE = "incomingcallcutm";
    public static final String OUTCALLMESSAGE = "outgointcallm";
    public static final String OUTCALLNOTPICKMESSAGE = "outgointcallnotpickm";

    /**
     * Status column; MainActivity treats the stored value "block" as blocked and any other stored
     * value as configured.
     */
    public static final String CONTACTSTATUS = "status";
    public static final String CONTACTS_COLUMN_ID = "id";
    public DBHelper(Context context){
        // Schema version 1; raising it makes SQLite call onUpgrade, which wipes every table.
        super(context, DATABASE_NAME , null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is text, so dateTime in messageSend is compared as text, not as a
        // time.
        db.execSQL("create table contactsMessage (id integer primary key, name text,mobile text,misscallm text, incomingcallm text, incomingcallcutm text,outgointcallm text,outgointcallnotpickm text,status text)");
        db.execSQL("create table messageSend (id integer primary key, name text,mobile text,dateTime text,callType text)");
        db.execSQL("create table singelmessageSend (id integer primary key, name text,mobile text,miss text,inco text,incocut text,out text,outnotpick text)");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading discards all stored rows. onCreate creates all three tables, so it runs once,
        // after every table is dropped.
        db.execSQL("DROP TABLE IF EXISTS contactsMessage");
        db.execSQL("DROP TABLE IF EXISTS messageSend");
        db.execSQL("DROP TABLE IF EXISTS singelmessageSend");
        onCreate(db);

    }

    /**
     * Adds a new row even when one already exists for the same name and mobile; later updates and
     * deletes then hit every such row, while MainActivity's status lookup sees only the first row
     * with that name.
     */
    public boolean insertContact  (String name, String mobile, String misscallm,String incomingcallm,String incomingcallcutm,String outgointcallm,String outgointcallnotpickm,String status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("mobile", mobile);
        contentValues.put("misscallm",misscallm);
        contentValues.put("incomingcallm", incomingcallm);
        contentValues.put("incomingcallcutm", incomingcallcutm);
        contentValues.put("outgointcallm", outgointcallm);
        contentValues.put("outgointcallnotpickm", outgointcallnotpickm);
        contentValues.put("status", status);
        db.insert("contactsMessage", null, contentValues);
        return true;
    }
    /**
     * Rewrites the five message texts and the status of every row whose name and mobile both match
     * exactly; name and mobile are used only for matching. If no row matches, nothing is written
     * and the method still returns true.
     */
    public boolean updateContact  (String name, String mobile, String misscallm,String incomingcallm,String incomingcallcutm,String outgointcallm,String outgointcallnotpickm,String status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("misscallm", misscallm);
        contentValues.put("incomingcallm", incomingcallm);
        contentValues.put("incomingcallcutm", incomingcallcutm);
        contentValues.put("outgointcallm", outgointcallm);
        contentValues.put("outgointcallnotpickm", outgointcallnotpickm);
        contentValues.put("status", status);
        db.update("contactsMessage", contentValues,"name = ? AND mobile=?",new String[] { name, mobile } );
        return true;
    }
    /**
     * Adds a row with only name, mobile and status, so the five message columns stay null.
     */
    public boolean insertContactblock  (String name, String mobile, String status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("mobile", mobile);
        contentValues.put("status", status);
        db.insert("contactsMessage", null, contentValues);
        return true;
    }
    /**
     * Changes only the status, leaving any stored message texts as they were.
     */
    public boolean updateContactblock  (String name, String mobile, String status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        db.update("contactsMessage", contentValues,"name = ? AND mobile=?",new String[] { name, mobile } );
        return true;
    }
    /**
     * Removes every matching row outright, message texts included, not just its block status.
     */
    public boolean deleteContactblock (String name, String mobile)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contactsMessage","name = ? AND mobile=?",new String[] { name, mobile });
        return true;
    }
    /**
     * String.valueOf turns a null argument into the text "null", so a null name or mobile matches
     * only rows storing that text instead of making the query throw.
     */
    public Cursor getData(String name,String mobile){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from contactsMessage WHERE name=? AND mobile=?  ", new String[] { String.valueOf(name), String.valueOf(mobile) } );
        return res;
    }
    /**
     * Returns every contactsMessage row, the same result as getDataAll, whatever mobile is passed.
     */
    public Cursor getDatasedsms(String mobile){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from contactsMessage  ", null );
        return res;
    }
    public Cursor getDatasedsmsbyname(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from contactsMessage   WHERE name=?", new String[] { String.valueOf(name) } );
        return res;
    }
    public Cursor getDatasedsmsbyphnom(String mobile){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from contactsMessage   WHERE mobile=?", new String[] { String.valueOf(mobile) } );
        return res;
    }
    public Cursor getDataAll(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from contactsMessage ", null );
        return res;
    }
    /**
     * Appends one log row; dateTime is stored as given, so it must start with the day followed by
     * a space and a time for getMessageSend to find it.
     */
    public boolean insertMessageSend  (String name, String mobile, String dateTime,String callType)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("mobile", mobile);
        contentValues.put("dateTime",dateTime);
        contentValues.put("callType", callType);
        db.insert("messageSend", null, contentValues);
        return true;
    }
    /**
     * Matches rows for one name and call type whose time falls on the same day as dateTime. The
     * text before the first space is taken as the day and given times 00:00:00 and 23:59:59;
     * BETWEEN compares text, so a stored value of that day with time 14:05:00 sorts inside the
     * range. A dateTime with no space is used whole as the day; a null one throws.
     */
    public Cursor getMessageSend(String name,String dateTime,String callType){
        String date=dateTime.split(" ")[0];
        String datefrom=date+" 00:00:00";
        String dateto=date+" 23:59:59";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from messageSend  WHERE name=?  AND callType=?  AND dateTime BETWEEN ? AND ? ", new String[] { String.valueOf(name), String.valueOf(callType), datefrom, dateto } );
        return res;
    }
}
