/*
 * Shows the phone's contacts in a one-column list, narrowed by the "title" extra ("all contacts",
 * "important" or "block list") and by a search box. Contacts read from the contacts provider are
 * cached as a JSON array under "contactsd" in the "sayatelApplication" preferences. loadcontactadd
 * rebuilds the list from that cache and tags each entry using DBHelper rows matched by name. The
 * steps must run in order: loaddashdatabefore makes a fresh list, a loader adds to it, and
 * loaddashdataafter sorts it and attaches a new adapter. filter works on whatever list and adapter
 * those steps left behind.
 */
package com.bellatix.sayatel;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListActivity extends AppCompatActivity  {
    /**
     * Always this activity; the dialogs, preferences and adapters use it as their context.
     */
    Context context;

    EditText etsearch;

    RecyclerView recyclerView;
    ArrayList<ContactListModel> contactListModelArrayList;
    ContactListAdapter contactListAdapter;
    ProgressDialog progressDialog;
    private DBHelper mydb;

    /**
     * namecontact and numbercontact are parallel lists: the same index holds one contact's name
     * and number.
     */
    ArrayList<String> namecontact = new ArrayList<>();
    ArrayList<String> numbercontact = new ArrayList<>();
    /**
     * These four lists are parallel, with one entry per DBHelper row: name, mobile, status and
     * misscallm.
     */
    ArrayList<String> namecontactloc = new ArrayList<>();
    ArrayList<String> numbercontactloc = new ArrayList<>();
    ArrayList<String> statuscontactloc = new ArrayList<>();
    ArrayList<String> statusmisscallloc = new ArrayList<>();

    Button btngomain;

    /**
     * Static so ContactListAdapter's rows can read it. When no extras arrive, the value set by an
     * earlier instance stays.
     */
    public static String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("List");

        Bundle ex = getIntent().getExtras();
        progressDialog = new ProgressDialog(context);

        btngomain = findViewById(R.id.btngomain);

        // Only the title "all contacts", in any case, shows the refresh button.
        if (ex != null) {
            title = ex.getString("title");
            if (title.toLowerCase().equals("all contacts")) {
                btngomain.setVisibility(View.VISIBLE);
            } else {
                btngomain.setVisibility(View.GONE);
            }
            getSupportActionBar().setTitle(title);
        }

        etsearch = findViewById(R.id.etsearch);

        btngomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.alertDialogLoading(context, "Loading.....");
                // The refresh runs 2 s later on the main thread so the loading dialog can appear
                // first. loaddashdatabefore runs before the others so the reload fills a new empty
                // list instead of adding duplicates. loadcontactadd then reads the cache that
                // loadListContact has just saved.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loaddashdatabefore();
                        loadListContact();
                        loadcontactadd();
                        // Clears the search text so the refreshed list is shown unfiltered.
                        etsearch.setText("");
                    }
                }, 2000);
            }
        });

        mydb = new DBHelper(context);
        getpermission.askpermission(context);

        recyclerView = findViewById(R.id.recyclerView);
        progressDialog.setMessage("loading....");

        // Creates the list before the cache check, so filter always has a list to scan.
        loaddashdatabefore();

        // With no cached snapshot, the refresh runs as if its button were pressed: its loading
        // dialog covers the screen, and the search filters the empty adapter meanwhile.
        if (loadcontactdata().isEmpty()) {
            btngomain.performClick();
            // The refresh is still 2 s away, so an adapter over the empty list is attached now;
            // filter needs an adapter before the first keystroke.
            loaddashdataafter();
        } else {
            // With a cache present, the list is built from it alone and the contacts provider is
            // not read.
            loadcontactadd();
        }

        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit rebuilds the filtered list from the full list.
                filter(editable.toString());
            }
        });
    }

    /**
     * Keeps items whose name or number contains the text, ignoring case; empty text keeps every
     * item. For example, "98" keeps any number containing 98. The full list is left untouched, so
     * both narrowing and widening the search work, and the adapter receives a new list.
     */
    public void  filter(String text) {

        ArrayList<ContactListModel> filteredList = new ArrayList<>();

        // running a for loop to compare elements.
        for (ContactListModel item : contactListModelArrayList) {
            // checking if the entered string matched with any item of our recycler view.
            if (item.getName().toLowerCase().contains(text.toLowerCase()) || item.getMobNumber().toLowerCase().contains(text.toLowerCase())) {
                // if the item is matched we are adding it to our filtered list.
                filteredList.add(item);
            }
        }

        // calling a method of the adapter class and passing the filtered list.
        contactListAdapter.filterList(filteredList);
    }

    /**
     * Starts a new empty list each time. The adapter keeps its old list until loaddashdataafter
     * attaches a new one.
     */
    public void loaddashdatabefore(){
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 1);

        recyclerView.setLayoutManager(mGridLayoutManager);
        contactListModelArrayList = new ArrayList<>();
    }

    /**
     * Sorts the current list and attaches a new adapter with value "". Any filter applied earlier
     * is dropped, because the new adapter shows the full list.
     */
    public void  loaddashdataafter(){
        Collections.sort(contactListModelArrayList, ContactListModel.Comparator);
        contactListAdapter = new ContactListAdapter(context, contactListModelArrayList, "");
        recyclerView.setAdapter(contactListAdapter);
        contactListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the contacts provider and overwrites the cache. It does not change the displayed list;
     * the refresh button calls loadcontactadd after it for that.
     */
    public void loadListContact(){

        // Both lists are cleared together, on the rule that they always have the same length.
        if(namecontact.size() > 0){
            namecontact.clear();
            numbercontact.clear();
        }
        try {
            // Throws SecurityException until the contacts permission is granted; nothing is
            // saved then.
            getContacts(context);

            // Builds entries in the form [{"Name":…,"Mobile":…}, …], the shape that loadcontactadd
            // parses back.
            JSONArray jsonarr = new JSONArray();
            for (int jk = 0; jk < namecontact.size(); jk ++) {
                JSONObject jsonObjectn = new JSONObject();
                jsonObjectn.put("Name", namecontact.get(jk));
                jsonObjectn.put("Mobile", numbercontact.get(jk));
                jsonarr.put(jsonObjectn);
            }

            String contact = jsonarr.toString();
            savecontactdata(contact);

            Log.i("jspm", "" + jsonarr);
            Log.i("afteradd", "Name: " +  namecontact.size());
            Log.i("afteradd", "Phone Number: " + numbercontact.size());

            // The loading dialog is closed on both success and failure so the screen is never left
            // blocked.
            Common.alertDialogLoadingcancel(context);
            Toast.makeText(context, "contact list refresh successfully", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                }
            }, 1000);

        } catch (Exception e) {
            // On failure the previous cache value stays in place.
            Log.d("autocomplete", "error");
            Common.alertDialogLoadingcancel(context);
        }
    }

    /**
     * Reads the provider and the DBHelper rows, adds each contact to the displayed list, saves the
     * cache and attaches the adapter. Unlike loadcontactadd, it does not filter by title.
     */
    public void loadListContactd(){

        if(namecontact.size() > 0){
            namecontact.clear();
            numbercontact.clear();
        }

        if(namecontactloc.size() > 0){
            namecontactloc.clear();
            numbercontactloc.clear();
        }

        Cursor rs = mydb.getDataAll();

        while (rs.moveToNext()){

            String nam = rs.getString(rs.getColumnIndex("name"));
            String mobi = rs.getString(rs.getColumnIndex("mobile"));

            namecontactloc.add(nam);
            numbercontactloc.add(mobi);
        }

        // This call sits outside the try, so a SecurityException from the provider reaches the
        // caller.
        getContacts(context);
        try {

            String contdata = loadcontactdata();

            JSONArray jsonarr = new JSONArray();
            for (int jk = 0; jk < namecontact.size(); jk ++) {
                JSONObject jsonObjectn = new JSONObject();
                jsonObjectn.put("Name", namecontact.get(jk));
                jsonObjectn.put("Mobile", numbercontact.get(jk));
                jsonarr.put(jsonObjectn);

                // The tag is 1 whenever the name exists in DBHelper, with no block or missed-call
                // check, unlike loadcontactadd.
                int count = 0;
                if(namecontactloc.contains(namecontact.get(jk))) {
                    count = 1;
                }
                // The id is the contact's position in namecontact, given as text.
                contactListModelArrayList.add(new ContactListModel(namecontact.get(jk), numbercontact.get(jk), ""+ jk, ""+count));
            }

            String contact = jsonarr.toString();
            savecontactdata(contact);

            Log.i("jspm", "" + jsonarr);
            Log.i("afteradd", "Name: " +  namecontact.size());
            Log.i("afteradd", "Phone Number: " + numbercontact.size());
            loaddashdataafter();

            Common.alertDialogLoadingcancel(context);

        } catch (Exception e) {
            Log.d("autocomplete", "error");
        }
    }

    /**
     * Rebuilds the displayed list from the cached JSON and tags each entry from DBHelper.
     */
    public void loadcontactadd() {
        String contdata = loadcontactdata();
        // The cache holds a bare array, so it is wrapped in an object to be read with
        // getJSONArray. An empty cache gives "{ "Data" :}", which fails to parse, so the catch
        // runs and the list stays empty.
        contdata = "{ \"Data\" :" + contdata + "}";
        try {
            JSONObject jsonObj = new JSONObject(contdata);
            JSONArray Data = jsonObj.getJSONArray("Data");


            if (namecontact.size() > 0) {
                namecontact.clear();
                numbercontact.clear();
            }

            if (namecontactloc.size() > 0) {
                namecontactloc.clear();
                numbercontactloc.clear();
                statuscontactloc.clear();
                statusmisscallloc.clear();
            }

            Cursor rs = mydb.getDataAll();

            while (rs.moveToNext()) {

                String nam = rs.getString(rs.getColumnIndex("name"));
                String mobi = rs.getString(rs.getColumnIndex("mobile"));
                String status = rs.getString(rs.getColumnIndex("status"));
                String misscallstr = rs.getString(rs.getColumnIndex("misscallm"));

                namecontactloc.add(nam);
                numbercontactloc.add(mobi);
                statuscontactloc.add(status);
                statusmisscallloc.add(misscallstr);
            }
            rs.close();

            // d, the entry's position in the cache, becomes the item id.
            for (int d = 0; d < Data.length(); d++) {
                JSONObject jsonObjectd = Data.getJSONObject(d);

                String Name = jsonObjectd.getString("Name");
                String Mobile = jsonObjectd.getString("Mobile");

                namecontact.add(Name);
                numbercontact.add(Mobile);

                // 0 = plain contact, 1 = has a stored message, 2 = blocked
                int count = 0;
                // Matching is by exact name, and indexOf takes the first DBHelper row with that
                // name. For example, status "block" gives 2; any other status gives 1 when
                // misscallm is non-null, else 0.
                if(namecontactloc.contains(Name)) {
                    int index = namecontactloc.indexOf(Name);
                    if(statuscontactloc.get(index).equals("block")) {
                        count = 2;
                    } else {
                        count = 1;
                        String misstr = statusmisscallloc.get(index);
                        if(misstr == null){
                            count = 0;
                        }
                    }
                }

                // The title picks which tags are listed: "all contacts" lists every entry,
                // "important" only tag 1, "block list" only tag 2. Any other title lists none.
                if(title.toLowerCase().equals("all contacts")) {
                    contactListModelArrayList.add(new ContactListModel(Name, Mobile, "" + d, "" + count));
                } else if(title.toLowerCase().equals("important") && count == 1) {
                    contactListModelArrayList.add(new ContactListModel(Name, Mobile, "" + d, "" + count));
                } else if(title.toLowerCase().equals("block list") && count == 2) {
                    contactListModelArrayList.add(new ContactListModel(Name, Mobile, "" + d, "" + count));
                }

            }

            loaddashdataafter();

            ArrayAdapter<String> contactsName = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, namecontact);
            ArrayAdapter<String> contactsNumber = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, numbercontact);

        } catch (Exception e) {
            // On a parse or DB error, entries added so far stay in the list, but loaddashdataafter
            // is skipped, so the adapter is not refreshed.
            e.toString();
            String error = e.toString();
        }
    }

    /**
     * For each contact that has a phone number, queries its phone rows and keeps each name and
     * number pair that passes isValidMobile and is not already present.
     */
    public void getContactsd(Context ctx) {
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

                    Cursor cursorInfo = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                    ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));

                    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id));

                    Uri pURI = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                    while (cursorInfo.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String phoneNo = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if (name.length() > 0 && phoneNo.length() > 0 && isValidMobile(phoneNo)) {
                            // A pair is skipped when its number or its name is already present. A
                            // second number for the same name is therefore dropped.
                            if(!numbercontact.contains(phoneNo) && !namecontact.contains(name)) {
                                namecontact.add(name);
                                numbercontact.add(phoneNo);
                            }
                        }
                    }

                    cursorInfo.close();
                }
            }
        }
        cursor.close();
    }


    /**
     * The columns of the phone query in getContacts; only the name and number are read.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };


    /**
     * Runs one query over all phone rows, one row per number. The same checks as getContactsd
     * apply, so only the first valid number seen for each name is kept.
     */
    public void getContacts(Context ctx) {

        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);


        if (cursor != null) {
            try {
                final int contactNameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int phoneColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                while (cursor.moveToNext()) {

                    String name = cursor.getString(contactNameColumnIndex);
                    String phoneNo = cursor.getString(phoneColumnIndex);

                    if (name.length() > 0 && phoneNo.length() > 0 && isValidMobile(phoneNo)) {
                        if(!numbercontact.contains(phoneNo) && !namecontact.contains(name)) {
                            namecontact.add(name);
                            numbercontact.add(phoneNo);
                        }
                    }

                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Patterns.PHONE must match the whole string: digits with an optional leading + and
     * separators. A two-digit string such as "12" fails, because the main group needs at least
     * three characters.
     */
    private boolean isValidMobile(String phone) {
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Returns "" when nothing has been saved yet, which onCreate treats as having no cache.
     */
    public String loadcontactdata() {
        SharedPreferences savedata = context.getSharedPreferences("sayatelApplication", MODE_PRIVATE);
        String offlinelistdata = savedata.getString("contactsd", "");
        return offlinelistdata;
    }

    /**
     * apply() updates the in-memory preferences at once, so a loadcontactadd call right after this
     * sees the new value.
     */
    public void savecontactdata(String contactsd) {
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication", MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("contactsd", contactsd);
        editor.apply();
    }

    /**
     * Up goes to WelcomeActivity with a slide-back transition, closing this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default Back handling, WelcomeActivity is started so that Back leads there as
        // Up does.
        super.onBackPressed();

        Intent intent = new Intent(this, WelcomeActivity.class);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        startActivity(intent);
    }
}
