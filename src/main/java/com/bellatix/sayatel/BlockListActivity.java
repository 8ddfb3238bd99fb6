/*
 * Lists the numbers marked as blocked in the local database and lets the user search, add and
 * remove them. Every change goes through loadcontactadd, which rereads the table, keeps rows whose
 * status is "block", sorts them into a new adapter and reapplies the current search text. The add
 * dialog stores a typed number as both name and mobile with status "block", and the adapter's
 * delete button calls back into loadcontactadd. Back and up both go to the welcome screen.
 */
package com.bellatix.sayatel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class BlockListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    BlockContactListAdapter blockContactListAdapter;
    EditText etsearch;
    ProgressDialog progressDialog;
    /**
     * The full, unfiltered list; filter always searches this, while the adapter may show a subset.
     */
    ArrayList<BlockContactListModel> blockContactListModelArrayList;
    String title="";
    private DBHelper mydb ;
    Context context;
    Button btnaddnewblock;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        context=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("List");
        getIntent().getExtras();
        progressDialog=new ProgressDialog(context);
        // Replaces the "List" title set above.
        getSupportActionBar().setTitle("Block list");

        etsearch=findViewById(R.id.etsearch);
        btnaddnewblock=findViewById(R.id.btnaddnewblock);
        mydb = new DBHelper(context);
        getpermission.askpermission(context);

        recyclerView = findViewById(R.id.recyclerView);
        progressDialog.setMessage("loading....");
        // Sets up the grid and an empty list; loadcontactadd repeats this, so the net effect is
        // one fresh load.
        loaddashdatabefore();
        loadcontactadd();

        // Attached after loadcontactadd, so the adapter exists when filter first runs.
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        btnaddnewblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertblockDialog();
            }
        });
    }
    public void alertblockDialog() {
        final Dialog dialog = new Dialog(context);


        dialog.setContentView(R.layout.alertboxblockcon);
        ImageButton dialogButton = dialog.findViewById(R.id.dialog_button_close);
        TextView textView4 = dialog.findViewById(R.id.textView4);
        EditText etblockcon=dialog.findViewById(R.id.etblockcon);
        Button btnalsub=dialog.findViewById(R.id.btnalsub);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Display it on screen
        dialog.show();
        // Set after show but before any tap can reach it, so the button still works.
        btnalsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String etblockconstr=etblockcon.getText().toString();
                // Only emptiness is checked: the text is stored as typed, and the list reloads
                // without looking at the insert's result.
                if(!etblockconstr.isEmpty())
                {
                    mydb.insertContactblock(etblockconstr,etblockconstr,"block");
                    loadcontactadd();
                    dialog.dismiss();
                }
                else
                {
                    Toast.makeText(context, "please fill contact field", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Keep the dialog open when tapping outside or pressing back
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

    }
    /**
     * Case-insensitive substring match on name or number, and empty text keeps every row. For
     * example, "98" keeps a contact whose mobile contains "98".
     */
    public void filter(String text) {
        ArrayList<BlockContactListModel> filteredList = new ArrayList<>();

        for (BlockContactListModel item : blockContactListModelArrayList) {
            if (item.getName().toLowerCase().contains(text.toLowerCase()) ||  item.getMobNumber().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        blockContactListAdapter.filterList(filteredList);
    }
    public void loaddashdatabefore()
    {
        recyclerView.setHasFixedSize(true);
        // One column, so the grid acts as a plain vertical list.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(mGridLayoutManager);
        // A new list each time, so a reload never keeps rows from the previous one.
        blockContactListModelArrayList = new ArrayList<>();

    }
    /**
     * Makes a new adapter on each reload, showing every row; loadcontactadd then applies the
     * search text again.
     */
    public void loaddashdataafter()
    {
        Collections.sort(blockContactListModelArrayList, BlockContactListModel.Comparator);
        blockContactListAdapter = new BlockContactListAdapter(context, blockContactListModelArrayList,"");
        recyclerView.setAdapter(blockContactListAdapter);
        blockContactListAdapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds the list from the whole table, filtered by the search text. Rows with a null status
     * throw here.
     */
    public void loadcontactadd()
    {
        loaddashdatabefore();
        Cursor rs = mydb.getDataAll();

        while (rs.moveToNext()) {
            String id = rs.getString(rs.getColumnIndex("id"));
            String nam = rs.getString(rs.getColumnIndex("name"));
            String mobi = rs.getString(rs.getColumnIndex("mobile"));
            String status = rs.getString(rs.getColumnIndex("status"));
            String misscall=rs.getString(rs.getColumnIndex("misscallm"));


            // Status is matched ignoring case, so "Block" counts as blocked and "active" rows stay
            // out; the last model field is always "2".
            if(status.toLowerCase().equals("block")) {
                blockContactListModelArrayList.add(new BlockContactListModel(nam, mobi, "" + id,"2"));

            }



        }
        rs.close();

        loaddashdataafter();
        // Keeps the user's search in effect after an add or a delete.
        filter(etsearch.getText().toString());

    }



    /**
     * Reads "contactsd" from the private "sayatelApplication" preferences, or "" when unset;
     * savecontactdata writes the same key.
     */
    public String loadcontactdata()
    {
        SharedPreferences someData = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        String at = someData.getString("contactsd", "");
        return at;
    }
    public void savecontactdata(String contactsd) {
        SharedPreferences savedataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedataSP.edit();
        editor.putString("contactsd", contactsd);
        editor.apply();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up always goes to the welcome screen, not to whatever screen opened this list.
                Intent intent = new Intent(context, WelcomeActivity.class);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed has already finished this screen, and the welcome screen is then
        // started anew.
        super.onBackPressed();
        Intent intent = new Intent(context, WelcomeActivity.class);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        startActivity(intent);
    }
}
