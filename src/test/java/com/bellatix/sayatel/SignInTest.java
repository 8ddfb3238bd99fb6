/*
 * Walks sign-in and routing from the splash screen against the local member server held by the
 * base class. The signIn() helper opens the splash, presses sign-in, checks that the Google
 * sign-in picker was asked for, and returns its result: an account, or a cancel when given null.
 * The member server's reply then decides the route. A new member has Mobile "null" and is sent to
 * the profile screen. A member whose IsActive is "false" waits for activation, and one whose
 * expiry date has passed goes to renewal. The drawer and logout test checks the menu toggle and
 * the sign-out.
 */
package com.bellatix.sayatel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start, sign-in, routing, profile, activation pending and expired. */
public class SignInTest extends AppTest {

    @Test
    public void splashWithoutAccountOpensLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no signed-in account, the splash goes straight to login.
        next(LoginActivity.class);
    }

    /** Splash, sign-in with the picker's account, and the member server's reply stored. */
    private LoginActivity signIn(Intent pickerResult) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        // The picker is a start for result, so it is checked on the login activity; the app's
        // queue is cleared so that later lookups only see starts that follow the sign-in.
        shadowOf(app).clearNextStartedActivities();
        login.findViewById(R.id.btnsignin).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", picker.getAction());
        shadowOf(app).clearNextStartedActivities();
        // A null pickerResult is sent as RESULT_CANCELED with no data.
        shadowOf(login).receiveResult(picker, pickerResult == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, pickerResult);
        return login;
    }

    @Test
    public void newMemberGivesNumberAndWaitsForActivation() throws Exception {
        signIn(pickedAccount());
        WelcomeActivity welcome = next(WelcomeActivity.class);
        // The stored login holds UId 1001, the first id a new server gives out.
        assertTrue(prefs().getString("LoginData", "").contains("\"UId\":\"1001\""));

        // A new member has no mobile number yet.
        ProfileActivity profile = next(ProfileActivity.class);
        // Welcome routes to the profile screen and finishes, because the new member's mobile is
        // "null".
        assertTrue(welcome.isFinishing());
        ((EditText) profile.findViewById(R.id.etmobile)).setText("5550101");
        profile.findViewById(R.id.btnsave).performClick();

        next(WelcomeActivity.class);
        // After the number is saved, IsActive "false" sends the member to activation pending.
        ActivationPendingActivity pending = next(ActivationPendingActivity.class);
        assertEquals("Activation in progress", pending.tvtitlepending.getText().toString());
        pending.findViewById(R.id.btnpendinghome).performClick();
        // The toast only comes once the server replies, so the test idles until it shows.
        idleUntil(() -> "Please contact admin for activation".equals(ShadowToast.getTextOfLatestToast()));
        // The stored login now holds the saved mobile number.
        assertTrue(prefs().getString("LoginData", "").contains("\"Mobile\":\"5550101\""));
    }

    @Test
    public void cancelledSignInStaysOnLogin() throws Exception {
        LoginActivity login = signIn(null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled picker starts nothing and leaves no Google account signed in.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    @Test
    public void expiredMemberIsSentToRenewal() throws Exception {
        server.stop();
        // The server is restarted with -1, so a new member's expiry date is already past.
        startServer(-1);
        signIn(pickedAccount());
        next(WelcomeActivity.class);
        ExpiredActivity expired = next(ExpiredActivity.class);
        assertEquals("Expired", expired.tvtitlepending.getText().toString());
        expired.findViewById(R.id.btnpendinghome).performClick();
        idleUntil(() -> "Please contact admin for renewal".equals(ShadowToast.getTextOfLatestToast()));
        // The renewal button only shows a toast and opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyMobileNumberIsRefused() throws Exception {
        signInAccount();
        storeProfile("1001", "2030-01-31T00:00:00", "false");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Asha", profile.tvname.getText().toString());
        // The profile screen is filled from the stored sign-in and profile.
        assertEquals("5550100", profile.etmobile.getText().toString());
        profile.etmobile.setText("");
        profile.findViewById(R.id.btnsave).performClick();
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        // An empty number is refused and no screen is opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Runs the drawer's slide, which a real screen moves on as it draws. */
    private static void slide(DrawerLayout drawer) {
        // Thirty frames of 50 ms give the drawer 1.5 s of simulated time, and each computeScroll()
        // moves the slide one step as a real frame would.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerMenuIconClosesWhatItOpensAndLogoutSignsOut() throws Exception {
        signInAccount();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        DrawerLayout drawer = welcome.findViewById(R.id.drawer_layout);
        welcome.clickmenu.performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        welcome.clickmenu.performClick();
        slide(drawer);
        // isDrawerVisible is false only once the drawer is fully shut, not while it is still
        // sliding.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        welcome.onNavigationItemSelected(welcome.navigationView.getMenu().findItem(R.id.nav_logout));
        next(LoginActivity.class);
        // Logout opens login and signs the Google account out.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }
}
