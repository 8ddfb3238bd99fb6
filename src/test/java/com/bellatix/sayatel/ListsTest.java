/*
 * Drives the contact-list screens with Robolectric, over three contacts in the fake phone and the
 * app's own DBHelper store. Reading the phone is delayed, so tests move the main looper's clock
 * forward by three seconds and then check that the loading dialog has closed. Each contact in a
 * list carries a mark: 0 when plain, 1 when saved messages exist, 2 when blocked. marks() turns
 * those marks into one string to compare. The screens covered are the home options, All Contacts
 * and Important, the block list and the contact grid, plus the shared dialog, notification and log
 * helpers.
 */
package com.bellatix.sayatel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Home, contact lists, per-contact texts, block list, contact grid, helpers. */
public class ListsTest extends AppTest {

    /** A signed-in member behind the plan check, with a few contacts on the phone. */
    @Before
    public void activePlanAndAddressBook() {
        // The profile has UId 9999, an expiry in 2099 and an active flag of "true", so screens
        // behind the plan check open.
        signInAccount();
        storeProfile("9999", "2099-01-31T00:00:00", "true");
        // Inserted in this order, the contacts get ids 1 to 3, which is the row order every test
        // expects.
        FakePhone.addContact("Asha Rao", "5550131");
        FakePhone.addContact("Bala", "5550132");
        FakePhone.addContact("Chitra", "5550133");
    }

    /** The list's row at position, laid out. */
    static View row(RecyclerView list, int position) {
        // Idling the looper runs pending layout; otherwise findViewHolderForAdapterPosition
        // returns null for a row not yet bound, and itemView throws.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** All Contacts, its snapshot read from the phone with the refresh button. */
    private ContactListActivity allContacts() {
        // The "title" extra chooses the list: "All Contacts" here, "Important" for contacts with
        // messages.
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
                new Intent().putExtra("title", "All Contacts")).setup().get();
        // The refresh button reads the phone again and replaces the saved snapshot.
        list.btngomain.performClick();
        // Three seconds of simulated time let the delayed read finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return list;
    }

    /** Each row's name and mark: 0 plain, 1 has messages, 2 blocked. */
    private static String marks(List<ContactListModel> rows) {
        StringBuilder marks = new StringBuilder();
        for (ContactListModel contact : rows) {
            // For example, Bala with saved messages adds "Bala=1 "; trim drops the last space, and
            // an empty list gives "".
            marks.append(contact.getName()).append('=').append(contact.getCheckdata()).append(' ');
        }
        return marks.toString().trim();
    }

    @Test
    public void homeReadsContactsOnceAndOpensEachList() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onNavigationItemSelected(welcome.navigationView.getMenu().findItem(R.id.nav_home));
        shadowOf(Looper.getMainLooper()).idle();
        // The loading dialog is shown at once and only closes after the delayed read.
        assertTrue(Common.alertboxloading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(Common.alertboxloading.isShowing());
        // The snapshot is saved as a JSON array of Name and Mobile in phone order.
        assertEquals("[{\"Name\":\"Asha Rao\",\"Mobile\":\"5550131\"},{\"Name\":\"Bala\",\"Mobile\":\"5550132\"},"
                + "{\"Name\":\"Chitra\",\"Mobile\":\"5550133\"}]", prefs().getString("contactsd", ""));

        RecyclerView options = welcome.findViewById(R.id.recyclerview);
        assertEquals(3, options.getAdapter().getItemCount());
        // Clearing first means each getNextStartedActivity below returns the screen its own click
        // opened.
        shadowOf(app).clearNextStartedActivities();
        String[] opened = new String[3];
        for (int i = 0; i < 3; i++) {
            row(options, i).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            opened[i] = intent.getComponent().getShortClassName() + ":" + intent.getStringExtra("title");
        }
        // The three home rows open Important, Block list and All Contacts, in that order.
        assertEquals(".ContactListActivity:Important", opened[0]);
        assertEquals(".BlockListActivity:Block list", opened[1]);
        assertEquals(".ContactListActivity:All Contacts", opened[2]);
    }

    @Test
    public void savedMessagesMarkTheContactAndListItUnderImportant() throws Exception {
        ContactListActivity list = allContacts();
        assertEquals("Asha Rao=0 Bala=0 Chitra=0", marks(list.contactListModelArrayList));
        row(list.recyclerView, 1).performClick();
        AddMessageActivity add = next(AddMessageActivity.class);
        assertEquals("Bala", add.tvmname.getText().toString());
        // All five message fields are filled, because anEmptyTextIsRefused shows that one filled
        // field is not enough.
        for (EditText text : new EditText[]{add.etmissedmessage, add.etincommingmessage, add.etincommingcutmessage,
                add.evoutgoingmessage, add.evoutgoingnotpicmessage}) {
            text.setText("Hi Bala");
        }
        add.btnsubmit.performClick();
        assertEquals("Successfully submitted", ShadowToast.getTextOfLatestToast());

        // Going back starts a new list, which reads the saved messages and marks Bala 1.
        add.onBackPressed();
        list = next(ContactListActivity.class);
        assertEquals("Asha Rao=0 Bala=1 Chitra=0", marks(list.contactListModelArrayList));
        View bar = row(list.recyclerView, 1).findViewById(R.id.cnsmessage);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), ((ColorDrawable) bar.getBackground()).getColor());

        ContactListActivity important = Robolectric.buildActivity(ContactListActivity.class,
                new Intent().putExtra("title", "Important")).setup().get();
        // Important lists only the contacts marked 1.
        assertEquals("Bala=1", marks(important.contactListModelArrayList));
    }

    @Test
    public void aListOpenedBeforeAnySnapshotReadsThePhone() {
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
                new Intent().putExtra("title", "All Contacts")).setup().get();
        list.etsearch.setText("ash");
        // With no snapshot yet, the search has nothing to filter and the list is empty.
        assertEquals(0, list.recyclerView.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(Common.alertboxloading.isShowing());
        // Once the phone is read, all three contacts show, although "ash" is still typed in the
        // search box.
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void contactsAreReadOnceThePermissionIsGranted() throws Exception {
        // Without the permission, FakePhone throws SecurityException on every contacts query.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onNavigationItemSelected(welcome.navigationView.getMenu().findItem(R.id.nav_home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(Common.alertboxloading.isShowing());
        Robolectric.buildActivity(ContactListActivity.class, new Intent().putExtra("title", "All Contacts")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Each failed read still closes the loading dialog.
        assertFalse(Common.alertboxloading.isShowing());
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid.etsearch.setText("a");
        assertEquals(0, grid.recyclerView.getAdapter().getItemCount());
        // No snapshot is stored while the read fails.
        assertEquals("", prefs().getString("contactsd", ""));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Once the permission is granted, the refresh starts a new grid that reads the phone.
        grid.btngomain.performClick();
        assertEquals("Asha Rao=0 Bala=0 Chitra=0", marks(next(MainActivity.class).contactListModelArrayList));
    }

    @Test
    public void anEmptyTextIsRefused() {
        // The extras give the screen its contact directly, without going through a list.
        AddMessageActivity add = Robolectric.buildActivity(AddMessageActivity.class, new Intent()
                .putExtra("title", "All Contacts").putExtra("name", "Bala").putExtra("mobile", "5550132")).setup().get();
        add.etmissedmessage.setText("Hi");
        add.btnsubmit.performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        // The refused submit saves nothing.
        assertEquals(0, new DBHelper(app).getDataAll().getCount());
    }

    @Test
    public void blockingMarksTheContactAndTheBlockListRemovesIt() throws Exception {
        AddMessageActivity add = Robolectric.buildActivity(AddMessageActivity.class, new Intent()
                .putExtra("title", "All Contacts").putExtra("name", "Chitra").putExtra("mobile", "5550133")).setup().get();
        // Turning the switch on saves the block at once, with no submit.
        add.switchstatus.setChecked(true);
        assertEquals("Successfully block states add", ShadowToast.getTextOfLatestToast());
        ContactListActivity list = allContacts();
        assertEquals("Asha Rao=0 Bala=0 Chitra=2", marks(list.contactListModelArrayList));
        View bar = row(list.recyclerView, 2).findViewById(R.id.cnsmessage);
        assertEquals(ContextCompat.getColor(app, R.color.black), ((ColorDrawable) bar.getBackground()).getColor());

        BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        assertEquals(1, blocked.blockContactListModelArrayList.size());
        // The floating button on a block-list row unblocks the contact, and All Contacts shows
        // Chitra at 0 again.
        row(blocked.recyclerView, 0).findViewById(R.id.floatingActionButton).performClick();
        assertEquals(0, blocked.blockContactListModelArrayList.size());
        assertEquals("Asha Rao=0 Bala=0 Chitra=0", marks(allContacts().contactListModelArrayList));
    }

    @Test
    public void aHandTypedNumberJoinsTheBlockList() {
        BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        blocked.btnaddnewblock.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty field is refused and the dialog stays open.
        dialog.findViewById(R.id.btnalsub).performClick();
        assertEquals("please fill contact field", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etblockcon)).setText("5550199");
        dialog.findViewById(R.id.btnalsub).performClick();
        assertFalse(dialog.isShowing());
        View line = row(blocked.recyclerView, 0);
        assertEquals("5550199", ((TextView) line.findViewById(R.id.tvname)).getText().toString());
        // A typed number has no contact name: the number fills the name line and the mobile line
        // is hidden.
        assertEquals(View.INVISIBLE, line.findViewById(R.id.tvmobile).getVisibility());

        // The row that hid the typed number shows a blocked contact's number.
        new DBHelper(app).insertContactblock("Chitra", "5550133", "block");
        blocked.loadcontactadd();
        // Laying out the second row lets the search below rebind position 0 with Chitra's row.
        row(blocked.recyclerView, 1);
        blocked.etsearch.setText("chi");
        // The mobile line must be shown again on rebind, or Chitra's number would stay hidden on a
        // view that held the typed number.
        assertEquals(View.VISIBLE, row(blocked.recyclerView, 0).findViewById(R.id.tvmobile).getVisibility());
    }

    @Test
    public void upgradingTheDatabaseStartsItAfresh() {
        DBHelper db = new DBHelper(app);
        db.insertContactblock("Chitra", "5550133", "block");
        // Moving from version 1 to 2 empties the data; the insert after it succeeding shows the
        // tables are made again.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getDataAll().getCount());
        assertTrue(db.insertMessageSend("Chitra", "5550133", "12-12-2026 10:00:00", "miss"));
    }

    @Test
    public void searchNarrowsEachList() {
        ContactListActivity list = allContacts();
        // Search ignores case, so "ASH" finds Asha Rao.
        list.etsearch.setText("ASH");
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        // Search also matches the number, so "0132" finds 5550132, Bala's number.
        list.etsearch.setText("0132");
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        assertEquals("Bala", ((TextView) row(list.recyclerView, 0).findViewById(R.id.tvname)).getText().toString());

        DBHelper db = new DBHelper(app);
        db.insertContactblock("5550198", "5550198", "block");
        db.insertContactblock("5550199", "5550199", "block");
        BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        // "99" finds 5550199 but not 5550198.
        blocked.etsearch.setText("99");
        assertEquals(1, blocked.recyclerView.getAdapter().getItemCount());

        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid.etsearch.setText("chi");
        assertEquals(1, grid.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void contactGridShowsStatusesInTwoColumnsAndReloads() throws Exception {
        DBHelper db = new DBHelper(app);
        // Saved messages for Bala make the grid mark him 1.
        db.insertContact("Bala", "5550132", "a", "b", "c", "d", "e", "active");
        db.insertContactblock("Chitra", "5550133", "block");
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((GridLayoutManager) grid.recyclerView.getLayoutManager()).getSpanCount());
        // Read from the phone the first time, which does not tell blocked contacts apart.
        assertEquals("Asha Rao=0 Bala=1 Chitra=1", marks(grid.contactListModelArrayList));

        grid.btngomain.performClick();
        MainActivity reloaded = next(MainActivity.class);
        // After the refresh, the new grid marks the blocked Chitra 2.
        assertEquals("Asha Rao=0 Bala=1 Chitra=2", marks(reloaded.contactListModelArrayList));
    }

    @Test
    public void sharedHelpersShowTellAndLog() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Common.alertLeaveDialog(welcome, "Saved");
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) box.findViewById(R.id.noticeboardtext)).getText().toString());
        // The close button dismisses the leave dialog.
        box.findViewById(R.id.dialog_button_close).performClick();
        assertFalse(box.isShowing());

        Common.notification(app, "Reply sent", "To 5550131");
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Reply sent", shadowOf(notification).getContentTitle().toString());
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each call adds one line that starts with the text and " :".
        Common.addtextfile("first");
        Common.addtextfile("second");
        File log = new File(Environment.getExternalStorageDirectory(), "sayatelApp/Log/sayatelLog.txt");
        String[] lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("first :") && lines[1].startsWith("second :"));
    }
}
