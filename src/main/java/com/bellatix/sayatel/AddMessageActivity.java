/*
 * Edits the per-contact settings kept in the local database: five message texts and a block
 * switch, keyed by the contact name and mobile passed in the intent. On open, an existing row for
 * that pair fills the form. Both the switch and the submit button look the pair up again. They
 * insert a row when none exists and update it otherwise; the switch writes only the block status,
 * while submit writes every field. Leaving goes back to the contact list for the "all contacts"
 * and "important" titles.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AddMessageActivity extends AppCompatActivity {
    TextView tvmname, tvmmobile,tvmisscountlbl;
    Button btnsubmit;
    Switch switchstatus;
    EditText etmissedmessage,etincommingmessage,etincommingcutmessage,evoutgoingmessage,evoutgoingnotpicmessage;
    /**
     * Name of the list screen that opened this one; it picks where back and up go, and stays ""
     * when there are no extras.
     */
    String title="";
    private DBHelper mydb ;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        context=this;

        tvmname=findViewById(R.id.tvmname);
        tvmmobile=findViewById(R.id.tvmmobile);
        btnsubmit=findViewById(R.id.btnsubmit);

        etmissedmessage=findViewById(R.id.etmissedmessage);

        etincommingmessage=findViewById(R.id.etincommingmessage);
        etincommingcutmessage=findViewById(R.id.etincommingcutmessage);
        evoutgoingmessage=findViewById(R.id.evoutgoingmessage);
        evoutgoingnotpicmessage=findViewById(R.id.evoutgoingnotpicmessage);
        tvmisscountlbl=findViewById(R.id.tvmisscountlbl);
        switchstatus=findViewById(R.id.switchstatus);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add/Update Details");
        mydb = new DBHelper(context);
        // Name and mobile come from the extras and are shown in the two labels; the later handlers
        // read them back from the labels, so the labels act as the row key.
        Bundle b=getIntent().getExtras();
        if(b!=null)
        {
            title=b.getString("title");
            String name=b.getString("name");
            String mobile=b.getString("mobile");
            tvmname.setText(name);
            tvmmobile.setText(mobile);

            try {
                // Any exception in this block is swallowed, leaving the form as far as it had been
                // filled.
                Cursor rs = mydb.getData(name,mobile);
                int countloc = rs.getCount();
                // The body reads the first matching row into the form and closes the cursor.
                while (rs.moveToFirst()) {

                    String name1 = rs.getString(rs.getColumnIndex("name"));
                    String phone = rs.getString(rs.getColumnIndex("mobile"));
                    String miss = rs.getString(rs.getColumnIndex("misscallm"));
                    String inco = rs.getString(rs.getColumnIndex("incomingcallm"));
                    String incocut = rs.getString(rs.getColumnIndex("incomingcallcutm"));
                    String out = rs.getString(rs.getColumnIndex("outgointcallm"));
                    String outnotpick = rs.getString(rs.getColumnIndex("outgointcallnotpickm"));
                    String switstatus=rs.getString(rs.getColumnIndex("status"));
                   // Only the exact text "block" turns the switch on. This runs before the change
                   // listener below is attached, so loading a row writes nothing back.
                   if(switstatus.equals("block"))
                   {
                       switchstatus.setChecked(true);
                   }


                    etmissedmessage.setText(miss);
                    etincommingmessage.setText(inco);
                    etincommingcutmessage.setText(incocut);
                    evoutgoingmessage.setText(out);
                    evoutgoingnotpicmessage.setText(outnotpick);

                    if (!rs.isClosed()) {
                        rs.close();
                    }
                }
                // With no stored row the loop never ran, so the cursor is still open.
                rs.close();
            }
            catch (Exception e)
            {

            }


        }

        // Fires on every toggle and saves the status at once, without waiting for submit.
        switchstatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                String nam=tvmname.getText().toString();
                String mobi=tvmmobile.getText().toString();
                // The row count decides insert or update.
                Cursor rs = mydb.getData(nam,mobi);
                int countloc = rs.getCount();
                rs.close();
                // Checked means "block", unchecked means "active".
                String swistatus="active";
                if(switchstatus.isChecked())
                {
                    swistatus="block";
                }
                if(countloc==0)
                {


                    // insertContactblock and updateContactblock take no message texts; a toast
                    // shows only when they return true, so a failed write stays silent.
                    if(mydb.insertContactblock(nam, mobi,swistatus))
                    {
                        Toast.makeText(context, "Successfully block states add", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    if(mydb.updateContactblock(nam,mobi,swistatus))
                    {
                        Toast.makeText(context, "Successfully block states updated", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String nam=tvmname.getText().toString();
                String mobi=tvmmobile.getText().toString();
                String miss=etmissedmessage.getText().toString();
                String inco=etincommingmessage.getText().toString();
                String incocut=etincommingcutmessage.getText().toString();
                String out=evoutgoingmessage.getText().toString();
                String outnotpick=evoutgoingnotpicmessage.getText().toString();
                String swistatus="active";
                if(switchstatus.isChecked())
                {
                    swistatus="block";
                }
                // All five messages are required, so one empty box stops the save. The block
                // status can still be written by the switch on its own.
                if(miss.isEmpty() || inco.isEmpty() || incocut.isEmpty() || out.isEmpty() || outnotpick.isEmpty())
                {
                    Toast.makeText(context, "Please fill all fields", Toast.LENGTH_SHORT).show();
                }
                else {

                    // Same lookup as the switch: zero rows for this name and mobile means insert,
                    // and one or more means update.
                    Cursor rs = mydb.getData(nam,mobi);
                    int count = rs.getCount();
                    rs.close();
                    if(count==0)
                    {


                        if(mydb.insertContact(nam, mobi,miss,inco,incocut,out,outnotpick,swistatus))
                        {
                            Toast.makeText(context, "Successfully submitted", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        if(mydb.updateContact(nam,mobi,miss,inco,incocut,out,outnotpick,swistatus))
                        {
                            Toast.makeText(context, "Successfully updated", Toast.LENGTH_SHORT).show();
                        }

                    }




                }

            }
        });
        tvmisscountlbl.setText("");
        etmissedmessage.addTextChangedListener(new TextWatcher() {

          @Override
          public void onTextChanged(final CharSequence s, int start, int before, int count) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
          }

          @Override
          public void afterTextChanged(Editable s) {


          }
      }
        );




    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this screen; the list is then started again with
        // the same title so it rebuilds its rows. Titles are compared ignoring case, and any other
        // title just closes.
        super.onBackPressed();
        if(title.toLowerCase().equals("all contacts")) {

            Intent intent = new Intent(context,ContactListActivity.class);
            intent.putExtra("title", title);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            startActivity(intent);

        }

        else if(title.toLowerCase().equals("important")) {
           Intent intent = new Intent(context, ContactListActivity.class);
            intent.putExtra("title", title);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            startActivity(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up mirrors back for the two list titles but without calling super.onBackPressed; other
        // titles and other items fall through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(title.toLowerCase().equals("all contacts")) {

                    Intent intent = new Intent(context,ContactListActivity.class);
                    intent.putExtra("title", title);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    startActivity(intent);

                }

                else if(title.toLowerCase().equals("important")) {
                    Intent intent = new Intent(context, ContactListActivity.class);
                    intent.putExtra("title", title);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    startActivity(intent);
                }

        }
        return super.onOptionsItemSelected(item);
    }
}
