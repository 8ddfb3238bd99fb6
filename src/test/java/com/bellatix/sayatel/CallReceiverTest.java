/*
 * Drives the call auto-reply end to end. Each test adds a call to FakePhone's call log, replays
 * the broadcasts a real call produces, then reads what left through each SIM's SmsManager shadow
 * or reached the test server's gateway. The @Before signs in, stores a member with an active plan
 * and opens WelcomeActivity, whose seeded settings and default texts the tests rely on. Individual
 * tests then change preferences, the stored profile or the SIM count to steer which path the reply
 * takes.
 */
package com.bellatix.sayatel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

/** The auto-reply on calls, its settings and default texts. */
public class CallReceiverTest extends AppTest {
    /**
     * Must match the default missed-call text exactly; several tests compare sent bodies against
     * it.
     */
    static final String MISSED_DEFAULT = "I am busy, I will call you once I get free.";

    WelcomeActivity welcome;

    /** A signed-in member behind the plan check: the stored plan is active and unexpired. */
    @Before
    public void activePlanAndSeededDefaults() {
        signInAccount();
        // Expiry in 2099 with IsActive "true" is the current plan that
        // expiredOrInactivePlanSendsNothing later overrides.
        storeProfile("9999", "2099-01-31T00:00:00", "true");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Idles the main looper after each broadcast so the receiver has run before the caller checks
     * anything. The number is added only when given, which matches the idle broadcast that arrives
     * without one.
     */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The log entry goes in before the broadcasts because the reply is chosen from it;
     * callNotYetInTheLogSendsNothing shows that nothing is sent without it. Ringing followed by
     * idle is the missed-call sequence.
     */
    private void missedCall(String number, String name, int logType, String account) {
        FakePhone.addCall(number, name, logType, 0, account);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private void missedCall(String number) {
        missedCall(number, null, CallLog.Calls.MISSED_TYPE, null);
    }

    /** The text last sent through SIM n, or null; clears it. */
    private static TextSmsParams sent(int sim) {
        TextSmsParams params = shadowOf(SmsManager.getSmsManagerForSubscriptionId(sim)).getLastSentTextMessageParams();
        // Clearing after each read means a later null truly means nothing new went through that
        // SIM.
        shadowOf(SmsManager.getSmsManagerForSubscriptionId(sim)).clearLastSentTextMessageParams();
        return params;
    }

    @Test
    public void missedCallFromUnknownNumberGetsDefaultText() {
        missedCall("5550111");
        TextSmsParams sms = sent(1);
        assertEquals("5550111", sms.getDestinationAddress());
        assertEquals(MISSED_DEFAULT, sms.getText());
    }

    @Test
    public void eachKindOfCallGetsItsText() {
        // Ringing, off-hook, idle ends an incoming call. Further down, an outgoing-call broadcast
        // followed by off-hook and idle ends an outgoing one, told apart as picked or not only by
        // the log entry's fourth argument, 40 versus 0.
        FakePhone.addCall("5550121", null, CallLog.Calls.INCOMING_TYPE, 30, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550121");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Thank you for calling.", sent(1).getText());

        FakePhone.addCall("5550122", null, CallLog.Calls.OUTGOING_TYPE, 40, null);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550122"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Thank you for taking my call.", sent(1).getText());

        FakePhone.addCall("5550123", null, CallLog.Calls.OUTGOING_TYPE, 0, null);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550123"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("I have called you, but you don't pick, call me once you get free.", sent(1).getText());

        // A rejected call also rings and goes idle, so only the log type REJECTED_TYPE selects the
        // cancel text.
        missedCall("5550124", null, CallLog.Calls.REJECTED_TYPE, null);
        assertEquals("Sorry for cancel your call, I am busy, I will call you once I get free.", sent(1).getText());
    }

    @Test
    public void callNotYetInTheLogSendsNothing() {
        // No FakePhone.addCall here, so ringing and idle find no log entry for the number.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550111");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(sent(1));
    }

    @Test
    public void contactWithSavedMessagesGetsItsOwnText() {
        // Stored with +91, a space and a dash, yet matched to the log's 5550112. The first stored
        // message, not the default, answers the missed call.
        new DBHelper(app).insertContact("Ravi", "+91 555-0112", "Ravi, call you soon", "in", "cut", "out", "not picked", "active");
        missedCall("5550112", "Ravi", CallLog.Calls.MISSED_TYPE, null);
        assertEquals("Ravi, call you soon", sent(1).getText());
    }

    @Test
    public void blockedContactGetsNothing() {
        // A block-list row for the number stops the reply even though the call is logged.
        new DBHelper(app).insertContactblock("Ravi", "5550112", "block");
        missedCall("5550112", "Ravi", CallLog.Calls.MISSED_TYPE, null);
        assertNull(sent(1));
    }

    @Test
    public void masterSwitchOffSendsNothing() {
        // With the master switch "off", a logged missed call still gets no reply.
        prefs().edit().putString("SwitchonofOption", "off").commit();
        missedCall("5550111");
        assertNull(sent(1));
    }

    @Test
    public void onceADayHoldsBackRepeatsOfTheMarkedTypes() {
        // With once-a-day on, a second missed call from the same number gets nothing, because
        // missed calls are marked in the seeded dailySMS.
        prefs().edit().putString("SwitchonesmsOption", "on").commit();
        missedCall("5550111");
        assertEquals(MISSED_DEFAULT, sent(1).getText());
        missedCall("5550111");
        assertNull(sent(1));

        // Rejected calls are not marked in the seeded dailySMS, so each one is answered.
        missedCall("5550124", null, CallLog.Calls.REJECTED_TYPE, null);
        // sent clears the record, so the second check sees only the second rejected call's reply.
        assertTrue(sent(1) != null);
        missedCall("5550124", null, CallLog.Calls.REJECTED_TYPE, null);
        assertTrue(sent(1) != null);
    }

    @Test
    public void expiredOrInactivePlanSendsNothing() {
        // The expiry in 2020 is past. The next case keeps a future date but sets IsActive "false",
        // and both block sending.
        storeProfile("9999", "2020-01-31T00:00:00", "true");
        missedCall("5550111");
        assertNull(sent(1));

        storeProfile("9999", "2099-01-31T00:00:00", "false");
        missedCall("5550111");
        assertNull(sent(1));
    }

    @Test
    public void replyGoesFromTheChosenSim() {
        // With two SIMs, the log account iccid2 ties the call to SIM 2, so under the seeded choice
        // the reply leaves through subscription 2.
        useSims(2);
        missedCall("5550111", null, CallLog.Calls.MISSED_TYPE, "iccid2");
        assertNull(sent(1));
        assertEquals(MISSED_DEFAULT, sent(2).getText());

        // "1" sends from SIM 1 even though the call came in on SIM 2.
        prefs().edit().putString("SMSSimSelectOption", "1").commit();
        missedCall("5550111", null, CallLog.Calls.MISSED_TYPE, "iccid2");
        assertEquals(MISSED_DEFAULT, sent(1).getText());
        assertNull(sent(2));
    }

    @Test
    public void settingsChooseTheGatewayThatCallReceiverUses() throws Exception {
        // Opens settings through the drawer, then idles so the fragment's view exists before its
        // fields are used.
        welcome.onNavigationItemSelected(welcome.navigationView.getMenu().findItem(R.id.nav_setting));
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) welcome.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // These checks confirm that the screen loads the seeded values: auto-reply on and the
        // call's SIM.
        assertTrue(settings.switchonoff.isChecked());
        assertTrue(settings.rbsimcall.isChecked());
        settings.rbsmsapi.setChecked(true);
        settings.etsenderid.setText("SAYATL");
        settings.etusername.setText(GATEWAY_USER);
        settings.etpassword.setText(GATEWAY_PASSWORD);
        // Save stores SMSOption "1" and the three gateway fields, so the next call goes through
        // the gateway.
        settings.getView().findViewById(R.id.btnsave).performClick();

        missedCall("5550111");
        // The gateway reply arrives on another thread, so the test waits for the toast instead of
        // idling once.
        idleUntil(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));
        // Each recorded gateway message is number, sender id and text, in that order. The final
        // check confirms nothing went through SIM 1 as well.
        assertEquals(1, server.messages().size());
        assertEquals("5550111", server.messages().get(0)[0]);
        assertEquals("SAYATL", server.messages().get(0)[1]);
        assertEquals(MISSED_DEFAULT, server.messages().get(0)[2]);
        assertNull(sent(1));
    }

    @Test
    public void wrongGatewayPasswordIsReported() throws Exception {
        // Correct username with a wrong password: the server refuses it, the toast reports it and
        // no message is recorded.
        prefs().edit().putString("SMSOption", "1").putString("UsernameAPI", GATEWAY_USER).putString("PassAPI", "wrong").commit();
        missedCall("5550111");
        idleUntil(() -> "Invalid username or password of API".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.messages().isEmpty());
    }

    @Test
    public void settingsOpenDefaultMessagesWhichKeepAllFiveRequired() {
        welcome.onNavigationItemSelected(welcome.navigationView.getMenu().findItem(R.id.nav_setting));
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.btndefaultsms).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        SetDefaultSMSActivity defaults = Robolectric.buildActivity(SetDefaultSMSActivity.class, intent).setup().get();
        // The default-messages screen opens filled with the seeded texts.
        assertEquals(MISSED_DEFAULT, defaults.etmissedmessage.getText().toString());

        defaults.etincommingmessage.setText("");
        defaults.etmissedmessage.setText("Back soon");
        // With the incoming text blank, submit is refused, so the next call still gets the old
        // missed text.
        defaults.btnsubmit.performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        missedCall("5550111");
        assertEquals(MISSED_DEFAULT, sent(1).getText());

        defaults.etincommingmessage.setText("Thanks");
        // Now all five fields are filled, so submit saves them and the edited missed text "Back
        // soon" answers the next call.
        defaults.btnsubmit.performClick();
        missedCall("5550112");
        assertEquals("Back soon", sent(1).getText());
    }
}
