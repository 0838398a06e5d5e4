/*
 * Drives the FTP work screen through Robolectric against an FTP server running inside the test,
 * checking browsing, transfers and file operations on both the remote and the local side. setUp
 * creates a temporary server home, a fake external storage with a Download folder, a self-signed
 * TLS key and a server with one writable user, and tearDown stops that server. open() builds the
 * activity with its connect task held back, logs a CkFtp2 in, injects it through reflection and
 * replays the task's success callback; the tests then click rows, menu items and dialogs.
 * Background tasks run inline on the calling thread and idle() drains the main looper, so each
 * action has finished before the next assertion.
 */
package com.free.oasis.flash_fxp;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chilkatsoft.CkFtp2;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The FTP screen, against Apache FtpServer on 127.0.0.1 with explicit TLS. All but the connect
 * begin behind the licence check: the test connects a CkFtp2 itself and hands it to the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FTPWorkActivityTest {

    /**
     * A fresh temporary root for each test, deleted afterwards, so server files and local files
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer server;
    private int port;
    /**
     * remote is the server user's home, and download is the Download folder of the faked storage;
     * copyPath starts equal to download and is read by intent() when the screen opens, so a test
     * can change it before calling open().
     */
    private File remote, download, copyPath;
    /**
     * Kept after injection so a test can still check the connection once the screen has closed.
     */
    private CkFtp2 client;
    private FTPWorkActivity activity;

    @Before
    public void setUp() throws Exception {
        remote = tmp.newFolder("remote");
        File storage = tmp.newFolder("sdcard");
        download = new File(storage, "Download");
        download.mkdir();
        copyPath = download;
        // From here on, Environment.getExternalStorageDirectory() answers the temporary sdcard
        // folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Background work runs at once, so each step ends before the next starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // keytool from the running JDK writes a PKCS12 key pair for the TLS listener; the exit
        // code has to be 0, or the server below would have no usable key.
        File keystore = new File(tmp.getRoot(), "ftp.p12");
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ftp", "-keyalg", "RSA", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "secret", "-dname", "CN=localhost", "-validity", "2").start().waitFor());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("secret");
        ssl.setKeystoreType("PKCS12");
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Pins passive data connections to the loopback address so transfers stay on this machine.
        data.setPassiveAddress("127.0.0.1");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the bound port is read back at the end of setUp
        // and passed to the screen and to the client.
        listener.setPort(0);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("kim");
        user.setPassword("pw");
        user.setHomeDirectory(remote.getPath());
        // Without WritePermission the user could only read, and the upload, rename, delete, move
        // and create folder tests would fail on the server side.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // Read only after start(), once the listener has bound its port.
        port = factory.getListener("default").getPort();
    }

    @After
    public void tearDown() {
        // Frees the port and ends any open sessions before the next test builds its own server.
        server.stop();
    }

    /**
     * The extras the screen starts from; the port goes as a String, the same way it is stored in
     * userinfo.
     */
    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), FTPWorkActivity.class)
                .putExtra("serverAddr", "127.0.0.1").putExtra("serverPort", String.valueOf(port))
                .putExtra("ftpUserID", "kim").putExtra("ftpUserPwd", "pw")
                .putExtra("copyPath", copyPath.getPath()).putExtra("serverName", "test");
    }

    /**
     * Opens the screen with ConnectAsync held back, connects a client as ConnectAsync would, hands
     * it over and runs what ConnectAsync does once connected.
     */
    private FTPWorkActivity open() throws Exception {
        // Every AsyncTask started while the screen sets up is queued here and never run, so
        // ConnectAsync cannot reach the licence check.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        activity = Robolectric.buildActivity(FTPWorkActivity.class, intent()).setup().get();
        // Restored right away so the transfer and listing tasks started later run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        client = new CkFtp2();
        // FtpProgress is an inner class of the activity, so it needs the activity instance to be
        // created.
        client.put_EventCallbackObject(activity.new FtpProgress());
        client.put_AutoGetSizeForProgress(true);
        client.put_Hostname("127.0.0.1");
        client.put_Port(port);
        client.put_Username("kim");
        client.put_Password("pw");
        client.put_AuthTls(true);
        // Both steps have to succeed, or the injected client would not be logged in.
        assertTrue(client.ConnectOnly());
        assertTrue(client.LoginAfterConnectOnly());
        // ftp is private, so reflection is the only way to hand the logged-in client to the
        // screen.
        Field ftp = FTPWorkActivity.class.getDeclaredField("ftp");
        ftp.setAccessible(true);
        ftp.set(activity, client);

        // ConnectAsync is an inner class, so its constructor takes the activity as its only
        // argument; onPostExecute(true) replays the path the screen takes after a successful
        // connect, including the first remote listing.
        Class<?> connect = Class.forName(FTPWorkActivity.class.getName() + "$ConnectAsync");
        java.lang.reflect.Constructor<?> make = connect.getDeclaredConstructor(FTPWorkActivity.class);
        make.setAccessible(true);
        Method done = connect.getDeclaredMethod("onPostExecute", Boolean.class);
        done.setAccessible(true);
        done.invoke(make.newInstance(activity), true);
        // Drains whatever onPostExecute posted so the first listing is on screen when open()
        // returns.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A RecyclerView creates child views only after a layout pass; 480 by 2000 is tall enough for
     * every row these tests create, so child index i is adapter position i.
     */
    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The shown names of a list, in order. */
    private List<String> names(int id) {
        RecyclerView list = list(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(id == R.id.rv_path ? R.id.tv_path : R.id.tv_file_name))
                    .getText().toString());
        return names;
    }

    private View item(int id, String name) {
        // The index among shown names equals the child index, because the list is laid out from
        // the top with nothing scrolled away.
        int at = names(id).indexOf(name);
        assertTrue(name + " in " + names(id), at >= 0);
        return list(id).getChildAt(at);
    }

    private void select(int id, String... names) {
        // Clicking the checkbox toggles that entry's selection, so calling this twice with one
        // name deselects it again.
        for (String name : names) item(id, name).findViewById(R.id.cb_select).performClick();
    }

    private void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /**
     * The long press opens the row's action dialog, and action is the id of a view inside that
     * dialog, such as the edit or delete entry.
     */
    private void longPressAndChoose(int id, String name, int action) {
        item(id, name).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /** Answers the latest dialog: types into its text field, if it has one, and confirms. */
    private void confirm(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // shadowOf(dialog).getView() is the view set on the dialog, which for name dialogs is the
        // text field; pass null to confirm a dialog that only asks yes or no.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parents so nested paths such as "pub/inner.txt" can be written in one
        // call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * getDeclaredMethod matches the exact declared parameter types, so types must name ArrayList
     * rather than List where the method declares ArrayList.
     */
    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = FTPWorkActivity.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(activity, args);
    }

    @Test
    public void connectIsRefusedByTheLicenceCheckAndTheScreenCloses() {
        // No executor is held here, so ConnectAsync runs for real and the licence check refuses
        // it; the screen then shows failed_connect and finishes.
        activity = Robolectric.buildActivity(FTPWorkActivity.class, intent()).setup().get();
        idle();
        assertEquals(activity.getString(R.string.failed_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browseRemoteShowsEntriesOpensFoldersAndGoesBack() throws Exception {
        write(new File(remote, "pub/inner.txt"), "inner");
        write(new File(remote, "top.txt"), "12345");
        open();
        // Sorted first because the test does not depend on the order in which the server lists
        // entries.
        assertEquals(Arrays.asList("pub", "top.txt"), sorted(names(R.id.rv_ftp)));
        String info = ((TextView) item(R.id.rv_ftp, "top.txt").findViewById(R.id.tv_file_info)).getText().toString();
        // top.txt holds five bytes, so its info line reads "5 B", followed by a separator and a
        // date and time such as 2024/01/31 09:05.
        assertTrue(info, info.matches("5 B \\| \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        item(R.id.rv_ftp, "pub").performClick();
        idle();
        // Every breadcrumb segment ends in ">", and the root shows as "/>".
        assertEquals(Arrays.asList("/>", "pub>"), names(R.id.rv_path));
        assertEquals(Arrays.asList("inner.txt"), names(R.id.rv_ftp));

        // A tap on the first segment returns to the root and lists it again.
        list(R.id.rv_path).getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("/>"), names(R.id.rv_path));
        assertEquals(Arrays.asList("pub", "top.txt"), sorted(names(R.id.rv_ftp)));

        item(R.id.rv_ftp, "pub").performClick();
        idle();
        activity.onBackPressed();
        idle();
        // pathShown() reads the bar without a fresh layout, so this checks that back made the
        // screen lay out the shorter path itself.
        assertEquals(1, pathShown());
        assertEquals(Arrays.asList("/>"), names(R.id.rv_path));
        // At the root, back does nothing: leaving goes through home.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        write(new File(remote, "new.txt"), "n");
        // The file added on the server after the listing appears only once refresh lists the
        // folder again.
        menu(R.id.action_refresh);
        assertEquals(Arrays.asList("new.txt", "pub", "top.txt"), sorted(names(R.id.rv_ftp)));
    }

    @Test
    public void browseLocalOpensFoldersCutsTheBreadcrumbAndGoesBack() throws Exception {
        write(new File(download, "a/x.txt"), "x");
        write(new File(download, "b.txt"), "b");
        open();
        // Switches to the local list, which starts at copyPath, here the Download folder.
        menu(R.id.action_storage);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_local).getVisibility());
        assertEquals(Arrays.asList("a", "b.txt"), names(R.id.rv_local));

        item(R.id.rv_local, "a").performClick();
        assertEquals(Arrays.asList("x.txt"), names(R.id.rv_local));
        // Three segments: the storage root path, Download and a.
        assertEquals(3, names(R.id.rv_path).size());
        // A tap on the last segment keeps the path; one on an earlier segment cuts back to it.
        list(R.id.rv_path).getChildAt(2).performClick();
        assertEquals(3, names(R.id.rv_path).size());
        list(R.id.rv_path).getChildAt(1).performClick();
        assertEquals(Arrays.asList("Download>"), names(R.id.rv_path).subList(1, 2));
        assertEquals(Arrays.asList("a", "b.txt"), names(R.id.rv_local));

        item(R.id.rv_local, "a").performClick();
        idle();
        activity.onBackPressed();
        idle();
        // Back from a leaves two segments, the storage root and Download.
        assertEquals(2, pathShown());
        assertEquals(Arrays.asList("a", "b.txt"), names(R.id.rv_local));
    }

    /** How many breadcrumb segments the bar shows, as the screen laid it out itself. */
    private int pathShown() {
        return ((RecyclerView) activity.findViewById(R.id.rv_path)).getChildCount();
    }

    @Test
    public void aFolderThatCannotBeOpenedKeepsThePathAndTheListing() throws Exception {
        new File(remote, "gone").mkdir();
        write(new File(remote, "top.txt"), "t");
        open();
        // The folder is removed after it was listed, so opening it fails on the server.
        new File(remote, "gone").delete();
        item(R.id.rv_ftp, "gone").performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.fail_open_dir), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("/>"), names(R.id.rv_path));
        // A failed open keeps both the old path and the old listing instead of showing an empty
        // folder.
        assertEquals(Arrays.asList("gone", "top.txt"), sorted(names(R.id.rv_ftp)));
    }

    @Test
    public void aRowBoundAgainToAnotherFileLeavesTheFirstFileSelected() throws Exception {
        write(new File(remote, "a.txt"), "a");
        write(new File(remote, "b.txt"), "b");
        write(new File(download, "c.txt"), "c");
        write(new File(download, "d.txt"), "d");
        open();
        for (int id : new int[]{R.id.rv_ftp, R.id.rv_local}) {
            if (id == R.id.rv_local) menu(R.id.action_storage);
            String first = names(id).get(0);
            select(id, first);
            // As scrolling recycles it: the first file's row now shows the second, unselected file.
            RecyclerView list = list(id);
            // Binding position 1 into the row that showed position 0 imitates recycling; the
            // rename dialog still offering the first name shows that selection is kept with the
            // entry and not with the row view.
            list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
            menu(R.id.action_rename_sel);
            assertEquals(first, ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        }
    }

    @Test
    public void browseLocalFromACopyPathThatIsTheStorageRoot() throws Exception {
        // Changed before open(), because intent() reads copyPath when the screen starts.
        copyPath = download.getParentFile();
        open();
        menu(R.id.action_storage);
        assertEquals(Arrays.asList("Download"), names(R.id.rv_local));
        // When the start folder is the storage root, the bar shows a single segment holding its
        // full path.
        assertEquals(Arrays.asList(copyPath.getPath() + ">"), names(R.id.rv_path));
    }

    @Test
    public void downloadPutsTheSelectedFilesInTheOpenLocalFolder() throws Exception {
        write(new File(remote, "get.txt"), "remote text");
        write(new File(remote, "stay.txt"), "not selected");
        open();
        select(R.id.rv_ftp, "get.txt");
        // With a remote selection, the transfer menu shows the local list and a confirm bar
        // labelled download_here; nothing is transferred until the bar is tapped.
        menu(R.id.action_updown);
        TextView confirm = activity.findViewById(R.id.tv_updown);
        assertEquals(activity.getString(R.string.download_here), confirm.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_local).getVisibility());

        confirm.performClick();
        idle();
        assertEquals("remote text", read(new File(download, "get.txt")));
        // Only the selected file is downloaded, and the local list is refreshed to show it.
        assertFalse(new File(download, "stay.txt").exists());
        assertEquals(Arrays.asList("get.txt"), names(R.id.rv_local));
    }

    @Test
    public void aFailedDownloadOrUploadIsToldAsAFailure() throws Exception {
        write(new File(remote, "get.txt"), "r");
        write(new File(download, "up.txt"), "l");
        open();
        select(R.id.rv_ftp, "get.txt");
        menu(R.id.action_updown);
        // The source is deleted after it was selected, so the transfer fails and the failure toast
        // appears.
        new File(remote, "get.txt").delete();
        activity.findViewById(R.id.tv_updown).performClick();
        idle();
        assertEquals("작업을 완료하지 못했습니다.", ShadowToast.getTextOfLatestToast());

        // Cleared so the second check cannot pass on the toast left by the download.
        ShadowToast.reset();
        select(R.id.rv_local, "up.txt");
        menu(R.id.action_updown);
        new File(download, "up.txt").delete();
        activity.findViewById(R.id.tv_updown).performClick();
        idle();
        assertEquals("작업을 완료하지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadPutsTheSelectedFilesInTheOpenRemoteFolder() throws Exception {
        new File(remote, "pub").mkdir();
        write(new File(download, "up.txt"), "local text");
        open();
        menu(R.id.action_storage);
        select(R.id.rv_local, "up.txt");
        menu(R.id.action_updown);
        // A local selection makes the transfer target the remote list, and the folder opened there
        // before confirming receives the file.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_ftp).getVisibility());
        item(R.id.rv_ftp, "pub").performClick();
        idle();

        activity.findViewById(R.id.tv_updown).performClick();
        idle();
        assertEquals("local text", read(new File(remote, "pub/up.txt")));
        assertEquals(Arrays.asList("up.txt"), names(R.id.rv_ftp));
    }

    @Test
    public void createFolderOnEitherSide() throws Exception {
        open();
        // With the remote list showing, the new folder is made on the server; after action_storage
        // the same menu item makes it locally.
        menu(R.id.action_create_folder);
        confirm("made");
        assertTrue(new File(remote, "made").isDirectory());
        assertEquals(Arrays.asList("made"), names(R.id.rv_ftp));

        menu(R.id.action_storage);
        menu(R.id.action_create_folder);
        confirm("local");
        assertTrue(new File(download, "local").isDirectory());
        assertEquals(Arrays.asList("local"), names(R.id.rv_local));
    }

    @Test
    public void renameByLongPressOrSelection() throws Exception {
        new File(remote, "pub").mkdir();
        write(new File(download, "x.txt"), "x");
        open();
        // Rename from the long press dialog; the second half renames from the selection menu
        // instead.
        longPressAndChoose(R.id.rv_ftp, "pub", R.id.ll_edit);
        confirm("pub2");
        assertTrue(new File(remote, "pub2").isDirectory());
        assertEquals(Arrays.asList("pub2"), names(R.id.rv_ftp));

        menu(R.id.action_storage);
        select(R.id.rv_local, "x.txt");
        menu(R.id.action_rename_sel);
        confirm("y.txt");
        assertEquals("x", read(new File(download, "y.txt")));
        assertEquals(Arrays.asList("y.txt"), names(R.id.rv_local));
    }

    @Test
    public void deleteFoldersByLongPressAndSelectedFiles() throws Exception {
        new File(remote, "empty").mkdir();
        write(new File(remote, "a.txt"), "a");
        write(new File(remote, "b.txt"), "b");
        write(new File(download, "full/deep/z.txt"), "z");
        write(new File(download, "c.txt"), "c");
        write(new File(download, "d.txt"), "d");
        open();
        // An empty remote folder is deleted from its row's dialog; on the local side a folder with
        // nested content is deleted as a whole.
        longPressAndChoose(R.id.rv_ftp, "empty", R.id.ll_delete);
        confirm(null);
        select(R.id.rv_ftp, "a.txt");
        menu(R.id.action_del_sel);
        confirm(null);
        assertEquals(Arrays.asList("b.txt"), Arrays.asList(remote.list()));
        assertEquals(Arrays.asList("b.txt"), names(R.id.rv_ftp));

        menu(R.id.action_storage);
        longPressAndChoose(R.id.rv_local, "full", R.id.ll_delete);
        confirm(null);
        select(R.id.rv_local, "c.txt");
        menu(R.id.action_del_sel);
        confirm(null);
        assertEquals(Arrays.asList("d.txt"), Arrays.asList(download.list()));
        assertEquals(Arrays.asList("d.txt"), names(R.id.rv_local));
    }

    @Test
    public void moveSelectedFilesIntoTheFolderOpenedAfterwards() throws Exception {
        new File(remote, "pub").mkdir();
        write(new File(remote, "m.txt"), "m");
        new File(download, "a").mkdir();
        write(new File(download, "l.txt"), "l");
        open();
        select(R.id.rv_ftp, "m.txt");
        menu(R.id.action_move_sel);
        item(R.id.rv_ftp, "pub").performClick();
        idle();
        activity.findViewById(R.id.tv_updown).performClick();
        idle();
        assertEquals("m", read(new File(remote, "pub/m.txt")));
        assertFalse(new File(remote, "m.txt").exists());
        assertEquals(Arrays.asList("m.txt"), names(R.id.rv_ftp));

        menu(R.id.action_storage);
        select(R.id.rv_local, "l.txt");
        menu(R.id.action_move_sel);
        // No idle() is needed on the local side, because these local steps complete within the
        // click.
        item(R.id.rv_local, "a").performClick();
        activity.findViewById(R.id.tv_updown).performClick();
        assertEquals("l", read(new File(download, "a/l.txt")));
        assertFalse(new File(download, "l.txt").exists());
        assertEquals(Arrays.asList("l.txt"), names(R.id.rv_local));
    }

    @Test
    public void homeAndConfirmDisconnectsAndCloses() throws Exception {
        open();
        // Home asks for confirmation; confirming closes the screen and drops the connection of the
        // injected client.
        menu(android.R.id.home);
        confirm(null);
        assertTrue(activity.isFinishing());
        assertFalse(client.CheckConnection());
    }

    @Test
    public void pathRules() throws Exception {
        // Built without setup(), so onCreate does not run and no connect is attempted; the helpers
        // called here need only the instance.
        activity = Robolectric.buildActivity(FTPWorkActivity.class, intent()).get();
        Class<?>[] list = {ArrayList.class};
        // Each segment loses its ">" and the names are joined with "/", so ["/>", "pub>", "docs>"]
        // gives "/pub/docs/", and the root alone gives "/".
        assertEquals("/pub/docs/", call("getFullPath", list, new ArrayList<>(Arrays.asList("/>", "pub>", "docs>"))));
        assertEquals("/", call("getFullPath", list, new ArrayList<>(Arrays.asList("/>"))));

        Class<?>[] inside = {String.class, File.class};
        String dir = download.getPath() + "/";
        assertEquals(true, call("isInsideDir", inside, dir, new File(dir + "a.txt")));
        // A path that climbs out with ".." counts as outside even though its text begins with dir.
        assertEquals(false, call("isInsideDir", inside, dir, new File(dir + "../a.txt")));
        // A sibling whose name starts with the folder's is outside.
        assertEquals(false, call("isInsideDir", inside, dir, new File(download.getPath() + "2/a.txt")));

        write(new File(download, "tree/sub/deep.txt"), "d");
        write(new File(download, "tree/top.txt"), "t");
        // removeDir deletes a tree with a nested folder and a file at each level, returns true,
        // and leaves no trace of tree.
        assertEquals(true, call("removeDir", new Class<?>[]{File.class}, new File(download, "tree")));
        assertFalse(new File(download, "tree").exists());
    }

    /**
     * Sorts in place and returns the same list, so it can wrap names() inside an assertion.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }
}
