/*
 * Robolectric tests that drive the database screens from ActionsActivity's grid, on a shop.db that
 * holds an items table. Each test checks the outcome in the database, in the next started intent
 * or in the latest toast. Robolectric neither starts activities nor delivers their results, so
 * each test takes the started intent, builds the target activity from it and hands any result back
 * with receiveResult.
 */
package sql.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sql.activities.Screens.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseActionsTest {

    final File storage = Environment.getExternalStorageDirectory();
    final Context context = RuntimeEnvironment.getApplication();
    final String db = storage + "/shop.db";

    ActionsActivity actions() {
        // The script creates items with the rows (1, Ann) and (2, Bob). RESULT_PATH is the extra
        // that carries the database path to the screens.
        DbHelper.executeScript(db, "create table items (id INT, name TEXT); insert into items values (1, 'Ann'); insert into items values (2, 'Bob')");
        ActionsActivity actions = Robolectric.buildActivity(ActionsActivity.class, new Intent().putExtra("RESULT_PATH", db)).setup().get();
        idle();
        return actions;
    }

    static void grid(ActionsActivity actions, int title) {
        // Grid cells are found by their key_text value, so the caption must equal the string
        // resource passed as title.
        tap((GridView) actions.findViewById(R.id.actiongrid), "key_text", actions.getString(title));
    }

    /** Taps the named row of the latest dialog's list. */
    static void pick(String name) {
        ListAdapter adapter = dialog().getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are matched with equals against the adapter's items, so the adapter must hold
            // the row text itself.
            if (name.equals(adapter.getItem(i))) {
                shadowOf(dialog()).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps its extras, such as RESULT_PATH, for the new
        // activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static String query(String db, String sql) {
        // The text form is a header line of column names followed by one line per row, as the
        // asserts below compare.
        return DbHelper.queryAsText(db, sql);
    }

    @Test
    public void newTableWithAFieldFromTheFormIsCreated() {
        ActionsActivity actions = actions();
        grid(actions, R.string.newtable);
        CreateTableActivity create = next(actions, CreateTableActivity.class);
        shadowOf(create).clickMenuItem(R.id.action_add);
        // peek leaves the intent queued for next() below. Keeping it lets receiveResult match the
        // request when the field comes back.
        Intent fieldIntent = shadowOf(create).peekNextStartedActivityForResult().intent;
        FieldActivity field = next(create, FieldActivity.class);
        ((EditText) field.findViewById(R.id.editFieldName)).setText("title");
        ((Spinner) field.findViewById(R.id.spinnerType)).setSelection(15);
        ((EditText) field.findViewById(R.id.editFieldSize)).setText("20");
        // Spinner position 15 comes out as TEXT, and the size 20 as (20), in the stored SQL. The
        // finished FieldActivity carries the field in its result intent.
        shadowOf(field).clickMenuItem(R.id.action_add);
        assertTrue(field.isFinishing());
        shadowOf(create).receiveResult(fieldIntent, Activity.RESULT_OK, shadowOf(field).getResultIntent());
        ((EditText) create.findViewById(R.id.editTableName)).setText("books");
        shadowOf(create).clickMenuItem(R.id.action_addtable);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        // The new table also gets the form's default first field, ID INT PRIMARY KEY, ahead of the
        // added title field.
        assertEquals("sql\n\"CREATE TABLE books (ID INT  PRIMARY KEY,title TEXT (20))\"",
                query(db, "select sql from sqlite_master where name = 'books'"));
    }

    @Test
    public void fieldsAreEditedSelectedAndMadePrimaryKeyAndEmptyNamesRefused() {
        CreateTableActivity create = Robolectric.buildActivity(CreateTableActivity.class, new Intent().putExtra("RESULT_PATH", db)).setup().get();
        ListView fields = create.findViewById(R.id.Fieldlist);
        // Row 0 is the default ID field of type INT, and clicking it opens FieldActivity filled
        // with that field.
        fields.performItemClick(fields.getChildAt(0), 0, 0);
        Intent editIntent = shadowOf(create).peekNextStartedActivityForResult().intent;
        FieldActivity field = next(create, FieldActivity.class);
        assertEquals("ID", ((EditText) field.findViewById(R.id.editFieldName)).getText().toString());
        assertEquals("INT", ((Spinner) field.findViewById(R.id.spinnerType)).getSelectedItem());
        ((EditText) field.findViewById(R.id.editFieldName)).setText("");
        shadowOf(field).clickMenuItem(R.id.action_add);
        assertEquals(context.getString(R.string.wrongfield), ShadowToast.getTextOfLatestToast());
        assertFalse(field.isFinishing());
        ((EditText) field.findViewById(R.id.editFieldName)).setText("key");
        shadowOf(field).clickMenuItem(R.id.action_add);
        // The edited result replaces row 0 rather than adding a row, so the list holds only key.
        shadowOf(create).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(field).getResultIntent());
        assertEquals(List.of("key"), rows(fields, "ITEM_NAME"));

        for (String name : new String[] {"name", "city"}) {
            shadowOf(create).clickMenuItem(R.id.action_add);
            Intent add = shadowOf(create).getNextStartedActivityForResult().intent;
            // These results are faked without running FieldActivity. An empty FieldSize leaves no
            // size after the type, giving "name TEXT ,".
            shadowOf(create).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("FieldName", name).putExtra("FieldType", "TEXT").putExtra("FieldSize", ""));
        }
        idle();
        // No table name has been typed yet, so creation is refused with the wrongname toast.
        shadowOf(create).clickMenuItem(R.id.action_addtable);
        assertEquals(context.getString(R.string.wrongname), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.editTableName)).setText("people");
        shadowOf(create).clickMenuItem(R.id.action_addtable);
        assertEquals("sql\n\"CREATE TABLE people (key INT  PRIMARY KEY,name TEXT ,city TEXT )\"", query(db, "select sql from sqlite_master where name = 'people'"));

        // Long clicks on rows 1 and 2 select name and city and show the Bpane bar. PKClick then
        // makes the selected fields a composite key, so key loses its own PRIMARY KEY in places.
        fields.getOnItemLongClickListener().onItemLongClick(fields, fields.getChildAt(1), 1, 1);
        assertEquals(android.view.View.VISIBLE, create.findViewById(R.id.Bpane).getVisibility());
        fields.getOnItemLongClickListener().onItemLongClick(fields, fields.getChildAt(2), 2, 2);
        fields.performItemClick(fields.getChildAt(0), 0, 0);
        create.PKClick(null);
        ((EditText) create.findViewById(R.id.editTableName)).setText("places");
        shadowOf(create).clickMenuItem(R.id.action_addtable);
        assertEquals("sql\n\"CREATE TABLE places (key INT ,name TEXT ,city TEXT ,PRIMARY KEY (name,city))\"", query(db, "select sql from sqlite_master where name = 'places'"));
        // DeleteClick removes the still selected name and city rows, leaving only key.
        create.DeleteClick(null);
        assertEquals(List.of("key"), rows(fields, "ITEM_NAME"));
    }

    @Test
    public void openTableShowsItsRowsAndDropTableDropsIt() {
        ActionsActivity actions = actions();
        grid(actions, R.string.OpenTable);
        pick("items");
        // The table screen is not built here; only the intent's target and extras are checked.
        Intent table = shadowOf(actions).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), table.getComponent().getClassName());
        assertEquals("items", table.getStringExtra("Table"));
        assertEquals(db, table.getStringExtra("RESULT_PATH"));

        grid(actions, R.string.droptable);
        pick("items");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertFalse(DbHelper.tableExists(db, "items"));
    }

    @Test
    public void databaseInfoShowsFileVersionSizeAndTables() {
        ActionsActivity actions = actions();
        grid(actions, R.string.database_info);
        String info = ((TextView) next(actions, DatabaseInfoActivity.class).findViewById(R.id.editInfo)).getText().toString();
        // Only the major SQLite version is fixed. The size must equal the file's length, and the
        // table list includes android_metadata besides items, hence the count of 2.
        assertTrue(info, info.startsWith("Database file : " + db + "\n SQLite version : 3."));
        assertTrue(info, info.contains("\n Database size : " + new File(db).length() + " byte(s)\n Permissions : r w -"));
        assertTrue(info, info.endsWith("\n Tables count : 2\n Table : android_metadata\n Table : items"));
    }

    @Test
    public void queryScreenInsertsKeywordsRunsAndKeepsTemplatesSpeechAndPicks() {
        ActionsActivity actions = actions();
        grid(actions, R.string.Query);
        SQLActivity sql = next(actions, SQLActivity.class);
        EditText editor = sql.findViewById(R.id.editSQL);
        GridView keywords = sql.findViewById(R.id.gridSQL);
        // Keyword cells bring their own spacing: bare words appended after cells 0 and 5 give "
        // Select name from items", leading space included.
        keywords.performItemClick(keywords.getAdapter().getView(0, null, keywords), 0, 0);
        editor.append("name");
        keywords.performItemClick(keywords.getAdapter().getView(5, null, keywords), 5, 5);
        editor.append("items");
        // The select is not run here but handed on in the Query extra along with the path. The
        // delete below runs at once and shows Success.
        shadowOf(sql).clickMenuItem(R.id.action_add);
        Intent table = shadowOf(sql).getNextStartedActivity();
        assertEquals(" Select name from items", table.getStringExtra("Query"));
        assertEquals(db, table.getStringExtra("RESULT_PATH"));

        editor.setText("delete from items where id = 1");
        shadowOf(sql).clickMenuItem(R.id.action_add);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("id,name\n2,Bob", query(db, "select * from items"));
        // The select and the delete are both kept, in the order they ran, in the SQLManager list.
        assertEquals(List.of(" Select name from items", "delete from items where id = 1"), new StringListPrefs("SQLManager").loadList(context));

        shadowOf(sql).clickMenuItem(R.id.action_mic);
        Intent speech = shadowOf(sql).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>(List.of("select id from items"));
        // The first recognised phrase replaces the editor's text.
        shadowOf(sql).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        assertEquals("select id from items", editor.getText().toString());

        shadowOf(sql).clickMenuItem(R.id.action_template);
        Intent pickIntent = shadowOf(sql).peekNextStartedActivityForResult().intent;
        TemplateActivity templates = next(sql, TemplateActivity.class);
        tap(templates.findViewById(R.id.templateList), "key_text", "delete from items where id = 1");
        // Picking a template only fills the editor, and the unchanged table shows the delete did
        // not run again.
        shadowOf(sql).receiveResult(pickIntent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        assertEquals("delete from items where id = 1", editor.getText().toString());
        assertEquals("id,name\n2,Bob", query(db, "select * from items"));
    }

    @Test
    public void templatesFromTheGridRunTheKeptStatement() {
        ActionsActivity actions = actions();
        // An AppConfig with the same SQLManager name fills the list that TemplateActivity shows.
        AppConfig kept = new AppConfig(context, "SQLManager");
        kept.addItem("select * from items");
        kept.addItem("update items set name = 'Cy' where id = 2");
        grid(actions, R.string.template);
        TemplateActivity templates = next(actions, TemplateActivity.class);
        tap(templates.findViewById(R.id.templateList), "key_text", "select * from items");
        Intent table = shadowOf(templates).getNextStartedActivity();
        assertEquals("select * from items", table.getStringExtra("Query"));
        // Opened from the grid, a select template is handed on in the Query extra, and the
        // template screen closes.
        assertTrue(templates.isFinishing());

        // The finishing screen is rebuilt from its own intent to tap the second template, which is
        // not a select and so runs against the database directly.
        templates = Robolectric.buildActivity(TemplateActivity.class, templates.getIntent()).setup().get();
        tap(templates.findViewById(R.id.templateList), "key_text", "update items set name = 'Cy' where id = 2");
        assertEquals("id,name\n1,Ann\n2,Cy", query(db, "select * from items"));
    }

    @Test
    public void importListsJsonAndCsvAndInsertsIntoANewOrExistingTable() {
        new File(storage, "in").mkdir();
        FileUtils.writeFile(storage + "/in/people.csv", "id,name\n3,O'Neil\n");
        FileUtils.writeFile(storage + "/more.json", "[{\"id\":\"4\",\"name\":\"Dee\"}]");
        FileUtils.writeFile(storage + "/skip.txt", "x");
        ActionsActivity actions = actions();
        grid(actions, R.string.Import);
        ImportActivity importer = next(actions, ImportActivity.class);
        ListView files = importer.findViewById(R.id.listFiles);
        // Files in subfolders are listed too; only .json and .csv files appear, as full paths,
        // with more.json first.
        assertEquals(List.of(storage + "/more.json", storage + "/in/people.csv"), rows(files, "key_text"));

        tap(files, "key_text", storage + "/more.json");
        // Without a table name the import is refused.
        assertEquals(context.getString(R.string.wrongname), ShadowToast.getTextOfLatestToast());
        ((EditText) importer.findViewById(R.id.editImport)).setText("people");
        tap(files, "key_text", storage + "/in/people.csv");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(importer.isFinishing());
        // The name field still reads people, so the JSON rows are appended to the table that the
        // CSV import created, and the apostrophe in O'Neil survives.
        tap(files, "key_text", storage + "/more.json");
        assertEquals("id,name\n3,O'Neil\n4,Dee", query(db, "select * from people"));
    }

    @Test
    public void exportWritesTheTableAsJsonOrCsvIntoStorage() {
        ActionsActivity actions = actions();
        grid(actions, R.string.Export);
        pick("items");
        // The export file name begins with the table name and a dash. Filtering by extension
        // separates this JSON file from the later CSV one.
        String[] written = storage.list((dir, name) -> name.startsWith("items-") && name.endsWith(".json"));
        assertEquals(1, written.length);
        assertEquals(context.getString(R.string.SavedTo) + " " + written[0], ShadowToast.getTextOfLatestToast());
        assertEquals("{\"values\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"id\":\"2\",\"name\":\"Bob\"}]}",
                FileUtils.readFileText(storage + "/" + written[0]));

        // The Export setting switches the next export to CSV.
        new AppConfig(context).putString("Export", "CSV");
        grid(actions, R.string.Export);
        pick("items");
        written = storage.list((dir, name) -> name.startsWith("items-") && name.endsWith(".csv"));
        assertEquals("id,name\n1,Ann\n2,Bob", FileUtils.readFileLines(storage + "/" + written[0]).trim());
    }

    @Test
    public void shareSendsTheDatabaseFileThroughAChooser() {
        ActionsActivity actions = actions();
        grid(actions, R.string.share);
        Intent chooser = shadowOf(actions).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + db), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
