/*
 * Lets the user edit the five automatic message texts and stores them in the private
 * "sayatelApplication" preferences file under the keys missMessage, inMessage, incutMessage,
 * outMessage and outnotpickMessage. onCreate binds the five input fields and fills them from those
 * keys, and the submit button writes all five back only when none is empty. Each save/load pair
 * reads or writes one key, and WelcomeActivity uses the same file and keys to seed default texts.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SetDefaultSMSActivity extends AppCompatActivity {
    Context context;
    /**
     * Each of these five fields pairs with exactly one preference key, through the matching
     * save/load pair used in onCreate and in the submit handler.
     */
    EditText etmissedmessage,etincommingmessage,etincommingcutmessage,evoutgoingmessage,evoutgoingnotpicmessage;
    Button btnsubmit;
    int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_sms);

        getSupportActionBar().setTitle("Set Default Message");
        context=this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnsubmit=findViewById(R.id.btnsubmit);
        etmissedmessage=findViewById(R.id.etmissedmessage);
        etincommingmessage=findViewById(R.id.etincommingmessage);
        etincommingcutmessage=findViewById(R.id.etincommingcutmessage);
        evoutgoingmessage=findViewById(R.id.evoutgoingmessage);
        evoutgoingnotpicmessage=findViewById(R.id.evoutgoingnotpicmessage);

        // The fields are filled only when at least one stored text is non-empty; an individual
        // empty key still sets its field to "" in the else branch. When all five are empty, the
        // fields keep their layout content and each key is written as "".
        if(loadmiss().isEmpty() && loadinco().isEmpty() && loadincocut().isEmpty() && loadout().isEmpty() && loadoutnotpick().isEmpty()){
            savemiss("");saveinco("");saveincocut("");saveout("");saveoutnotpick("");
        }else{
            etmissedmessage.setText(loadmiss());
            etincommingmessage.setText(loadinco());
            etincommingcutmessage.setText(loadincocut());
            evoutgoingmessage.setText(loadout());
            evoutgoingnotpicmessage.setText(loadoutnotpick());
        }

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five fields are read before any check, so the check and the saves below act
                // on one consistent snapshot of the form.
                String miss=etmissedmessage.getText().toString();
                String inco=etincommingmessage.getText().toString();
                String incocut=etincommingcutmessage.getText().toString();
                String out=evoutgoingmessage.getText().toString();
                String outnotpick=evoutgoingnotpicmessage.getText().toString();

                // A single empty field rejects the whole submit and nothing is saved, so the
                // stored set is never partly updated. Only zero-length text counts as empty, so a
                // field holding just spaces passes.
                if(miss.isEmpty() || inco.isEmpty() || incocut.isEmpty() || out.isEmpty() || outnotpick.isEmpty()){
                    Toast.makeText(context, "Please fill all fields", Toast.LENGTH_SHORT).show();
                }else{
                    // Each save does its own apply(): the new value is visible to the load methods
                    // at once, and the disk write happens in the background.
                    savemiss(miss);
                    saveinco(inco);
                    saveincocut(incocut);
                    saveout(out);
                    saveoutnotpick(outnotpick);
                    Toast.makeText(context, "Submit Successfully", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes this screen. The result of super
        // is still returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * The save methods write one string key each to the private "sayatelApplication" file. The
     * load methods return "" for a key that was never written, which is what the emptiness tests
     * in onCreate rely on.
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
}
