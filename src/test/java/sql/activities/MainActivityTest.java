/*
 * Robolectric tests of MainActivity's file browser and drawer: how the storage folder is listed
 * and filtered, how folders are entered and left, how new databases are named and created, and
 * which screen or page each drawer item opens. Each test checks the location line, the rows' key
 * and image entries, or the next started intent.
 */
package sql.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sql.activities.Screens.*;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    final File storage = Environment.getExternalStorageDirectory();

    /**
     * Reads the location line the fragment shows above its list, compared with a "Location: "
     * prefix.
     */
    static String location(FileBrowserFragment browser) {
        return ((TextView) browser.requireView().findViewById(R.id.path)).getText().toString();
    }

    /**
     * Taking the intent removes it from Robolectric's queue of started activities, so a later call
     * sees the following one.
     */
    static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startListsFoldersThenFilesWithTheirIcons() throws Exception {
        new File(storage, "notes.txt").createNewFile();
        new File(storage, "b.sqlite").createNewFile();
        new File(storage, "x-journal").createNewFile();
        // Only real.db is a real database. The empty b.sqlite and x-journal still get the db icon,
        // so the icon follows the file name.
        DbHelper.createDatabase(org.robolectric.RuntimeEnvironment.getApplication(), storage + "/real.db");
        new File(storage, "sub").mkdir();
        new File(storage, "Zed").mkdir();
        FileBrowserFragment browser = browser(startMain());
        assertEquals("Location: " + storage.getPath(), location(browser));
        ListView list = browser.getListView();
        // The order is .. first, then folders, then files, each sorted by name with upper case
        // before lower case, hence Zed before sub.
        assertEquals(List.of("..", "Zed", "sub", "b.sqlite", "notes.txt", "real.db", "x-journal"), rows(list, "key"));
        assertEquals(List.of(R.drawable.up, R.drawable.folder, R.drawable.folder, R.drawable.db, R.drawable.file,
                R.drawable.db, R.drawable.db).toString(), rows(list, "image").toString());
    }

    @Test
    public void formatFilterAndShowRootShapeTheListing() throws Exception {
        new File(storage, "Notes.DB").createNewFile();
        new File(storage, "notes.txt").createNewFile();
        new File(storage, "sub").mkdir();
        // The filter matches .db regardless of case, keeps folders and drops other files.
        // SHOW_ROOT 0 puts a / row before the .. row.
        Intent intent = new Intent().putExtra("FORMAT_FILTER", new String[] {".db"}).putExtra("SHOW_ROOT", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertEquals(List.of("/", "..", "sub", "Notes.DB"), rows(browser(activity).getListView(), "key"));
    }

    @Test
    public void browseEntersFolderGoesUpRestoringPositionAndRefreshes() throws Exception {
        // The thirty folders dir10 to dir39 follow .. in the listing.
        for (int i = 10; i < 40; i++) new File(storage, "dir" + i).mkdir();
        new File(storage, "dir35/inner.txt").createNewFile();
        FileBrowserFragment browser = browser(startMain());
        ListView list = browser.getListView();
        tap(list, "key", "dir35");
        assertEquals("Location: " + storage + "/dir35", location(browser));
        assertEquals(List.of("..", "inner.txt"), rows(list, "key"));

        new File(storage, "dir35/late.txt").createNewFile();
        // onRefresh rereads the current folder and picks up the file made after entering it.
        browser.onRefresh();
        assertEquals(List.of("..", "inner.txt", "late.txt"), rows(list, "key"));

        tap(list, "key", "..");
        assertEquals("Location: " + storage, location(browser));
        // Going up selects the folder just left: .. is row 0 and dir10 is row 1, so dir35 is row
        // 26.
        assertEquals(26, list.getSelectedItemPosition());
    }

    @Test
    public void newDatabaseFromTheDrawerIsCreatedListedAndOpened() {
        MainActivity activity = startMain();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_new, 0);
        idle();
        // ok answers the name dialog. The file is created, listed and at once opened in
        // ActionsActivity with its path.
        ok("shop.db");
        File db = new File(storage, "shop.db");
        assertTrue(DbHelper.isSqliteFile(db.getPath()));
        assertTrue(rows(browser(activity).getListView(), "key").contains("shop.db"));
        Intent opened = next(activity);
        assertEquals(ActionsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(db.getPath(), opened.getStringExtra("RESULT_PATH"));
    }

    @Test
    public void floatingButtonAndDataNewAskForANameAndAnEmptyNameDoesNothing() {
        MainActivity activity = startMain();
        browser(activity).requireView().findViewById(R.id.fab).performClick();
        assertTrue(dialog().isShowing());
        // An empty name creates nothing, so storage stays empty and only the .. row is listed.
        ok("");
        assertEquals(0, storage.list().length);
        assertEquals(List.of(".."), rows(browser(activity).getListView(), "key"));

        // Starting with data "new" opens the same name dialog at once, and the typed name is used
        // as given, with no extension added.
        MainActivity withNew = Robolectric.buildActivity(MainActivity.class, new Intent().setData(Uri.parse("new"))).setup().get();
        idle();
        assertTrue(dialog().isShowing());
        ok("fresh");
        assertTrue(new File(storage, "fresh").exists());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndPages() {
        MainActivity activity = startMain();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        String[][] expected = {
                {"" + R.id.nav_history, HistoryActivity.class.getName()},
                {"" + R.id.nav_search, SearchActivity.class.getName()},
                {"" + R.id.nav_about, AboutActivity.class.getName()},
                {"" + R.id.nav_homepage, "http://vendor.example#sqliteapp"},
                {"" + R.id.nav_rate, "market://details?id=sql.activities"},
                {"" + R.id.nav_devpage, "market://dev?id=YOUR_DEVELOPER_ID"}};
        for (String[] item : expected) {
            nav.getMenu().performIdentifierAction(Integer.parseInt(item[0]), 0);
            Intent intent = next(activity);
            // Items that open a screen are compared by component class, and those that open a page
            // by the intent's data string.
            assertEquals(item[1], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        // Browse starts a fresh MainActivity.
        activity.Browse(null);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStoreOfTheDevice() {
        // A manufacturer or brand set through ShadowBuild switches the rating link to another
        // store's address.
        ShadowBuild.setManufacturer("Amazon");
        MainActivity kindle = startMain();
        ((NavigationView) kindle.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=sql.activities", next(kindle).getDataString());

        ShadowBuild.setManufacturer("other");
        ShadowBuild.setBrand("BlackBerry");
        MainActivity blackBerry = startMain();
        ((NavigationView) blackBerry.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("https://appworld.blackberry.com/webstore/content/YOUR_BLACKBERRY_APP_ID", next(blackBerry).getDataString());
    }

    @Test
    public void grantedStoragePermissionReloadsTheList() throws Exception {
        File later = new File(storage, "later");
        // The storage folder does not exist yet, so the browser shows / and no .. row until
        // permission is granted.
        ShadowEnvironment.setExternalStorageDirectory(later.toPath());
        MainActivity activity = startMain();
        assertEquals("Location: /", location(browser(activity)));
        assertFalse(rows(browser(activity).getListView(), "key").contains(".."));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        later.mkdir();
        new File(later, "after.txt").createNewFile();
        // Granting permission after the folder and file exist makes the browser reload at the
        // storage folder.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Location: " + later, location(browser(activity)));
        assertEquals(List.of("..", "after.txt"), rows(browser(activity).getListView(), "key"));
    }
}
