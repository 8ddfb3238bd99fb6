package com.bellatix.sayatel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.lang.reflect.Proxy;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: the stand-in server, a phone with granted permissions, an empty address book and
 * call log, and SIMs; and the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String GATEWAY_USER = "gwuser";
    static final String GATEWAY_PASSWORD = "gwpass";

    Application app;
    StandInServer server;

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so getpermission asks for nothing and starts no permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsSmsCapable(true);
        // The phone's SMS service, which SmsManager.getDefault() asks for its subscription (SIM 1) and format.
        final Binder binder = new Binder();
        // asBinder must return a real binder for the service to register. Boolean methods answer
        // false and all others 1, which is SIM 1's subscription id.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == boolean.class ? (Object) false : (Object) 1));
        // Supplies the empty address book and call log that each test fills.
        FakePhone.install();
        // One SIM unless a test calls useSims(2).
        useSims(1);
        // 30 member days unless a test starts the server again with another count.
        startServer(30);
    }

    @After
    public void stopServer() {
        // Runs after every test, failing ones included.
        server.stop();
    }

    void startServer(int memberDays) throws Exception {
        server = new StandInServer(0, memberDays, GATEWAY_USER, GATEWAY_PASSWORD);
        Common.memberServerUrl = server.url();
        Common.smsGatewayUrl = server.url();
    }

    /** SIM n is subscription n in slot n - 1, with ICCID "iccid" + n. */
    void useSims(int count) {
        SubscriptionInfo[] sims = new SubscriptionInfo[count];
        for (int n = 1; n <= count; n++) {
            // Slot n - 1 matches the zero-based slot index that SimUtil.sendSMS looks up.
            sims[n - 1] = SubscriptionInfoBuilder.newBuilder().setId(n).setSimSlotIndex(n - 1).setIccId("iccid" + n).buildSubscriptionInfo();
            // Each SIM starts with no last-sent text, so a later null from sent() means nothing
            // was sent since.
            shadowOf(SmsManager.getSmsManagerForSubscriptionId(n)).clearLastSentTextMessageParams();
        }
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sims);
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("sayatelApplication", Context.MODE_PRIVATE);
    }

    /** Stores a member's profile as the server gives it, as LoginData. */
    void storeProfile(String uid, String expiryDate, String isActive) {
        // The values are pasted in unescaped, so they must hold no quote or backslash. commit()
        // writes at once, before the next receiver reads.
        prefs().edit().putString("LoginData", "{\"UId\":\"" + uid + "\",\"Mobile\":\"5550100\",\"ExpiryDate\":\""
                + expiryDate + "\",\"IsActive\":\"" + isActive + "\"}").commit();
    }

    /** The account the picker gives back. */
    static Intent pickedAccount() {
        return new Intent().putExtra("id", "g-42").putExtra("email", "asha@example.com").putExtra("displayName", "Asha");
    }

    /** Signs in on the phone only, without the member server. */
    void signInAccount() {
        // Runs SplashActivity so that SplashActivity.mGoogleSignInClient is set.
        Robolectric.buildActivity(SplashActivity.class).setup();
        GoogleSignIn.getSignedInAccountFromIntent(pickedAccount());
        // Drops the screen SplashActivity started, so next() sees only what the test itself
        // triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Idles the main looper until done, for replies that come from another thread. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Fails after 15 seconds rather than hanging the run.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep lets the other thread post its reply between idles.
            Thread.sleep(10);
        }
    }

    /** Waits for the next started activity, checks its class and builds it from its intent. */
    <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // peek leaves the intent in place for getNextStartedActivity below.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
