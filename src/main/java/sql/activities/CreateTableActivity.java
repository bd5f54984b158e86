/*
 * Builds a CREATE TABLE statement from a list of field definitions and runs it on the database
 * whose path arrives in RESULT_PATH. fieldList holds one map per field with ITEM_NAME, ITEM_SPIN
 * (the type) and ITEM_SIZE, is shown through fieldAdapter and starts with ID INT as the primary
 * key. Tapping a row or the add menu item starts FieldActivity, whose result onActivityResult
 * writes back; long presses select rows for the Delete and Primary key buttons, and the create
 * menu item assembles and executes the SQL, closing the screen on success.
 */
package sql.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import common.base.BaseActivity;

public class CreateTableActivity extends BaseActivity {
    /**
     * Backing list of fieldAdapter; row positions in it double as request codes, so every change
     * must be followed by notifyDataSetChanged or a rebuild through setupFieldList.
     */
    private ArrayList<HashMap<String, Object>> fieldList = new ArrayList<HashMap<String,Object>> ();
    ListView fieldListView=null;
    SimpleAdapter fieldAdapter=null;
    /**
     * One field name, or several joined by commas for a composite key; empty means no key.
     */
    String primaryKeyField="";
    String dbPath="";

    /**
     * Runs on create and after each delete: it makes a new adapter over the same fieldList,
     * reattaches both listeners and hides the button pane until a row is selected again.
     */
    private void setupFieldList() {
        fieldAdapter = new SimpleAdapter(this, fieldList, R.layout.field_item,
                new String[] {
                        "ITEM_NAME",
                        "ITEM_SPIN",
                        "ITEM_SIZE"
                }, new int[] {
                R.id.textFieldName,
                R.id.textFieldType,
                R.id.textFieldSize
        }
        );

        fieldListView=  (ListView) findViewById(R.id.Fieldlist);
        if (fieldListView!=null) {
            fieldListView.setAdapter(fieldAdapter);
            fieldListView.setCacheColorHint(0);
        }

        LinearLayout bPane = (LinearLayout) findViewById(R.id.Bpane);
        if (bPane!=null) {
            bPane.setVisibility(android.view.View.GONE);
        }


        fieldListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once multiple choice is on, a tap toggles the row's checked state; undo it, so
                // only long presses select rows for Delete and Primary key.
                fieldListView.setItemChecked(position, !fieldListView.isItemChecked(position));
                String fieldName = ((TextView)view.findViewById(R.id.textFieldName)).getText().toString();
                String fieldType = ((TextView)view.findViewById(R.id.textFieldType)).getText().toString();
                String fieldSize = ((TextView)view.findViewById(R.id.textFieldSize)).getText().toString();


                Intent intent = new Intent(CreateTableActivity.this,FieldActivity.class);

                intent.putExtra("FieldName", fieldName);
                intent.putExtra("FieldType", fieldType);
                intent.putExtra("FieldSize", fieldSize);
                // The request code is the row's position plus one, so onActivityResult replaces
                // this field; openAddField uses 0.
                startActivityForResult(intent, position + 1);
            }
        });


        // long click toggles the selection; the button pane shows while any field is selected
        fieldListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                // Multiple choice is first switched on at a long press, so before that taps cannot
                // leave rows checked.
                fieldListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                LinearLayout bPane = (LinearLayout) findViewById(R.id.Bpane);
                boolean checked = fieldListView.isItemChecked(position);
                fieldListView.setItemChecked(position, !checked);

                // checked is the state before the toggle: false means the row was just selected,
                // so it turns blue and the pane shows; otherwise the row is cleared and the pane
                // hides only when no row is still checked.
                if (!checked) {
                    view.setBackgroundColor(Color.BLUE);
                    bPane.setVisibility(android.view.View.VISIBLE);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                    boolean any = false;

                    for (int i = fieldList.size() - 1; i >= 0; i--) {
                        if (fieldListView.isItemChecked(i)) {
                            any = true;
                            break;
                        }
                    }

                    if (!any) bPane.setVisibility(android.view.View.GONE);
                }

                fieldAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private void addField(String name, String type, String size) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ITEM_NAME", name);
        map.put("ITEM_SPIN", type);
        map.put("ITEM_SIZE", size);
        this.fieldList.add(map);
    }

    /**
     * Walks from the end so a removal cannot shift rows not yet visited; with rows 1 and 3
     * checked, removing 3 first leaves row 1 at its index.
     */
    public void DeleteClick(View v) {
        for (int i = fieldList.size() - 1; i >= 0; i--) {
            if (fieldListView.isItemChecked(i)) {
                fieldList.remove(i);
            }
        }

        // Rebuilding shows the shortened list and hides the button pane again.
        setupFieldList();
    }

    public void openAddField() {
        Intent intent = new Intent(this,FieldActivity.class);
        startActivityForResult(intent, 0);
    }

    public void createTable() {
        String tableName = "";

        EditText tView = (EditText)findViewById(R.id.editTableName);

        if (tView!=null) tableName = tView.getText().toString();

        // An empty table name skips the SQL and only shows the wrongname toast.
        if (!tableName.equals("")) {

            String sqlFields = "";
            for (HashMap<String, Object> map : fieldList) {
                String fieldName = (String)map.get("ITEM_NAME");
                String fieldType = (String)map.get("ITEM_SPIN");
                String fieldSize = (String)map.get("ITEM_SIZE");

                String commaText = sqlFields.equals("") ? "" : ",";
                String primaryText = "";

                // An empty size adds nothing; any other size is wrapped in parentheses, so 20
                // becomes (20).
                if (fieldSize.equals("")) {
                    fieldSize = "";
                } else {
                    fieldSize = "(" + fieldSize + ")";
                }

                // The match is on the exact name, so a single key field gets PRIMARY KEY in its own
                // definition.
                if (fieldName.equals(this.primaryKeyField)) {
                    primaryText += " PRIMARY KEY";
                }

                // For fields ID INT with no size and NAME TEXT size 20, with ID as key, sqlFields
                // becomes "ID INT  PRIMARY KEY,NAME TEXT (20)"; the doubled space comes from the
                // empty size slot in the format.
                sqlFields += commaText + String.format("%s %s %s", fieldName, fieldType, fieldSize+primaryText);
            }

            // Two or more key fields, joined by commas, make one composite key.
            if (primaryKeyField.contains(",")) sqlFields += ",PRIMARY KEY (" + primaryKeyField + ")";

            String sql = "Create table " + tableName + " (" + sqlFields + ");";
            String result = DbHelper.executeSql(dbPath, sql);
            // The result is shown as a toast whatever it says; only the exact text Success closes
            // the screen, so on an error the fields stay for correction.
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

            if (result.equals("Success")) {
                finish();
            }
        } else {
            FileUtils.showToast(getApplicationContext(), getResources().getString(R.string.wrongname));
        }
    }

    /**
     * Joins the names of all checked rows in list order with commas. A single name is matched by
     * createTable; two or more make a composite key.
     */
    public void PKClick(View v) {
        // Pressing with no row checked leaves this empty, so no field name matches it and
        // createTable adds no key clause; FieldActivity never returns an empty name.
        primaryKeyField = "";

        for (int i = 0; i < fieldList.size(); i++) {
            if (fieldListView.isItemChecked(i)) {
                primaryKeyField += JsonTableUtil.separatorFor(primaryKeyField) + fieldList.get(i).get("ITEM_NAME");
            }
        }

        FileUtils.showToast(getApplicationContext(), "Success");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_table);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A new table starts with one ID INT field without size, already set as the key.
        dbPath = this.getIntent().getStringExtra("RESULT_PATH");
        addField("ID", "INT", "");
        primaryKeyField = "ID";
        setupFieldList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FieldActivity's up arrow finishes without a result, so data arrives null and the list is
        // left unchanged.
        if (data==null) return;

        if (resultCode==RESULT_OK) {
            String fieldName = data.getStringExtra("FieldName");
            String fieldType = data.getStringExtra("FieldType");
            String fieldSize = data.getStringExtra("FieldSize");


            if (requestCode > 0) {
                // An edited field replaces its row, and a key field keeps the key under its new name.
                HashMap<String, Object> map = fieldList.get(requestCode - 1);
                if (map.get("ITEM_NAME").equals(primaryKeyField)) primaryKeyField = fieldName;
                map.put("ITEM_NAME", fieldName);
                map.put("ITEM_SPIN", fieldType);
                map.put("ITEM_SIZE", fieldSize);
            } else {
                // A new field is appended.
                this.addField(fieldName, fieldType, fieldSize);
            }

            // The adapter shares fieldList, so notifying it is enough to show the edited or
            // appended row.
            fieldAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addtable:
                createTable();
                return true;

            case R.id.action_add:
                openAddField();
                return true;

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
