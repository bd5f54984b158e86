/*
 * Robolectric tests that fix, through exact expected strings, how CsvFile reads fields and JSON
 * from a file, how JsonTableUtil turns a JSON array of flat objects into CSV, XML resources and
 * SQL text, and how DbHelper classifies queries, runs scripts and reports results.
 */
package sql.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    final String dir = Environment.getExternalStorageDirectory().getPath();

    @Test
    public void csvFileSplitsFieldsKeepingEmptyOnesAndMakesJson() throws Exception {
        // The header has an empty third name, and the rows hold empty fields in the middle and at
        // the end. getField(1, …) reads the first data row, fields count from 0, and the empty
        // header becomes the JSON key "".
        FileUtils.writeFile(dir + "/t.csv", "id,name,,city\n1,Ann,,Oslo\n2,,x,\n");
        CsvFile csv = new CsvFile(dir + "/t.csv");
        assertEquals(3, csv.getColumnCount());
        assertEquals("city", csv.getHeader(3));
        assertEquals("", csv.getField(1, 2));
        assertEquals("x", csv.getField(2, 2));
        assertEquals("", csv.getField(2, 3));
        assertEquals("{\"values\":[{\"id\":\"1\",\"name\":\"Ann\",\"\":\"\",\"city\":\"Oslo\"},"
                + "{\"id\":\"2\",\"name\":\"\",\"\":\"x\",\"city\":\"\"}]}", csv.toJson());

        FileUtils.writeFile(dir + "/q.csv", "id,say\n1,He said \"hi\" \\o/\n");
        assertEquals("He said \"hi\" \\o/", new JSONObject(new CsvFile(dir + "/q.csv").toJson()).getJSONArray("values").getJSONObject(0).getString("say"));
        // An empty file and a path with no file both give an empty values array rather than
        // failing.
        FileUtils.writeFile(dir + "/empty.csv", "");
        assertEquals("{\"values\":[]}", new CsvFile(dir + "/empty.csv").toJson());
        assertEquals("{\"values\":[]}", new CsvFile(dir + "/missing.csv").toJson());
    }

    @Test
    public void jsonTablesBecomeCsvXmlCreateAndInsertText() {
        String json = "[{\"a\":\"1\",\"b\":\"O'Brien\"},{\"a\":\"2\",\"b\":\"x\"}]";
        assertEquals("a,b\n1,O'Brien\n2,x\n", JsonTableUtil.toCsv(json));
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n<item name=\"a\">1</item>\n<item name=\"b\">O'Brien</item>\n"
                + "\n<item name=\"a\">2</item>\n<item name=\"b\">x</item>\n</resources>", JsonTableUtil.toXmlResources(json));
        // Each column is declared varchar(255). toInsertSql takes the array wrapped in a values
        // object, doubles the single quote in O'Brien and ends each statement with the platform
        // line separator.
        assertEquals("Create table t (a varchar(255),b varchar(255));", JsonTableUtil.toCreateTableSql(json, "t"));
        String nl = System.getProperty("line.separator");
        assertEquals("insert into t (\"a\",\"b\" ) values ('1','O''Brien');" + nl + "insert into t (\"a\",\"b\" ) values ('2','x');" + nl,
                JsonTableUtil.toInsertSql("{\"values\":" + json + "}", "t"));
        assertEquals("", JsonTableUtil.toCsv("not json"));

        // A comma in a value makes CSV wrap the value in double quotes and double the inner
        // quotes, while the XML form escapes quotes, ampersands and angle brackets instead.
        String odd = "[{\"k\":\"a,b\",\"v\":\"say \\\"hi\\\" & <go>\"}]";
        assertEquals("k,v\n\"a,b\",\"say \"\"hi\"\" & <go>\"\n", JsonTableUtil.toCsv(odd));
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n<item name=\"k\">a,b</item>\n"
                + "<item name=\"v\">say &quot;hi&quot; &amp; &lt;go&gt;</item>\n</resources>", JsonTableUtil.toXmlResources(odd));
    }

    @Test
    public void dbHelperRules() throws Exception {
        String db = dir + "/r.db";
        assertTrue(DbHelper.isSelectQuery("SELECT * FROM t"));
        assertFalse(DbHelper.isSelectQuery("select 1") || DbHelper.isSelectQuery("") || DbHelper.isSelectQuery(null));

        // The script stops at the failing insert into the missing table. Its message names that
        // table, and row 3 after it is never added, as the next assert shows.
        assertTrue(DbHelper.executeScript(db, "create table t (id INT, name TEXT); insert into t values (1, 'a'); insert into nowhere values (2); insert into t values (3, 'c')").contains("nowhere"));
        assertEquals("{\"values\":[{\"id\":\"1\",\"name\":\"a\"}]}", DbHelper.queryTableAsJson(db, "t"));
        // A query that matches no row yields one object with every column set to an empty string,
        // while a failing query yields {}.
        assertEquals("{\"values\":[{\"id\":\"\",\"name\":\"\"}]}", DbHelper.queryAsJson(db, "select * from t where id = 9"));
        assertEquals("{}", DbHelper.queryAsJson(db, "select * from nowhere"));
        DbHelper.executeSql(db, "insert into t values (4, 'say \"hi\" \\' || char(10))");
        assertEquals("say \"hi\" \\\n", new JSONObject(DbHelper.queryAsJson(db, "select name from t where id = 4")).getJSONArray("values").getJSONObject(0).getString("name"));
        assertTrue(DbHelper.tableExists(db, "t"));
        assertFalse(DbHelper.tableExists(db, "nowhere"));
    }
}
