/*
 * Builds the home screen: a one-column list of three fixed dashboard entries, plus a one-time
 * import of the phone's contacts into shared preferences. When the view is created and the stored
 * "contactsd" string is empty, a loading dialog appears. Two seconds later, loadListContact reads
 * the phone numbers through getContacts into the paired namecontact and numbercontact lists, then
 * turns them into a JSON array and saves it. The two SIM buttons start hidden. The other helpers
 * send an SMS or look up a contact directly through the telephony and contacts providers.
 */
package com.bellatix.sayatel.ui.home;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.bellatix.sayatel.Common;
import com.bellatix.sayatel.R;
import com.bellatix.sayatel.SimUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    ArrayList<HomeDashModel> homeDashModelArrayList;
    HomeDashAdaptor homeDashAdaptor;
    public static GoogleSignInAccount account;
    RecyclerView recyclerView;
    Button btnsim1, btnsim2;
    Context context;
    View mainView;

    ProgressDialog progressDialog;

    /**
     * Parallel lists: namecontact.get(i) and numbercontact.get(i) describe the same contact. Every
     * method here adds to both together and clears both together.
     */
    ArrayList<String> namecontact = new ArrayList<>();
    ArrayList<String> numbercontact = new ArrayList<>();

    /**
     * Columns requested from the phone data table. getContacts finds the name and number by column
     * name, so the order here does not matter.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Every later helper uses this stored context, including the delayed loadListContact.
        context = getContext();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("loading....");
        recyclerView = root.findViewById(R.id.recyclerview);
        btnsim1 = root.findViewById(R.id.btnsim1);
        btnsim2 = root.findViewById(R.id.btnsim2);
        // Nothing in this class makes these buttons visible again, so their click handlers run
        // only if other code shows them.
        btnsim1.setVisibility(View.GONE);
        btnsim2.setVisibility(View.GONE);
        loaddashdata();

        // An empty string is the default when nothing is stored. So the import runs on first use,
        // and again after any attempt that saved nothing.
        if (loadcontactdata().isEmpty()) {
            Common.alertDialogLoading(context, "Loading.....");


            // A Handler created without a Looper binds to the current thread. Here that is the
            // main thread, so loadListContact and its contacts query run on the UI thread after
            // 2000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadListContact();

                }
            }, 2000);
        }
        btnsim1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnsim2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean res = false;
                // SimUtil.sendSMS is called only on API 22 and above. On older devices res stays
                // false and no toast is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    res = SimUtil.sendSMS(context, 1, "5550100000", null, "2test sms", null, null);
                }
                if (res) {
                    Toast.makeText(context, "send2", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return root;
    }

    /**
     * Looks up one number through PhoneLookup and toasts "name-number" for the first match. When
     * nothing matches, the toast is just "-".
     */
    public Cursor getContactName(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup.NUMBER};
        String contactName="";
        String contactNumber="";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes follow the projection array: 0 is DISPLAY_NAME and 1 is NUMBER.
                contactNumber=cursor.getString(1);
                contactName=cursor.getString(0);
            }

            cursor.close();
        }
        Toast.makeText(context, contactName+"-"+contactNumber, Toast.LENGTH_SHORT).show();
        return cursor;
    }

    /**
     * sim goes straight to getSmsManagerForSubscriptionId, so it must be a subscription id rather
     * than a slot position.
     */
    public void sendsms(int sim) {
        final String phonenumber = "5550100000";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subs = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (subs != null) {
                Log.d("sim_spalsh", "num sims = " + subs.getActiveSubscriptionInfoCountMax());

                // getActiveSubscriptionInfoCountMax is the most subscriptions the device can have
                // active, not how many are active now. The message is therefore sent only on
                // multi-SIM-capable devices, whatever is inserted.
                if (subs.getActiveSubscriptionInfoCountMax() > 1) {
                    SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(sim);
                    sms.sendTextMessage(phonenumber, null, "sim" + sim, null, null);
                }
            }
        }
    }

    public void loadListContact() {
        // Starts from empty lists, so the saved JSON reflects only this read of the phone.
        if (namecontact.size() > 0) {
            namecontact.clear();
            numbercontact.clear();
        }
        try {
            // Throws SecurityException until the contacts permission is granted; nothing is
            // saved then, so the next visit reads the phone again.
            getContacts(context);
            JSONArray jsonarr = new JSONArray();

            // Entries are paired by index, which relies on the two lists having the same length.
            for (int jk = 0; jk < namecontact.size(); jk++) {
                JSONObject jsonObjectn = new JSONObject();
                jsonObjectn.put("Name", namecontact.get(jk));
                jsonObjectn.put("Mobile", numbercontact.get(jk));
                jsonarr.put(jsonObjectn);
            }
            // Stored shape example: [{"Name":"Ann","Mobile":"555 0100"}]. Any error is logged,
            // and the dialog is still dismissed afterwards.
            final String contact = jsonarr.toString();
            savecontactdata(contact);
            Log.i("jspm", "" + jsonarr);
            Log.i("afteradd", "Name: " + namecontact.size());
            Log.i("afteradd", "Phone Number: " + numbercontact.size());
        } catch (Exception e) {
            Log.d("autocomplete", "error");
        }
        Common.alertDialogLoadingcancel(context);

    }

    /**
     * Walks the Contacts table and, for each contact with a phone number, runs a separate query
     * for that contact's phone rows. It applies the same filters as getContacts but issues one
     * extra query per contact.
     */
    public void getContactsd(Context ctx) {
        ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));


                // HAS_PHONE_NUMBER is greater than zero only for contacts with at least one
                // number, so contacts without numbers cost no extra query.
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

                    Cursor cursorInfo = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));
                    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id));
                    Uri pURI = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                    while (cursorInfo.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String phoneNo = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


                        // The name comes from the outer contact cursor, so all phone rows of one
                        // contact share it. Because a name already in the list is rejected, only
                        // the first valid number of each contact is kept.
                        if (name.length() > 0 && phoneNo.length() > 0 && isValidMobile(phoneNo) && !numbercontact.contains(phoneNo) && !namecontact.contains(name)) {
                            namecontact.add(name);
                            numbercontact.add(phoneNo);
                        }
                    }

                    cursorInfo.close();
                }
            }
        }
        cursor.close();
    }

    public void getContacts(Context ctx) {
        ContentResolver cr = ctx.getContentResolver();
        // One query reads every phone row. Each row carries the contact's display name along with
        // one number, so a contact appears once per number.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);

        if (cursor != null) {
            try {
                final int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                String name;
                String phoneNo;


                // Iterate and get values.
                while (cursor.moveToNext()) {
                    name = cursor.getString(nameIndex);
                    phoneNo = cursor.getString(numberIndex);
                    // A row is kept only if the name and number are both non-empty, the number
                    // fits Patterns.PHONE, and neither is already listed. For example, Ann with
                    // "555 0100" and "555 0101" keeps only the first number, and a second contact
                    // also named Ann is skipped.
                    if (name.length() > 0 && phoneNo.length() > 0 && isValidMobile(phoneNo) && !numbercontact.contains(phoneNo) && !namecontact.contains(name)) {
                        namecontact.add(name);
                        numbercontact.add(phoneNo);
                    }

                }
            } finally {
                // Closing in finally means an exception while reading rows, which loadListContact
                // catches, still closes the cursor.
                cursor.close();
            }
        }
    }

    private boolean isValidMobile(String phone) {
        // matches() requires the whole string to fit the platform's general phone-number pattern,
        // not just part of it.
        return Patterns.PHONE.matcher(phone).matches();
    }

    public void loaddashdata() {


        // Initializing Views
        recyclerView.setHasFixedSize(true);
        // A span count of 1 lays the entries out as a single column.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(mGridLayoutManager);


        // Adding items to RecyclerView.
        homeDashModelArrayList = new ArrayList<>();
        homeDashModelArrayList.add(new HomeDashModel("Important", "", R.drawable.ic_star_black_24dp, "0"));
        // HomeDashAdaptor routes on this title, ignoring case, so changing its text changes which
        // screen it opens. The other two entries open the contact list.
        homeDashModelArrayList.add(new HomeDashModel("Block list", "", R.drawable.ic_block_black_24dp, "1"));
        homeDashModelArrayList.add(new HomeDashModel("All Contacts", "", R.drawable.ic_contact_phone_black_24dp, "2"));


        // The adapter casts this context to Activity and finishes it on a row tap, so the fragment
        // must be hosted in an Activity.
        homeDashAdaptor = new HomeDashAdaptor(context, homeDashModelArrayList, "");
        recyclerView.setAdapter(homeDashAdaptor);
        homeDashAdaptor.notifyDataSetChanged();
    }

    /**
     * Returns the stored JSON array string, or an empty string when nothing has been saved under
     * "contactsd".
     */
    public String loadcontactdata() {
        String at="";
        SharedPreferences logindetails = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        at = logindetails.getString("contactsd", "");
        return at;
    }

    /**
     * Overwrites any earlier value. apply() writes to disk asynchronously, but a later
     * loadcontactdata in the same process already sees the new value.
     */
    public void savecontactdata(String contactsd) {
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("contactsd", contactsd);
        editor.apply();
    }
}
