/*
 * Binds the settings screen to string preferences. onCreateView reads each stored value through
 * loaddata into the switches, check boxes, radio buttons and text fields, and savesettings writes
 * the widget states back through savedata when Save is pressed. Missing keys read as "", so empty
 * preferences show both switches off, no daily box ticked, the call's SIM chosen and SIM sending.
 * The five once-a-day boxes are kept together as one JSON text under dailySMS.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and saves the auto-reply options under the names CallReceiver reads, in the
 * "sayatelApplication" preferences, and opens the default messages.
 */
public class SettingsFragment extends Fragment {

    /**
     * The call types of dailySMS, in the order of the once-a-day check boxes.
     */
    private static final String[] DAILY_TYPES = {"miss", "inco", "incocut", "out", "outnotpick"};
    /**
     * Parallel to DAILY_TYPES: index i of each array names the same call type, so both arrays must
     * keep the same length and order.
     */
    private static final int[] DAILY_BOXES = {R.id.cbmiss, R.id.cbinco, R.id.cbincocut, R.id.cbout, R.id.cboutnotpick};

    Context context;
    Switch switchonoff, switchonesms;
    /**
     * Filled in onCreateView from DAILY_BOXES and read by savesettings, so savesettings works only
     * after the view has been built.
     */
    CheckBox[] dailyboxes = new CheckBox[DAILY_BOXES.length];
    RadioButton rbsimcall, rbsim1, rbsim2, rbsmssim, rbsmsapi;
    EditText etsenderid, etusername, etpassword;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        context = getContext();
        switchonoff = root.findViewById(R.id.switchonoff);
        switchonesms = root.findViewById(R.id.switchonesms);
        rbsimcall = root.findViewById(R.id.rbsimcall);
        rbsim1 = root.findViewById(R.id.rbsim1);
        rbsim2 = root.findViewById(R.id.rbsim2);
        rbsmssim = root.findViewById(R.id.rbsmssim);
        rbsmsapi = root.findViewById(R.id.rbsmsapi);
        etsenderid = root.findViewById(R.id.etsenderid);
        etusername = root.findViewById(R.id.etusername);
        etpassword = root.findViewById(R.id.etpassword);

        // A switch is on only for the exact text "on"; "off" or a missing key ("") leaves it off.
        switchonoff.setChecked(loaddata("SwitchonofOption").equals("on"));
        switchonesms.setChecked(loaddata("SwitchonesmsOption").equals("on"));
        // Starts empty, so a missing dailySMS leaves every box unticked: loaddata gives "", and
        // JSONObject rejects that with a JSONException.
        JSONObject daily = new JSONObject();
        try {
            daily = new JSONObject(loaddata("dailySMS"));
        } catch (JSONException e) {
        }
        for (int i = 0; i < DAILY_BOXES.length; i++) {
            dailyboxes[i] = root.findViewById(DAILY_BOXES[i]);
            // optString gives "" for an absent type, so only a stored "true" ticks a box. For
            // example, {"miss":"true","inco":"false"} ticks only the missed-call box.
            dailyboxes[i].setChecked(daily.optString(DAILY_TYPES[i]).equals("true"));
        }
        // "0" replies from the SIM that took the call, "1" and "2" from that SIM.
        String sim = loaddata("SMSSimSelectOption");
        rbsim1.setChecked(sim.equals("1"));
        rbsim2.setChecked(sim.equals("2"));
        // Any other value, including "" on first run, selects the SIM that took the call.
        rbsimcall.setChecked(!sim.equals("1") && !sim.equals("2"));
        // "1" sends through the SMS gateway, anything else by SIM.
        rbsmsapi.setChecked(loaddata("SMSOption").equals("1"));
        // Set as the opposite of the gateway radio, so exactly one of the two is checked after
        // loading.
        rbsmssim.setChecked(!rbsmsapi.isChecked());
        etsenderid.setText(loaddata("SenderIdAPI"));
        etusername.setText(loaddata("UsernameAPI"));
        etpassword.setText(loaddata("PassAPI"));

        root.findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savesettings();
                // The toast follows savesettings. apply() writes to disk later, but the in-memory
                // preferences already hold the new values.
                Toast.makeText(context, "Settings saved", Toast.LENGTH_SHORT).show();
            }
        });
        root.findViewById(R.id.btndefaultsms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, SetDefaultSMSActivity.class));
            }
        });
        return root;
    }

    public void savesettings() {
        savedata("SwitchonofOption", switchonoff.isChecked() ? "on" : "off");
        savedata("SwitchonesmsOption", switchonesms.isChecked() ? "on" : "off");
        // JSONObject.put declares JSONException, hence the try. The keys all come from
        // DAILY_TYPES.
        JSONObject daily = new JSONObject();
        try {
            for (int i = 0; i < DAILY_TYPES.length; i++) {
                daily.put(DAILY_TYPES[i], dailyboxes[i].isChecked() ? "true" : "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored as text, e.g. "true" for miss and "false" for the other four types when only the
        // missed box is ticked. This is the shape onCreateView parses back.
        savedata("dailySMS", daily.toString());
        // Maps the radio group back to the codes read at load: SIM 1 to "1", SIM 2 to "2",
        // otherwise "0" for the call's SIM.
        savedata("SMSSimSelectOption", rbsim1.isChecked() ? "1" : rbsim2.isChecked() ? "2" : "0");
        savedata("SMSOption", rbsmsapi.isChecked() ? "1" : "0");
        // The gateway fields are stored as typed, without trimming; an empty field stores "".
        savedata("SenderIdAPI", etsenderid.getText().toString());
        savedata("UsernameAPI", etusername.getText().toString());
        savedata("PassAPI", etpassword.getText().toString());
    }

    /**
     * Uses context, which is set in onCreateView, so it must not run before that. An absent key
     * yields "", which every caller here treats as the default.
     */
    public String loaddata(String key) {
        SharedPreferences loaddataSP = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
        return loaddataSP.getString(key, "");
    }

    /**
     * Each call writes one key. apply() queues the write and returns at once.
     */
    public void savedata(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
