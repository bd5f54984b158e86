/*
 * Turns JSON table data into CSV, Android XML resources, or SQL create and insert statements.
 * Input is either an array of objects or an object that holds such an array under "values";
 * wrapValues rewrites the first form into the second, so every converter reads its rows from
 * "values". getKeys takes the column names from the first row only, in the order JSONObject
 * iterates them, and every later row is read by those names. Text that is not JSON gives an empty
 * string, or just the empty resources element for XML.
 */
package sql.activities;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTableUtil {
    public static String toCsv(String jsonString) {
        String word = "";
        if (isJson(jsonString)) {
            jsonString=wrapValues(jsonString);

            // No columns result when "values" is missing or empty, because getKeys swallows that
            // error.
            final String[] columns = getKeys(jsonString);
            String header = "";
            for (int y = 0; y < columns.length; y++) {
                // Puts a comma before every value except the first, even after an empty one.
                header += (y > 0 ? "," : "") + csvField(columns[y]);
            }
            word = header + '\n';
            try {
                final JSONObject o = new JSONObject(jsonString);
                // optJSONArray gives null when "values" is absent or not an array; the null then
                // fails at length() and is caught below, leaving only the header line.
                final JSONArray arr = o.optJSONArray("values");
                final int len = arr.length();
                final String[][] values = new String[len][];
                for (int x = 0; x < len; x++) {
                    final JSONObject each = arr.getJSONObject(x);
                    final String[] line = new String[columns.length];
                    for (int y = 0; y < columns.length; y++) {
                        final String key = columns[y];
                        // getString throws when a row lacks a column key. All rows are collected
                        // before any is appended, so one such row drops every data row and leaves
                        // the header alone.
                        line[y] = each.getString(key);
                    }
                    values[x] = line;
                }
                // Example: [{"a":"1","b":"x,y"}] gives "a,b\n1,\"x,y\"\n".
                for (final String[] x : values) {
                    String word2 = "";
                    for (int y = 0; y < x.length; y++) {
                        word2 += (y > 0 ? "," : "") + csvField(x[y]);
                    }
                    word += word2 + '\n';
                }

            } catch (final Exception e) {
                Log.i("Array error", e.toString());
            }

        }
        return word;
    }

    public static String toXmlResources(String jsonString) {
        // word2 holds the items of the row being built and is reset for each row.
        String word = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>", word2 = "";
        if (isJson(jsonString)) {
            jsonString=wrapValues(jsonString);

            final String[] columns = getKeys(jsonString);
            try {
                final JSONObject o = new JSONObject(jsonString);
                final JSONArray arr = o.optJSONArray("values");
                final int len = arr.length();
                final String[][] values = new String[len][];
                for (int x = 0; x < len; x++) {
                    final JSONObject each = arr.getJSONObject(x);
                    final String[] line = new String[columns.length];
                    for (int y = 0; y < columns.length; y++) {
                        final String key = columns[y];
                        line[y] = each.getString(key);
                    }
                    values[x] = line;
                }
                for (final String[] x : values) {
                    word2 = "";
                    int y = 0;
                    for (final String z : x) {
                        // One item per field, named after its column, both escaped for XML.
                        word2 += "\n<item name=\"" + xmlText(columns[y]) + "\">" + xmlText(z) + "</item>";
                        y++;
                    }
                    word += word2 + "\n";
                }
            } catch (final Exception e) {
                Log.i("Array error", e.toString());
            }

        }
        // The closing tag is added even when the input was not JSON or reading the rows failed.
        return word + "</resources>";
    }

    public static String toCreateTableSql(String jsonString, String tableName) {
        String word = "";
        if (isJson(jsonString)) {
            jsonString = wrapValues(jsonString);
            final String[] columns = getKeys(jsonString);
            try {
                // The table name goes in as given. Example: columns a and b with table t give
                // "Create table t (a varchar(255),b varchar(255));".
                word = "Create table " + tableName + " (";
                String word2 = "";
                for (final String column : columns) {
                    // separatorFor returns a comma only once word2 is non-empty, so the list never
                    // starts with a comma.
                    word2 += separatorFor(word2) + column + " varchar(255)";
                }

                word += word2 + ");";
            } catch (final Exception e) {
                Log.i("Array error", e.toString());
            }

        }
        return word;
    }

    public static String toInsertSql(String jsonString, String tableName) {
        String word = "";
        if (isJson(jsonString)) {
            jsonString = wrapValues(jsonString);
            try {
                String insertPrefix = "insert into " + tableName + " (";

                final String[] columns = getKeys(jsonString);
                String word2 = "";
                for (final String column : columns) {
                    // Column names are double-quoted as SQL identifiers, while values below get
                    // single quotes.
                    word2 += separatorFor(word2) + '"' + column + '"';
                }
                insertPrefix += word2 + " ) values ";

                final JSONObject o = new JSONObject(jsonString);
                final JSONArray arr = o.optJSONArray("values");
                // Without a "values" array, no statements are produced.
                if (arr != null) {
                    final int len = arr.length();
                    for (int x = 0; x < len; x++) {
                        final JSONObject each = arr.getJSONObject(x);
                        word2 = "";
                        for (int y = 0; y < columns.length; y++) {
                            final String key = columns[y];
                            // optString gives an empty string for a missing key, so that field is
                            // written as ''.
                            String value = each.optString(key);
                            if (value != null) {
                                // Quotes are doubled for SQL, so O'Brien becomes 'O''Brien'.
                                value = value.replaceAll("'", "''");
                                word2 += separatorFor(word2) + "'" + value + "'";
                            }
                        }
                        // One statement per row, each ending with the platform line separator, as
                        // in insert into t ("a","b" ) values ('1','x');
                        word += insertPrefix + "(" + word2 + ");" + System.getProperty("line.separator");
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return word;
    }

    public static String wrapValues(String jsonString) {
        if(isJsonArray(jsonString))
            jsonString = "{\"values\":" + jsonString + "}";
        return jsonString;
    }

    /**
     * A CSV field: one holding a comma, a double quote or a line break is put in double quotes,
     * with its quotes doubled; any other is kept as it is.
     */
    public static String csvField(String value) {
        // String.valueOf turns a null value into the text "null".
        value = String.valueOf(value);
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r"))
            return "\"" + value.replace("\"", "\"\"") + "\"";
        return value;
    }

    /**
     * Escapes the characters that XML text and double-quoted attributes can't hold as they are.
     */
    private static String xmlText(String value) {
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String separatorFor(final String myString) {
        return separatorIfNotEmpty(myString, ",");
    }

    public static String separatorIfNotEmpty(final String myString, final String separator) {
        // Both null and "" count as empty and get no separator.
        return myString == null || myString.length() == 0 ? "" : separator;
    }

    public static String[] getKeys(String jsonString) {
        return getKeys(jsonString, "values");
    }

    public static String[] getKeys(String jsonString, String arrayName) {
        final ArrayList<String> columnsList = new ArrayList<>();
        if (isJson(jsonString)) {
            // wrapValues always wraps an array under "values", whatever arrayName is.
            jsonString = wrapValues(jsonString);
            try {
                final JSONObject o = new JSONObject(jsonString);
                final JSONArray arr = o.optJSONArray(arrayName);
                if (arr != null) {
                    // On an empty array this throws; the exception is caught and an empty key list
                    // is returned.
                    final JSONObject first = arr.getJSONObject(0);
                    for (final Iterator<String> it = first.keys(); it.hasNext(); ) {
                        columnsList.add(it.next());
                    }
                }
            } catch (final Exception e) {
                Log.i("Array error", e.toString());
            }
        }
        return columnsList.toArray(new String[columnsList.size()]);
    }

    public static boolean isJsonArray(String json) {
        try {
            new JSONArray(json);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Accepts either a JSON object or a JSON array; null and "" are rejected before any parsing.
     */
    public static boolean isJson(String json) {
        if (json == null || json.equals(""))
            return false;
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            try {
                new JSONArray(json);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }
}
