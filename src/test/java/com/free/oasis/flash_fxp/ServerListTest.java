/*
 * Tests the saved server screens under Robolectric: the grid on the main screen, the add and edit
 * forms, delete by long press, and the folder picker. Rows are written and read directly through
 * MyDBManager, so each test checks the userinfo table itself and not just the screen. A started
 * activity is built from the intent its starter recorded, and its result is handed back by hand,
 * with the main looper drained so the starter has reacted before the assertions.
 */
package com.free.oasis.flash_fxp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved servers: the list, add, edit, delete and the folder picker. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    /**
     * The form fields in the order fill() writes them, which is also the column order of userinfo.
     */
    private static final int[] FIELDS = {R.id.et_server_addr, R.id.et_server_port, R.id.et_user_name,
            R.id.et_user_pwd, R.id.et_copy_path, R.id.et_ftp_name};

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        // Points external storage at a temporary folder so the folder picker lists only what the
        // browse test creates.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
    }

    /**
     * Writes a row directly with the table's column names; only user and nickname vary, because
     * rows() reports just those two.
     */
    private static void insertRow(String user, String name) {
        SQLiteDatabase db = new MyDBManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("server_ip", "127.0.0.1");
        row.put("server_port", "21");
        row.put("user", user);
        row.put("password", "pw");
        row.put("path", "/sdcard");
        row.put("ftp_nickname", name);
        db.insert("userinfo", null, row);
        db.close();
    }

    /** The rows of userinfo, each as "user/nickname". */
    private static List<String> rows() {
        // Opens its own connection each time, so the rows reflect what the screens committed.
        SQLiteDatabase db = new MyDBManager(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("select user, ftp_nickname from userinfo", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0) + "/" + c.getString(1));
        c.close();
        db.close();
        return rows;
    }

    private static View gridItem(MainActivity main, int position) {
        return itemOf((RecyclerView) main.findViewById(R.id.rv_ftp_server), position);
    }

    private static void fill(Activity activity, String... values) {
        // values[i] goes into FIELDS[i], so values must list address, port, user, password, path
        // and nickname in that order.
        for (int i = 0; i < FIELDS.length; i++) ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
    }

    /** Starts the activity that the given one asked for, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next activity started for a result, checks that it is of the expected class,
        // and builds it from that intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The result is delivered only after the activity has finished, as Android would deliver
        // it.
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        // Drains the main looper so the starter has handled the result before the test checks it.
        shadowOf(getMainLooper()).idle();
    }

    private static void longPressAndChoose(MainActivity main, int position, int action) {
        gridItem(main, position).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    @Test
    public void gridShowsSavedServersAndHintOnlyWhenEmpty() {
        // With no rows saved, the hint is shown; once rows exist it is gone and the grid holds one
        // item per row, in insertion order.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_description).getVisibility());

        insertRow("a", "first");
        insertRow("b", "second");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.tv_description).getVisibility());
        RecyclerView grid = main.findViewById(R.id.rv_ftp_server);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("second", ((TextView) gridItem(main, 1).findViewById(R.id.tv_ftp_name)).getText().toString());
    }

    @Test
    public void addSavesServerAndGridShowsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The add menu opens the add form; action_modify saves it and finishes with a result.
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddFTPServerActivity add = next(main, AddFTPServerActivity.class);
        fill(add, "10.0.0.1", "2121", "kim", "pw", "/sdcard/Download", "home");
        shadowOf(add).clickMenuItem(R.id.action_modify);

        returnResult(main, add);
        assertEquals(main.getString(R.string.successed_add_ftp), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_ftp_server)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.tv_description).getVisibility());
        // Exactly one row is saved, with the user and nickname typed in.
        assertEquals("[kim/home]", rows().toString());
    }

    @Test
    public void editUpdatesOnlyTheEditedRow() {
        insertRow("b", "first");
        insertRow("b", "second");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        longPressAndChoose(main, 1, R.id.ll_edit);
        // Edit opens the modify form prefilled from the chosen row, here the second one.
        ModifyFTPServerActivity modify = next(main, ModifyFTPServerActivity.class);
        assertEquals("b", ((EditText) modify.findViewById(R.id.et_user_name)).getText().toString());

        // The user itself changes; the row is found by the values it had, and the other row of
        // the same user stays.
        ((EditText) modify.findViewById(R.id.et_user_name)).setText("c");
        ((EditText) modify.findViewById(R.id.et_ftp_name)).setText("renamed");
        // The save button at the bottom of the form, the same action as the menu item used in the
        // add test.
        modify.findViewById(R.id.tv_modify_ftp_server).performClick();

        returnResult(main, modify);
        assertEquals(main.getString(R.string.successed_modify_ftp), ShadowToast.getTextOfLatestToast());
        assertEquals("[b/first, c/renamed]", rows().toString());
    }

    @Test
    public void deleteAfterConfirmRemovesOnlyThatRow() {
        insertRow("b", "first");
        insertRow("b", "second");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Deletes the first row after the confirm dialog; the other row of the same user stays.
        longPressAndChoose(main, 0, R.id.ll_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_ftp_server)).getAdapter().getItemCount());
        assertEquals("[b/second]", rows().toString());
    }

    @Test
    public void fieldsAreCheckedInOrderAndNothingIsSavedUntilAllAreFilled() {
        String[] values = {"10.0.0.1", "21", "kim", "pw", "/sdcard", "home"};
        // Blanks field number empty and every field after it with spaces, so whitespace alone
        // counts as empty.
        for (int empty = 0; empty < FIELDS.length; empty++) {
            AddFTPServerActivity add = Robolectric.buildActivity(AddFTPServerActivity.class).setup().get();
            fill(add, values);
            // This field and every one after it are blank: only this one is flagged.
            for (int i = empty; i < FIELDS.length; i++) ((EditText) add.findViewById(FIELDS[i])).setText("  ");
            add.findViewById(R.id.tv_modify_ftp_server).performClick();

            for (int i = 0; i < FIELDS.length; i++) {
                CharSequence error = ((EditText) add.findViewById(FIELDS[i])).getError();
                // Only the first blank field carries an error, so checking stops at the first
                // failure, and the form stays open.
                if (i == empty) assertTrue(error.length() > 0);
                else assertNull(error);
            }
            assertTrue(!add.isFinishing());
        }
        // No attempt in the loop saved anything.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void browseOpensFoldersGoesUpAndHandsThePathBack() throws Exception {
        new File(storage.getRoot(), "Music").mkdir();
        new File(storage.getRoot(), "Download/sub").mkdirs();
        new File(storage.getRoot(), "note.txt").createNewFile();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();

        AddFTPServerActivity add = Robolectric.buildActivity(AddFTPServerActivity.class).setup().get();
        add.findViewById(R.id.tv_browser).performClick();
        // Browse opens the folder picker for a result, starting at the storage root.
        SelectFolderActivity picker = next(add, SelectFolderActivity.class);
        TextView path = picker.findViewById(R.id.tv_path);
        RecyclerView list = picker.findViewById(R.id.rv_local);
        assertEquals(root, path.getText().toString());

        // [.., Download, Music]: folders alone, sorted by name under the up entry.
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is Download, since position 0 is the up entry.
        itemOf(list, 1).performClick();
        assertEquals(root + "/Download", path.getText().toString());
        itemOf(list, 1).performClick();
        assertEquals(root + "/Download/sub", path.getText().toString());
        // The up entry returns to the parent folder.
        itemOf(list, 0).performClick();
        assertEquals(root + "/Download", path.getText().toString());

        // OK hands the folder currently shown back to the form, which puts it in the copy path
        // field.
        shadowOf(picker).clickMenuItem(R.id.action_ok);
        returnResult(add, picker);
        assertEquals(root + "/Download", ((EditText) add.findViewById(R.id.et_copy_path)).getText().toString());
    }

    /**
     * Lays the list out so view holders exist; 800 pixels is enough for the few rows these tests
     * create.
     */
    private static View itemOf(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
