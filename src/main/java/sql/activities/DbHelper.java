/*
 * Runs raw SQL against a database file given by path and reports the results as text, JSON or an
 * adapter of table names. Every static method opens its own connection, closes it before
 * returning, and shares no state with the others. queryAsJson and queryAsText walk a cursor row by
 * row and join the pieces with the comma and empty-check helpers. getDatabaseInfo builds its
 * report from getSqliteVersion and getTableNames. getTableNames is the only method that opens a
 * database through the helper instance, whose lifecycle callbacks are empty.
 */
package sql.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * SQLite helper with static utilities for inspecting and querying database files.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * getTableNames calls this with the file path as the name and version 1.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns "," for any non-empty value and "" otherwise, so the first piece of a joined string
     * gets no leading comma: "" gives "", "a" gives ",".
     */
    public static String separatorIfNotEmpty(String value) {
        return valueIfNotEmpty(value, ",");
    }

    private static String commaIfNotEmpty(String value) {
        return valueIfNotEmpty(value, ",");
    }

    /**
     * Returns result only when value is non-null and non-empty; result itself is not checked.
     */
    public static String valueIfNotEmpty(String value, String result) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return result;
    }

    private static String ifNotEmpty(String value, String result) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return result;
    }

    /**
     * Builds one permission flag, so a readable file gives "r" and an unreadable one gives "-".
     */
    private static String flagOrDash(boolean yes, String value) {
        if (!yes) {
            return "-";
        }

        return value;
    }

    /**
     * Opening creates the file if it is missing and then closes it at once. A failure is logged
     * with the path and swallowed, so the caller gets no signal.
     */
    public static void createDatabase(Context context, String databasePath) {
        try {
            SQLiteDatabase db =
                    context.openOrCreateDatabase(
                            databasePath, SQLiteDatabase.OPEN_READWRITE, null);
            if (db != null) {
                db.close();
            }
        } catch (Exception ex) {
            Log.i("File ", databasePath);
            ex.printStackTrace();
        }
    }

    /**
     * Execute Select statement
     * @param databasePath Database file path.
     * @param query Select statement.
     * @return String in JSON format.
     */
    public static String queryAsJson(String databasePath, String query) {
        // Every value is written as a JSON string through getString, so numbers come out quoted
        // and SQL NULL becomes "null"; names and values are escaped by JSONObject.quote. Two rows
        // (id 1, a) and (id 2, b) give {"values":[{"id":"1","name":"a"},{"id":"2","name":"b"}]}.
        String result = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db =
                    SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            cursor = db.rawQuery(query, null);
            int rows = cursor.getCount();
            String values = "";
            // A query with no rows skips the row loop and gets a single object of column names
            // instead.
            if (rows > 0) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String colValue = "";
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            colValue +=
                                    separatorIfNotEmpty(colValue)
                                            + JSONObject.quote(cursor.getColumnName(i))
                                            + ":"
                                            + JSONObject.quote(String.valueOf(cursor.getString(i)));
                        }
                        // Rows are joined as objects with commas between them, none before the
                        // first.
                        values += commaIfNotEmpty(values) + "{" + colValue + "}";
                        cursor.moveToNext();
                    }
                }
            } else {
                // For columns id and name this gives {"values":[{"id":"","name":""}]}, so the
                // caller still sees the columns.
                values = appendColumnNames(values, cursor);
            }
            cursor.close();
            db.close();
            result = "{\"values\":[" + values + "]}";
        } catch (Exception ex) {
            Log.i("Ex", ex.toString());
            if (cursor != null) cursor.close();
            if (db != null) db.close();
            // On any failure the connection is closed and "{}" is returned, which has no "values"
            // key.
            result = "{}";
        }
        return result;
    }

    /**
     * Execute Select statement
     * @param databasePath Database file path.
     * @param tableName Table name.
     * @return String in JSON format.
     */
    public static String queryTableAsJson(String databasePath, String tableName) {
        // The table name is put into the statement exactly as given.
        return queryAsJson(databasePath, "SELECT * FROM " + tableName);
    }

    /**
     * Only SQLiteException is caught. If the open fails, db stays null, which makes the result
     * false.
     */
    public static boolean canOpenDatabase(String databasePath) {
        boolean result = true;
        SQLiteDatabase db = null;
        try {
            db =
                    SQLiteDatabase.openDatabase(
                            databasePath, null, SQLiteDatabase.OPEN_READONLY);
            db.close();
        } catch (SQLiteException e) {
            Log.e("DBHelper", e.toString());
        }
        // A read-only open reads nothing of the file, so the header tells a database from any other file.
        if (db == null || !isSqliteFile(databasePath)) result = false;
        return result;
    }

    public static boolean isSqliteFile(String databasePath) {
        boolean result = false;
        File f = new File(databasePath);
        if (f.exists()) {
            // canRead is stored in result, but the header check overwrites it; an unreadable file
            // stays false.
            if ((result = f.canRead())) {
                try {
                    FileReader reader = new FileReader(f);
                    char[] header = new char[16]; // The SQLite header string is set in the first 16 bytes
                    // read may return fewer than 16 chars, and any slots it leaves unfilled keep
                    // their initial '\0'.
                    reader.read(header, 0, 16);
                    String id = String.valueOf(header);
                    reader.close();
                    // If header string equals to "SQLite format 3\0" then this is the SQLite database file
                    result = id.equals("SQLite format 3\0");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Appends path, SQLite version, size, permissions and table names as lines. An exception stops
     * the appending but keeps the text built so far. For example, a null adapter from
     * getTableNames ends the report after the permissions.
     */
    public static String getDatabaseInfo(Context context, String databasePath) {
        String result = "Database file : " + databasePath;

        try {
            File f = new File(databasePath);
            result += "\n SQLite version : " + getSqliteVersion();
            result += "\n Database size : " + String.valueOf(f.length()) + " byte(s)";
            result += "\n Permissions : ";
            result += flagOrDash(f.canRead(), "r") + " ";
            result += flagOrDash(f.canWrite(), "w") + " ";
            result += flagOrDash(f.canExecute(), "x");
            ArrayAdapter<String> adapter = getTableNames(databasePath, context);
            result += "\n Tables count : " + String.valueOf(adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                result += "\n Table : " + adapter.getItem(i);
            }
        } catch (Exception ex) {
            Log.e("DBHelper", ex.toString());
        }
        return result;
    }

    public static String getSqliteVersion() {
        // An in-memory database is used, so no file is opened or created just to ask for the
        // library version.
        SQLiteDatabase db =
                SQLiteDatabase.openOrCreateDatabase(":memory:", null);
        Cursor c = db.rawQuery("select sqlite_version() AS sqlite_version", null);
        String result = "";
        while (c.moveToNext()) {
            result = result + c.getString(0);
        }
        c.close();
        db.close();
        return result;
    }

    /**
     * Returns null if opening or querying fails, so callers must check before calling getCount.
     */
    public static ArrayAdapter<String> getTableNames(String databasePath, Context context) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.singlerow);
            DbHelper dbHelper = new DbHelper(context, databasePath, null, 1);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c =
                    db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // The column is looked up by name, matching the single column selected above.
                    adapter.add(c.getString(c.getColumnIndex("name")));
                    c.moveToNext();
                }
            }
            c.close();
            db.close();
            return adapter;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Tests for the two words as substrings, ignoring case through Locale.US. "SELECT id FROM t"
     * gives true, and so does any text containing both words, such as "insert into t select * from
     * u".
     */
    public static boolean isSelectQuery(String query) {
        boolean result = false;
        if (query != null && !query.equals("")) {
            if (query.toLowerCase(Locale.US).contains("select")
                    && query.toLowerCase(Locale.US).contains("from")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The read-only open is not inside a try, so a missing or unreadable file makes this throw
     * instead of returning false. The table name is passed as a bound argument.
     */
    public static boolean tableExists(String databasePath, String table) {
        int count = 0;
        int MIN_COL_COUNT = 0;
        SQLiteDatabase db =
                SQLiteDatabase.openDatabase(
                        databasePath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor =
                db.rawQuery(
                        "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                        new String[] {table});
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
            db.close();
            // More than zero matching sqlite_master rows means the table exists.
            if (count > MIN_COL_COUNT) { // table found
                return true;
            }
        }
        return false;
    }

    /**
     * No schema is created, so the helper only opens a file as it already is.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * An empty override stops the base class from throwing when the file's stored version is above
     * the 1 passed in by getTableNames.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Runs one statement with execSQL and returns "Success" or the exception text, so callers tell
     * the outcome by comparing strings.
     */
    public static String executeSql(String databasePath, String sql) {
        SQLiteDatabase db = null;
        try {
            db =
                    SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            db.execSQL(sql);
            db.close();
            return "Success";
        } catch (Exception ex) {
            if (db != null) db.close();
            return ex.toString();
        }
    }

    public static String executeScript(String databasePath, String sql) {
        SQLiteDatabase db = null;
        try {
            db =
                    SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Splits on each ';' and runs each non-blank piece in order. No transaction is opened
            // here, so statements before a failing one stay applied.
            String[] statements = sql.split(";");
            for (String statement : statements) {
                if (!statement.trim().equals("")) {
                    db.execSQL(statement);
                }
            }
            if (db != null) {
                db.close();
            }
            return "Success";
        } catch (Exception ex) {
            if (db != null) db.close();
            return ex.toString();
        }
    }

    /**
     * Joins the parts as given and wraps only setValue in single quotes: ("t","name","a","id=1")
     * gives "update t set name='a' where id=1".
     */
    public static String buildUpdateQuery(String table, String setColumn, String setValue, String condition) {
        return "update " + table + " set " + setColumn + "='" + setValue + "' where " + condition;
    }

    private static String appendColumnNames(String values, Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                String[] columnNames = cursor.getColumnNames();
                String colValue = "";
                for (String columnName : columnNames) {
                    // Each column maps to an empty string. Names are put inside quotes as they
                    // are, without JSONObject.quote.
                    colValue += commaIfNotEmpty(colValue) + "\"" + columnName + "\":" + "\"\"";
                }
                values += commaIfNotEmpty(values) + "{" + colValue + "}";
            }
        } catch (Exception ex) {
            Log.e("Exception","Get column name function is failed with message : " + ex.toString());
        }
        return values;
    }

    /**
     * Execute Select statement
     * @param databasePath Database file path.
     * @param query Select statement.
     * @return String result.
     */
    public static String queryAsText(String databasePath, String query) {
        // The first line holds the column names and each later line holds one row, with fields
        // separated by commas and quoted where JsonTableUtil.csvField needs it. On failure the
        // result is "".
        ArrayList<String> rows = new ArrayList<>();
        String result = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db =
                    SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            cursor = db.rawQuery(query, null);

            String headerSQL = "";
            for (String columnName : cursor.getColumnNames()) {
                // The first line lists the column names even when the query returns no rows.
                headerSQL += commaIfNotEmpty(headerSQL) + JsonTableUtil.csvField(columnName);
            }
            rows.add(headerSQL);
            int rowCount = cursor.getCount();
            if (rowCount > 0) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String rowSQL = "";
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // An explicit index check puts commas between fields, because an empty
                            // field value would trip commaIfNotEmpty.
                            rowSQL += (i > 0 ? "," : "") + JsonTableUtil.csvField(cursor.getString(i));
                        }
                        rows.add(rowSQL);
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
            db.close();
            for (int i = 0; i < rows.size(); i++) {
                // Lines are joined with "\n", so header "id,name" and row "1,a" give
                // "id,name\n1,a".
                result += ifNotEmpty(result,"\n") + rows.get(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return result;
    }
}
