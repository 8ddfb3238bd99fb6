/*
 * Keeps a fake address book and call log for tests, served to the app through the platform's
 * content-provider calls from one in-memory SQLite database. install() must run first: it creates
 * the database and its three tables and registers this provider under both the contacts and the
 * call-log authorities, so both read the same static database. addContact() and addCall() then put
 * rows straight into that database, and query() maps each platform URI onto its table. Calling
 * install() again replaces the database, so rows from an earlier test no longer show.
 */
package com.bellatix.sayatel;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Test helper: the phone's address book and call log as content providers, kept in an in-memory
 * database with the platform's column names.
 */
public class FakePhone extends ContentProvider {
    private static SQLiteDatabase db;

    static void install() {
        // A null path gives a database that lives only in memory; until install() runs, db is null
        // and every other method here fails on it.
        db = SQLiteDatabase.create(null);
        // The column names match the platform's constants, such as Phone.NUMBER being "data1", so
        // app code that reads columns by those constants finds them here.
        db.execSQL("create table contacts (_id integer primary key, display_name text, has_phone_number integer)");
        db.execSQL("create table phones (_id integer primary key, contact_id integer, display_name text, data1 text)");
        db.execSQL("create table calls (_id integer primary key, number text, type integer, date integer, duration text, name text, subscription_id text)");
        // Both registrations share the static db, so the contacts and call-log URIs see the same
        // data.
        Robolectric.setupContentProvider(FakePhone.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakePhone.class, CallLog.AUTHORITY);
    }

    static void addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("has_phone_number", 1);
        // The new row id links the phone row below to its contact; the first contact gets 1, the
        // next 2, and so on.
        long id = db.insert("contacts", null, contact);
        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("display_name", name);
        phone.put("data1", number);
        db.insert("phones", null, phone);
    }

    /** A call logged now; account is the ICCID of the SIM that took it, or null. */
    static void addCall(String number, String name, int type, int duration, String account) {
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("name", name);
        call.put("type", type);
        // The date is the wall clock at insert time, so calls added one after another get dates in
        // that order.
        call.put("date", System.currentTimeMillis());
        // The duration is kept as text in a text column.
        call.put("duration", String.valueOf(duration));
        // A null account is stored as SQL NULL.
        call.put("subscription_id", account);
        db.insert("calls", null, call);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // As on a phone, the address book refuses an app that lacks the contacts permission.
        if (ContactsContract.AUTHORITY.equals(uri.getAuthority())
                && getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The call log gets no permission check here; only contacts URIs are refused.
            throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
        }
        String table;
        // The URIs must match exactly; a URI with an id or a query appended gets null.
        if (uri.equals(CallLog.Calls.CONTENT_URI)) {
            table = "calls";
        } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            table = "phones";
        } else if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            table = "contacts";
        } else {
            return null;
        }
        // Selection and sort order go straight to SQLite, with selectionArgs bound as parameters.
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only: insert, delete and update change nothing and report no
        // result.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
