/*
 * Walks the journal screens, SaveSession and History, under Robolectric and checks the rows that
 * ContactDatabase keeps. Each step follows the started intent to the activity the manifest
 * resolves for it. The breathing loop never runs here, so in the save test a session's length
 * comes from 125 seconds of main looper time. Rows store the date as epoch milliseconds and the
 * length as milliseconds, both as strings. The screens show the date in the "LLL-dd HH:mm" pattern
 * and the length as mm:ss. historyWithOneSession seeds one row before opening History.
 */
package com.dorbelix.buddhabreath;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {
    /**
     * A fixed epoch-millis timestamp for the seeded row; tests format it with the same pattern the
     * screens use.
     */
    private static final long LAST_MONTH = 1_790_000_000_000L;

    @Before
    public void setUp() {
        Defaults.restore();
        // the breathing loop is not part of the journal: it never runs here
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives the activity to resumed, so its views and list are filled.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that the activity has just asked for. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent is resolved through the manifest, so an action or class that no activity
        // declares fails here.
        return open(StartApp.classOf(from.getPackageManager(), next), next);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<Contact> saved() {
        // A new database helper on the application context reads what the screens wrote.
        return new ContactDatabase(RuntimeEnvironment.getApplication()).getAllContacts();
    }

    private static TextView row(History history, int row, int id) {
        ListView list = history.findViewById(R.id.list);
        return list.getChildAt(row).findViewById(id);
    }

    private static History historyWithOneSession() {
        new ContactDatabase(RuntimeEnvironment.getApplication())
                .insertContact(new Contact(null, "calm", String.valueOf(LAST_MONTH), "125000"));
        return open(History.class, new Intent());
    }

    @Test
    public void saveStoresTheSessionAndTheJournalListsIt() throws Exception {
        Breath breath = open(Breath.class, new Intent());
        breath.findViewById(R.id.play1).performClick();
        // 125 seconds of main looper time, so Stop records 125000 ms.
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
        breath.findViewById(R.id.reset1).performClick();
        breath.findViewById(R.id.save1).performClick();

        SaveSession save = (SaveSession) follow(breath);
        assertEquals("02:05", text(save, R.id.add_length));
        assertEquals(new SimpleDateFormat("LLL-dd HH:mm").format(System.currentTimeMillis()), text(save, R.id.add_date));
        // Date and length are shown but cannot be edited.
        assertFalse(save.findViewById(R.id.add_date).isEnabled());
        assertFalse(save.findViewById(R.id.add_length).isEnabled());
        ((EditText) save.findViewById(R.id.add_comment)).setText("slow and even");
        save.findViewById(R.id.add_save_btn).performClick();

        History history = (History) follow(save);
        // Idling lets the list fill its rows before they are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("slow and even", row(history, 0, R.id.user_comment_txt).getText().toString());
        assertEquals("02:05", row(history, 0, R.id.user_length_txt).getText().toString());
        assertEquals(text(save, R.id.add_date), row(history, 0, R.id.user_date_txt).getText().toString());
        // The database keeps the length in ms as a string.
        assertEquals("125000", saved().get(0).getLength());
    }

    @Test
    public void journalButtonsLeaveWithoutSaving() throws Exception {
        // A recorded length lets SaveSession open as a new entry without running a session.
        Breath.sessionDuration = 60000L;
        SaveSession save = open(SaveSession.class, new Intent().putExtra("called", "add"));
        save.findViewById(R.id.add_view_all).performClick();
        assertEquals(History.class, follow(save).getClass());
        // View All leaves for History and stores nothing.
        assertTrue(saved().isEmpty());

        History history = open(History.class, new Intent());
        history.findViewById(R.id.add_btn).performClick();
        assertEquals(Breath.class, follow(history).getClass());
        ((ViewGroup) history.findViewById(R.id.add_btn).getParent()).getChildAt(1).performClick();
        // The second child of the add button's parent also leads back to Breath.
        assertEquals(Breath.class, follow(history).getClass());
    }

    @Test
    public void editChangesOnlyTheComment() throws Exception {
        History history = historyWithOneSession();
        assertEquals(new SimpleDateFormat("LLL-dd HH:mm").format(LAST_MONTH), row(history, 0, R.id.user_date_txt).getText().toString());
        row(history, 0, R.id.btn_update).performClick();

        // Update on row 0 opens SaveSession filled from that row.
        SaveSession edit = (SaveSession) follow(history);
        assertEquals("calm", text(edit, R.id.add_comment));
        assertEquals("02:05", text(edit, R.id.add_length));
        assertEquals(new SimpleDateFormat("LLL-dd HH:mm").format(LAST_MONTH), text(edit, R.id.add_date));
        ((EditText) edit.findViewById(R.id.add_comment)).setText("calmer");
        edit.findViewById(R.id.update_btn).performClick();

        // Only the comment changes; the date and the 125000 ms length stay as seeded.
        Contact row = saved().get(0);
        assertEquals("calmer", row.getComment());
        assertEquals(String.valueOf(LAST_MONTH), row.getDatetime());
        assertEquals("125000", row.getLength());
        History after = (History) follow(edit);
        shadowOf(getMainLooper()).idle();
        assertEquals("calmer", row(after, 0, R.id.user_comment_txt).getText().toString());

        row(after, 0, R.id.btn_update).performClick();
        edit = (SaveSession) follow(after);
        edit.findViewById(R.id.update_view_all).performClick();
        // From the edit screen, View All leads to Breath, not History.
        assertEquals(Breath.class, follow(edit).getClass());
    }

    @Test
    public void deleteAsksAndOnlyOkRemovesTheRow() {
        History history = historyWithOneSession();
        row(history, 0, R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Cancel leaves the row in the database.
        assertEquals(1, saved().size());

        row(history, 0, R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(saved().isEmpty());
        // OK removes the row from both the database and the list.
        assertEquals(0, ((ListView) history.findViewById(R.id.list)).getCount());
    }
}
