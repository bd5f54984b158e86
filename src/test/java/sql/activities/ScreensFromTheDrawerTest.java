/*
 * Robolectric tests for the screens reached from the drawer: history, stored lists, file search,
 * about, the form loaded from a URL, the text editor and the theme overlay helper a_2.c. Each test
 * writes its files under the emulated external storage, builds the activity, drives it through the
 * Screens helpers and then checks list rows, started intents, toasts and files on disk. Tests that
 * involve background threads join those threads and idle the main looper before asserting, so
 * results posted back to the UI are visible.
 */
package sql.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sql.activities.Screens.*;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.theme.a.a_2;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreensFromTheDrawerTest {

    /**
     * The emulated external storage directory that every file in these tests is written under.
     */
    final File storage = Environment.getExternalStorageDirectory();
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void historyListsOpenedFilesOpensDeletesCheckedAndClears() throws Exception {
        String a = storage + "/a.json", b = storage + "/b.json";
        FileUtils.writeFile(a, "[{\"n\":\"1\"}]");
        FileUtils.writeFile(b, "[{\"n\":\"2\"}]");
        MainActivity main = startMain();
        // Opening the files records them in the history, a first and then b, which is the order
        // the rows must appear in.
        FileActions.openFile(a, main);
        FileActions.openFile(b, main);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = history.getListView();
        assertEquals(List.of(a, b), rows(list, "key_text"));

        // The permissions are set before the tap and checked after it, which shows that opening
        // from the history leaves the file's mode unchanged.
        Files.setPosixFilePermissions(Paths.get(b), PosixFilePermissions.fromString("rw-r--r--"));
        tap(list, "key_text", b);
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(b))));
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(b, opened.getStringExtra("RESULT_PATH"));

        // clearChoices leaves only row 0 (a) checked, so DeleteClick removes a and keeps b.
        list.clearChoices();
        list.setItemChecked(0, true);
        history.DeleteClick(null);
        assertEquals(List.of(b), rows(history.getListView(), "key_text"));

        shadowOf(history).clickMenuItem(R.id.action_clear);
        // Clearing asks for confirmation first; ok(null) presses the positive button without
        // typing anything.
        ok(null);
        assertEquals(List.of(), rows(history.getListView(), "key_text"));
        // The stored list is empty too, not only the screen.
        assertEquals(List.of(), new StringListPrefs(null).loadList(context));
    }

    @Test
    public void listPrefsSkipDuplicatesRemoveByIndexAndClear() {
        AppConfig config = new AppConfig(context, "list");
        // addItem skips the empty string, null and a value already stored, so the six inputs leave
        // a, b, c.
        for (String item : new String[] {"a", "b", "a", "", null, "c"}) config.addItem(item);
        assertEquals(List.of("a", "b", "c"), new StringListPrefs("list").loadList(context));
        // Index 1 removes "b"; index 7 is out of range and changes nothing, without throwing.
        config.removeItem(1);
        config.removeItem(7);
        assertEquals(List.of("a", "c"), new StringListPrefs("list").loadList(context));
        config.putString("filename", "x");
        // clearPreferences wipes every key in these preferences, so "filename" falls back to the
        // default.
        config.clearPreferences();
        assertEquals(List.of(), new StringListPrefs("list").loadList(context));
        assertEquals("none", config.getString("filename", "none"));
    }

    @Test
    public void searchListsMatchingPathsIgnoringCaseAndOpensOne() throws Exception {
        // The query "dEEp" in mixed case must match the "Deep" folder in a path and "deep.log",
        // but not other.txt.
        new File(storage, "Deep/Er").mkdirs();
        FileUtils.writeFile(storage + "/Deep/Er/Report.TXT", "r");
        FileUtils.writeFile(storage + "/deep.log", "d");
        FileUtils.writeFile(storage + "/other.txt", "o");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editSearch)).setText("dEEp");
        // Threads are snapshotted before the search starts, so only the threads it starts are
        // joined afterwards, each for at most 5 s.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        search.findViewById(R.id.fabSearch).performClick();
        ListView list = search.findViewById(R.id.listSearch);
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (!running.contains(thread)) thread.join(5000);
        // The list is still empty after the threads finish because results reach the adapter
        // through posts to the main looper, which have not run yet.
        assertEquals(0, list.getAdapter().getCount());
        // Polls at most 500 times 10 ms, about 5 s, idling each time until both matches have
        // arrived.
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        List<String> found = rows(list, "key_text");
        // Sorted because the order in which results arrive is not fixed.
        found.sort(null);
        assertEquals(List.of(storage + "/Deep/Er/Report.TXT", storage + "/deep.log"), found);
        tap(list, "key_text", storage + "/deep.log");
        // Tapping a .log result opens it in TextEditActivity.
        assertEquals(TextEditActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version name shown must be "1.0".
        assertEquals("1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
    }

    @Test
    public void formListsTheNamesFromTheUrlOrToastsWithoutNetwork() throws Exception {
        // The body wraps objects in a "values" array; only each object's "name" is listed, and
        // Bob's extra "age" is ignored.
        HttpServer server = serve("{\"values\":[{\"name\":\"Ann\"},{\"name\":\"Bob\",\"age\":\"3\"}]}");
        try {
            Intent intent = new Intent(context, FormActivity.class).putExtra("url", url(server));
            FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
            // loadThread is the form's loading thread; joining it and then idling delivers the
            // result it posted to the main thread.
            form.loadThread.join(5000);
            idle();
            assertEquals(List.of("Ann", "Bob"), rows(form.findViewById(R.id.listForm), "key_text"));
        } finally {
            server.stop(0);
        }
        // With no active network the form shows a toast instead of loading; port 1 would not
        // answer anyway.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(FormActivity.class, new Intent().putExtra("url", "http://127.0.0.1:1/")).setup();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textEditorLoadsAndSavesTheFileOpenedFromTheBrowser() throws Exception {
        FileUtils.writeFile(storage + "/notes.txt", "one\ntwo\n");
        MainActivity main = startMain();
        // In the browser rows are keyed by "key" and hold bare file names; a .txt file starts
        // TextEditActivity.
        tap(browser(main).getListView(), "key", "notes.txt");
        Intent intent = shadowOf(main).getNextStartedActivity();
        TextEditActivity editor = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        EditText text = editor.findViewById(R.id.editTextGG);
        assertEquals("one\ntwo\n", text.getText().toString());
        text.append("three\n");
        File notes = new File(storage, "notes.txt");
        // Replacing the file with a directory makes the save fail: the toast shows the error text
        // plus the path, and the editor stays open.
        notes.delete();
        notes.mkdir();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(context.getString(R.string.error) + " " + notes, ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // A second editor opened while notes.txt is a directory cannot load it and finishes at
        // once.
        assertTrue(Robolectric.buildActivity(TextEditActivity.class, intent).setup().get().isFinishing());
        notes.delete();
        // With the directory gone the save writes the appended text and closes the editor.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("one\ntwo\nthree\n", FileUtils.readFileLines(storage + "/notes.txt"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void themeOverlayWrapsOnceAndAppliesTheViewTheme() {
        MainActivity activity = startMain();
        int style = com.google.android.material.R.style.Widget_MaterialComponents_BottomAppBar_Colored;
        int overlay = com.google.android.material.R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary;
        // With a style that names a theme overlay, a_2.c wraps the activity in a
        // ContextThemeWrapper that carries that overlay.
        Context wrapped = a_2.c(activity, null, 0, style);
        assertEquals(overlay, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Passing the wrapped context again returns it unchanged, so the overlay is applied only
        // once; style 0 returns the activity itself.
        assertSame(wrapped, a_2.c(wrapped, null, 0, style));
        assertSame(activity, a_2.c(activity, null, 0, 0));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.theme, "@style/Theme.MaterialComponents.Light").build();
        // An android:theme attribute in the view's attributes gives a new themed context, and its
        // colorPrimary must resolve to the asserted value.
        Context themed = a_2.c(activity, attrs, 0, style);
        assertNotSame(activity, themed);
        TypedValue primary = new TypedValue();
        themed.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(0xFF6200EE, primary.data);
    }
}
