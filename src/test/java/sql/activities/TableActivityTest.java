/*
 * Robolectric tests for TableActivity on a SQLite file in the emulated external storage. Before
 * each test, createTable fills the items table with two rows, one of them a name holding an
 * escaped quote. open starts the activity with RESULT_PATH and one extra naming what to show: a
 * table, a query or JSON text. cells reads the TableLayout back as text, with row 0 as the header.
 * The tests cover cell edits and apply, adding rows through NewFieldActivity, the exports, the
 * photo, the graph link and the header colour, checking results both on screen and in the
 * database.
 */
package sql.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sql.activities.Screens.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableActivityTest {

    final File storage = Environment.getExternalStorageDirectory();
    final Context context = RuntimeEnvironment.getApplication();
    final String db = storage + "/shop.db";

    @Before
    public void createTable() {
        // The doubled quote in 'O''Hara' is SQL escaping and stores O'Hara.
        DbHelper.executeScript(db, "create table items (id INT, name TEXT); insert into items values (1, 'Ann'); insert into items values (2, 'O''Hara')");
    }

    TableActivity open(String extra, String value) {
        // RESULT_PATH names the database; the second extra chooses the source of the rows.
        Intent intent = new Intent(context, TableActivity.class).putExtra("RESULT_PATH", db).putExtra(extra, value);
        TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        idle();
        return table;
    }

    static List<List<String>> cells(TableActivity table) {
        TableLayout layout = table.findViewById(R.id.tableName);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            TableRow row = (TableRow) layout.getChildAt(i);
            List<String> cells = new ArrayList<>();
            // Every cell must be a TextView, or the cast fails.
            for (int j = 0; j < row.getChildCount(); j++) cells.add(((TextView) row.getChildAt(j)).getText().toString());
            rows.add(cells);
        }
        return rows;
    }

    static TextView cell(TableActivity table, int row, int column) {
        // Row 0 is the header, so row 1 is the first data row.
        return (TextView) ((TableRow) ((TableLayout) table.findViewById(R.id.tableName)).getChildAt(row)).getChildAt(column);
    }

    static String exported(File storage, String suffix) {
        // Exactly one file named export-…suffix must exist, or the test fails.
        String[] names = storage.list((dir, name) -> name.startsWith("export-") && name.endsWith(suffix));
        assertEquals(1, names.length);
        return FileUtils.readFileLines(storage + "/" + names[0]);
    }

    @Test
    public void rowsOfATableAQueryAndGivenJsonAreShown() {
        List<List<String>> expected = List.of(List.of("id", "name"), List.of("1", "Ann"), List.of("2", "O'Hara"));
        assertEquals(expected, cells(open("Table", "items")));
        // The query keeps the header and only the row with id 1; JSON rows take their keys as the
        // header.
        assertEquals(expected.subList(0, 2), cells(open("Query", "select * from items where id = 1")));
        assertEquals(List.of(List.of("k"), List.of("v")), cells(open("Json", "[{\"k\":\"v\"}]")));
    }

    @Test
    public void editedCellsAreUpdatedOnApplyByTheirOldValues() {
        TableActivity table = open("Table", "items");
        shadowOf(table).clickMenuItem(R.id.action_apply);
        // Applying with no edits only toasts the wrongupdate message.
        assertEquals(context.getString(R.string.wrongupdate), ShadowToast.getTextOfLatestToast());

        // Row 2 is the O'Hara row; both cells are changed through their edit dialogs, and the
        // quote in Mc'Coy tests escaping on the way back.
        cell(table, 2, 0).performClick();
        ok("20");
        cell(table, 2, 1).performClick();
        ok("Mc'Coy");
        // Edits stay on screen until apply; the database is still unchanged here.
        assertEquals(DbHelper.queryAsText(db, "select * from items"), "id,name\n1,Ann\n2,O'Hara");
        shadowOf(table).clickMenuItem(R.id.action_apply);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // Rows are matched by their old values, so only the edited row changes and row 1 keeps
        // Ann.
        assertEquals("id,name\n1,Ann\n20,Mc'Coy", DbHelper.queryAsText(db, "select * from items"));

        DbHelper.executeSql(db, "insert into items values (3, null)");
        table = open("Table", "items");
        // A row whose name is null must still be found by its old values; its id becomes 30 and
        // its name stays null.
        cell(table, 3, 0).performClick();
        ok("30");
        shadowOf(table).clickMenuItem(R.id.action_apply);
        assertEquals("id\n30", DbHelper.queryAsText(db, "select id from items where name is null"));
    }

    @Test
    public void addedRowIsInsertedWithEmptyValuesAsNull() {
        TableActivity table = open("Table", "items");
        // The fab starts NewFieldActivity for a result, passing the column names in "Field".
        table.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(table).peekNextStartedActivityForResult().intent;
        assertArrayEquals(new String[] {"id", "name"}, intent.getStringArrayExtra("Field"));
        NewFieldActivity form = Robolectric.buildActivity(NewFieldActivity.class, intent).setup().get();
        ListView fields = form.findViewById(R.id.listFields);
        ((EditText) fields.getChildAt(0).findViewById(R.id.fieldvalue)).setText("3");
        shadowOf(form).clickMenuItem(R.id.action_add);
        assertTrue(form.isFinishing());
        assertEquals("1", DbHelper.queryAsText(db, "select count(*) from items where id = 3 and name is null").split("\n")[1]);
        // Passing back RESULT_OK reloads the table, where the null shows as the text "null".
        shadowOf(table).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(List.of("3", "null"), cells(table).get(3));

        // Thirty columns make the field list longer than the screen; setSelection and idle bring
        // the last field, c29, into view so its EditText exists.
        String[] names = new String[30];
        for (int i = 0; i < names.length; i++) names[i] = "c" + i;
        DbHelper.executeSql(db, "create table wide (" + String.join(",", names) + ")");
        form = Robolectric.buildActivity(NewFieldActivity.class, intent.putExtra("Field", names).putExtra("Table", "wide")).setup().get();
        fields = form.findViewById(R.id.listFields);
        fields.setSelection(names.length - 1);
        idle();
        ((EditText) fields.getChildAt(fields.getChildCount() - 1).findViewById(R.id.fieldvalue)).setText("last");
        shadowOf(form).clickMenuItem(R.id.action_add);
        // Only c29 was filled, so c0 comes back null.
        assertEquals("c29,c0\nlast,null", DbHelper.queryAsText(db, "select c29, c0 from wide"));
    }

    @Test
    public void exportsAPhotoAndTheStorePageForTheGraph() throws Exception {
        TableActivity table = open("Table", "items");
        // Each of the export dialog's three items writes one format, so one JSON, one CSV and one
        // XML file must exist.
        for (int format = 0; format < 3; format++) {
            shadowOf(table).clickMenuItem(R.id.action_json);
            shadowOf(dialog()).clickOnItem(format);
        }
        assertEquals("{\"values\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"id\":\"2\",\"name\":\"O'Hara\"}]}\n", exported(storage, ".json"));
        assertEquals("id,name\n1,Ann\n2,O'Hara\n", exported(storage, ".csv"));
        assertTrue(exported(storage, ".xml").contains("<item name=\"name\">O'Hara</item>"));

        shadowOf(table).clickMenuItem(R.id.action_photo);
        String[] png = storage.list((dir, name) -> name.startsWith("export-") && name.endsWith(".png"));
        byte[] bytes = Files.readAllBytes(new File(storage, png[0]).toPath());
        // Bytes 1 to 3 of a PNG signature are the ASCII letters "PNG".
        assertEquals("PNG", new String(bytes, 1, 3, StandardCharsets.US_ASCII));

        shadowOf(table).clickMenuItem(R.id.action_graph);
        // The graph item opens the store page through a market: link.
        assertEquals("market://details?id=bi.activities", shadowOf(table).getNextStartedActivity().getDataString());
    }

    @Test
    public void pickedColourRedrawsTheHeaderAfterAnEdit() {
        TableActivity table = open("Table", "items");
        // The edit comes before the colour pick, so the redraw must keep the edited value Bea.
        cell(table, 1, 1).performClick();
        ok("Bea");
        shadowOf(table).clickMenuItem(R.id.action_color);
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals(List.of(List.of("id", "name"), List.of("1", "Bea"), List.of("2", "O'Hara")), cells(table));
        // The header's gradient holds the picked colour at index 1 and that colour darkened by
        // FileActions.darkenColor with factor 0.8 at index 0.
        int[] colors = ((GradientDrawable) ((TableLayout) table.findViewById(R.id.tableName)).getChildAt(0).getBackground()).getColors();
        assertEquals(0xFFC62828, colors[1]);
        assertEquals(FileActions.darkenColor(0xFFC62828, 0.8f), colors[0]);
    }
}
