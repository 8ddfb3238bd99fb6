/*
 * Lists the phone's contacts in a two-column grid, each marked by whether contactsMessage holds a
 * row for it and whether that row's status is "block". On the first run, when no contact list is
 * cached in SharedPreferences, the contacts provider is read and the name and mobile pairs are
 * cached as a JSON array; later starts rebuild the list from that cache and only reread the
 * database. loaddashdatabefore must run before either loader, since it creates the list they
 * append to, and loaddashdataafter sorts that list and attaches the adapter. The search box
 * narrows the grid by name or number.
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
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellatix.sayatel.ui.home.HomeViewModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ContactListAdapter contactListAdapter;
    ArrayList<ContactListModel> contactListModelArrayList;
    Context context;
    EditText etsearch;
    Button btngomain;
    private HomeViewModel homeViewModel;
    private DBHelper mydb ;

    /**
     * Device contacts as two parallel lists: entry i of namecontact belongs with entry i of
     * numbercontact.
     */
    ArrayList<String> namecontact = new ArrayList<String>();
    ArrayList<String> numbercontact = new ArrayList<String>();
    /**
     * Rows of contactsMessage as parallel lists in cursor order; statuscontactloc is filled only
     * by loadcontactadd.
     */
    ArrayList<String> namecontactloc = new ArrayList<String>();
    ArrayList<String> numbercontactloc = new ArrayList<String>();
    ArrayList<String> statuscontactloc = new ArrayList<String>();
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context=this;
        btngomain=findViewById(R.id.btngomain);
        etsearch=findViewById(R.id.etsearch);

        // Restarting the activity reruns onCreate, which now finds the cached contact list and
        // rebuilds the marks from the current database rows.
        btngomain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Intent intent=new Intent(context,MainActivity.class);
                finish();
                startActivity(intent);

            }
        });

        mydb = new DBHelper(context);
         getpermission.askpermission(context);
        progressDialog=new ProgressDialog(context);
        recyclerView=findViewById(R.id.recyclerView);

        progressDialog.setMessage("loading....");
        loaddashdatabefore();
        // An empty cache string means no list has been saved yet, so the slower provider read runs
        // behind the progress dialog.
        if(loadcontactdata().isEmpty()){
            progressDialog.show();
            loadListContact();
        }else{
        loadcontactadd();}
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

    }

    /**
     * Filters the full list, not the one on screen, so deleting characters widens the result
     * again. Matching is a case-insensitive substring test on name or number; empty text keeps
     * every contact.
     */
    public  void filter(String text) {
        ArrayList<ContactListModel> filteredList = new ArrayList<>();

        for (ContactListModel item : contactListModelArrayList) {
            if (item.getName().toLowerCase().contains(text.toLowerCase()) || item.getMobNumber().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        contactListAdapter.filterList(filteredList);
    }
    public void loaddashdatabefore(){
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mGridLayoutManager);
        contactListModelArrayList=new ArrayList<>();


    }

    public void loaddashdataafter(){
        // Sorted with ContactListModel.Comparator before the adapter is built, so grid order need
        // not follow the index ids given at load time.
        Collections.sort(contactListModelArrayList, ContactListModel.Comparator);
        contactListAdapter = new ContactListAdapter(context,contactListModelArrayList,"");
        recyclerView.setAdapter(contactListAdapter);
        contactListAdapter.notifyDataSetChanged();
    }
    /**
     * Builds the list from the device on the first run. Each contact gets its position in
     * namecontact as id, and mark 1 when its name appears among the stored names and its number
     * among the stored numbers, each looked up on its own; otherwise 0. Status is not read here,
     * so mark 2 never comes from this path.
     */
    public void loadListContact()
    {
        if (namecontact.size() > 0) {
            namecontact.clear();
            numbercontact.clear();
        }
        if (namecontactloc.size() > 0) {
            namecontactloc.clear();
            numbercontactloc.clear();
        }
        Cursor rs = mydb.getDataAll();
        while(rs.moveToNext()) {
            String nam=rs.getString(rs.getColumnIndex("name"));
            String mobi=rs.getString(rs.getColumnIndex("mobile"));
            namecontactloc.add(nam);
            numbercontactloc.add(mobi);
        }
        rs.close();


        try
        {
            // Throws SecurityException until the contacts permission is granted; nothing is
            // cached then, so the next start reads the phone again.
            getContacts(context);
            // The pairs saved here, e.g. [{"Name":"A","Mobile":"123"}], are what loadcontactadd
            // reads on later starts.
            JSONArray jsonarr =new JSONArray();
            for (int jk=0;jk<namecontact.size();jk++){
                JSONObject jsonObjectn = new JSONObject();
                jsonObjectn.put("Name", namecontact.get(jk));
                jsonObjectn.put("Mobile",numbercontact.get(jk));
                jsonarr.put(jsonObjectn);
                int count=0;
                if(namecontactloc.contains(namecontact.get(jk)) && numbercontactloc.contains(numbercontact.get(jk))){
                    count=1;
                }

                contactListModelArrayList.add(new ContactListModel(namecontact.get(jk),numbercontact.get(jk),""+jk,""+count));
            }
            String contact = jsonarr.toString();
            savecontactdata(contact);
            Log.i("jspm",""+jsonarr);
            Log.i("afteradd", "Name: " +  namecontact.size());
            Log.i("afteradd", "Phone Number: " + numbercontact.size());
            loaddashdataafter();
            // The dialog is dismissed on both the success and the exception path, since onCreate
            // showed it before calling here.
            progressDialog.dismiss();
        }
        catch (Exception e)
        {
            Log.d("autocomplete", "error");
            loaddashdataafter();
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the list from the cached JSON array. The cache is wrapped in an object, turning
     * [{...}] into { "Data" :[{...}]}, so the array can be read under the key Data; cached text
     * that is not a JSON array fails here and lands in the catch.
     */
    public void loadcontactadd(){

        String contdata=loadcontactdata();
        contdata = "{ \"Data\" :" + contdata+ "}";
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
    }
    // Rereading the database on every load lets the marks reflect blocks and settings saved since
    // the cache was written.
    Cursor rs = mydb.getDataAll();
    while (rs.moveToNext()) {
        String nam = rs.getString(rs.getColumnIndex("name"));
        String mobi = rs.getString(rs.getColumnIndex("mobile"));
        String status = rs.getString(rs.getColumnIndex("status"));
        namecontactloc.add(nam);
        numbercontactloc.add(mobi);
        statuscontactloc.add(status);
    }
    rs.close();
    for (int d = 0; d < Data.length(); d++) {
        JSONObject jsonObjectd = Data.getJSONObject(d);
        String Name = jsonObjectd.getString("Name");
        String Mobile = jsonObjectd.getString("Mobile");
        namecontact.add(Name);
        numbercontact.add(Mobile);
        // 0 = not configured, 1 = configured, 2 = blocked
        int count=0;
        if(namecontactloc.contains(Name) && numbercontactloc.contains(Mobile)){
            // indexOf picks the first stored row with this name, and only that row's status
            // decides between configured and blocked.
            int index=namecontactloc.indexOf(Name);
            if(statuscontactloc.get(index).equals("block")){
                count=2;
            }else{
                count=1;
            }

        }
        contactListModelArrayList.add(new ContactListModel(Name, Mobile, "" + d, ""+count));
    }
    loaddashdataafter();
    ArrayAdapter<String> adapterFS = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, namecontact);
    ArrayAdapter<String> adapterrStyle = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, numbercontact);
}catch (Exception e){
    // The rows read so far are still shown, and the search has an adapter to filter.
    Log.d("autocomplete", "error " + e);
    loaddashdataafter();
}

    }
    /**
     * Appends each valid device contact to namecontact and numbercontact, which callers clear
     * first. For each contact with a phone number its phone rows are queried by contact id, while
     * the name comes from the outer contact cursor. A pair is kept only if neither its number nor
     * its name is already listed, so a contact with two numbers adds just the first, and a second
     * contact with the same name is dropped.
     */
    public void getContacts(Context ctx) {
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor cursorInfo = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // The photo stream is opened and closed at once; its content is not read.
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id));
                    Uri pURI = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    while (cursorInfo.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneNo = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Empty names or numbers are skipped before the number is validated.
                        if(name.length()>0 && phoneNo.length()>0){
                            if (isValidMobile(phoneNo)) {
                                if (!numbercontact.contains(phoneNo) && !namecontact.contains(name)) {
                                    namecontact.add(name);
                                    numbercontact.add(phoneNo);
                                }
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
     * The whole string must match Android's Patterns.PHONE: digits with spaces, dashes or dots, an
     * optional bracketed group and an optional leading plus part.
     */
    private boolean isValidMobile(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Returns "" when nothing is cached, which onCreate uses to choose the first-run path.
     */
    public String loadcontactdata() {
        SharedPreferences loadLogin = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String at = loadLogin.getString("contactsd", "");
        return at;
    }
    /**
     * Stores the JSON array text under the key contactsd in the same preferences file that holds
     * the login data.
     */
    public void savecontactdata(String  contactsd) {
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("contactsd",  contactsd);
        editor.apply();
    }

}
