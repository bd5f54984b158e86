/*
 * Presents the actions available for one database, whose file path arrives in the RESULT_PATH
 * extra and is kept in dbPath. buildActions makes one icon-and-label map per action,
 * setupActionList binds them to a grid or a list, and a tap hands the row position to
 * onActionSelected, which dispatches by index, so the order in buildActions and the cases there
 * must stay in step. Most actions start another activity with the path; open, drop and export
 * first show a dialog over tableAdapter, which is rebuilt from DbHelper each time such a dialog
 * opens.
 */
package sql.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import common.base.BaseActivity;

public class ActionsActivity extends BaseActivity  {

    /**
     * Database file path taken from the RESULT_PATH extra; passed on to most child activities and
     * used by the drop, export and share actions.
     */
    String dbPath="";
    /**
     * Table names for the dialogs, rebuilt from DbHelper.getTableNames before each dialog opens;
     * the click handlers index into it with the row the dialog reports.
     */
    ArrayAdapter<String> tableAdapter=null;
    SimpleAdapter actionAdapter=null;

    /**
     * The map keys must match the from-array in setupActionList, which binds key_image to the
     * row's image and key_text to its label.
     */
    private void addAction(ArrayList<HashMap<String, Object>> items, int imageId, String title) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_image", imageId);
        map.put("key_text", title);
        items.add(map);
    }

    /**
     * A row's position here is its case in onActionSelected: 0 new table, 1 open, 2 drop, 3 info,
     * 4 query, 5 template, 6 import, 7 export, 8 share. Inserting or reordering an entry without
     * changing that switch makes taps run the wrong action.
     */
    public ArrayList<HashMap<String, Object>> buildActions() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        addAction(items, R.drawable.add, getApplicationContext().getString(R.string.newtable));
        addAction(items, R.drawable.table, getApplicationContext().getString(R.string.OpenTable));
        addAction(items, R.drawable.delete, getApplicationContext().getString(R.string.droptable));
        addAction(items, R.drawable.about, getApplicationContext().getString(R.string.database_info));
        addAction(items, R.drawable.sqlsmall, getApplicationContext().getString(R.string.Query));
        addAction(items, R.drawable.template, getApplicationContext().getString(R.string.template));
        addAction(items, R.drawable.importdb, getApplicationContext().getString(R.string.Import));
        addAction(items, R.drawable.exportdb, getApplicationContext().getString(R.string.Export));
        addAction(items, R.drawable.share, getApplicationContext().getString(R.string.share));
        return items;
    }

    /**
     * Positions outside 0 to 8 match no case and do nothing.
     */
    private void onActionSelected(int position) {
        Log.d("Position", String.valueOf(position));

        switch (position) {
            case 0:
                openCreateTable();
                break;
            case 1:
                showOpenTableDialog();
                break;
            case 2:
                showDropTableDialog();
                break;
            case 3:
                openDatabaseInfo();
                break;
            case 4:
                openQuery();
                break;
            case 5:
                openTemplate();
                break;
            case 6:
                openImport();
                break;
            case 7:
                exportSelectedTable();
                break;
            case 8:
                shareFile(dbPath);
                break;
        }
    }

    public void setupActionList() {
        ListView actionListView = (ListView) findViewById(R.id.actionlist);
        GridView gridView = (GridView) findViewById(R.id.actiongrid);

        ArrayList<HashMap<String, Object>> actionList = this.buildActions();
        // One adapter serves whichever view the layout provides; getView lets the default binding
        // fill the row, then forces it to a fixed height of 100 pixels.
        actionAdapter = new SimpleAdapter(this, actionList, R.layout.file_dialog_row, new String[]{"key_image", "key_text"}, new int[]{R.id.fdrowimage, R.id.fdrowtext}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = 100; // Ваша нужная высота в пикселях
                view.setLayoutParams(lp);
                return view;
            }
        };

        // The grid wins when the layout has both; with neither, the adapter is built but never
        // attached and no action can be tapped.
        if (gridView!=null) {
            gridView.setAdapter(actionAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    onActionSelected(i);
                }
            });
        }
        else if (actionListView!=null) {

            actionListView.setAdapter(actionAdapter);

            actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    onActionSelected(i);
                }
            });
        }
    }

    /**
     * Forwards the path from this activity's own starting intent rather than dbPath; both hold the
     * same value because onCreate copies it.
     */
    public void openDatabaseInfo() {
        Intent intent = new Intent(this, DatabaseInfoActivity.class);
        intent.putExtra("RESULT_PATH", this.getIntent().getStringExtra("RESULT_PATH"));

        startActivity(intent);
    }

    /**
     * The format comes from the Export setting, JSON when unset; any other value selects CSV,
     * built from a text dump of every row of the table.
     */
    private void exportTable(String tableName){
        AppConfig config = new AppConfig(getApplicationContext());

        String format = config.getString("Export", "JSON");
        Log.i("Export", format);
        if ("JSON".equals(format)) {
            String json = DbHelper.queryTableAsJson(dbPath,  tableName);
            FileActions.exportJson(tableName, json, getApplicationContext());
        } else {
            String data = DbHelper.queryAsText(dbPath, "Select * from "+tableName);
            FileActions.exportCsv(tableName, data, getApplicationContext());
        }
    }

    /**
     * Called from a row tap with that row's index and from OK with BUTTON_POSITIVE. For example,
     * with tables [a, b, c], tapping row 2 drops c, while OK drops a. A non-empty result string
     * from executeSql is shown as a toast.
     */
    public void dropSelectedTable(int position) {
        // the positive button reports a negative index; fall back to the first table
        if(position < 0) position = 0;
        // With no tables there is nothing to drop.
        if (position >= this.tableAdapter.getCount()) return;

        String tableName = this.tableAdapter.getItem(position);

        String res = DbHelper.executeSql(dbPath, "Drop table "+tableName);
        if (!res.equals("")) Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
    }

    /**
     * A row tap acts at once and closes the dialog, so the preselected first row only matters for
     * OK, whose negative index dropSelectedTable turns into row 0.
     */
    public void showDropTableDialog() {
        tableAdapter = DbHelper.getTableNames(dbPath, getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.selecttable));
        builder.setSingleChoiceItems(tableAdapter, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dropSelectedTable(item);
                dialog.cancel();
            }
        });


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dropSelectedTable(item);
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    public void openImport() {
        Intent intent = new Intent(this, ImportActivity.class);
        intent.putExtra("RESULT_PATH", dbPath);
        startActivity(intent);
    }

    public void openQuery() {
        Intent intent = new Intent(this, SQLActivity.class);

        intent.putExtra("RESULT_PATH", this.dbPath);

        startActivity(intent);
    }

    /**
     * Works like showDropTableDialog: a row tap exports that table at once, OK exports the first
     * table and does nothing when there are none, and Cancel only closes.
     */
    public void exportSelectedTable() {
        tableAdapter = DbHelper.getTableNames(dbPath, getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.selecttable));
        builder.setSingleChoiceItems(tableAdapter, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Log.i("Which", String.valueOf(item));
                String name = tableAdapter.getItem(item);
                Log.i("Value", name);
                exportTable(name);
                dialog.cancel();
            }
        });


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Log.i("Which", String.valueOf(item));

                // OK reports BUTTON_POSITIVE rather than a row, so it is mapped to 0, the
                // preselected first table.
                if (item==DialogInterface.BUTTON_POSITIVE) item=0;
                if (tableAdapter.isEmpty()) return;

                String name = tableAdapter.getItem( item );
                Log.i("Value", name);
                exportTable(name);
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    public void openCreateTable() {
        Intent intent = new Intent(this, CreateTableActivity.class);
        intent.putExtra("RESULT_PATH", dbPath);
        startActivity(intent);
    }

    /**
     * TableActivity gets the database path under RESULT_PATH and the table name under Table.
     */
    private void openTable(String tableName) {
        Intent intent = new Intent(this, TableActivity.class);
        intent.putExtra("RESULT_PATH", dbPath);
        intent.putExtra("Table", tableName);
        startActivity(intent);
    }

    public void showOpenTableDialog() {
        tableAdapter = DbHelper.getTableNames(dbPath, getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.selecttable));
        builder.setSingleChoiceItems(tableAdapter, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String name = tableAdapter.getItem( item );
                openTable(name);
                dialog.cancel();
            }
        });


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The button passes BUTTON_POSITIVE, not a row index, so OK opens the first table.
                if (item==DialogInterface.BUTTON_POSITIVE) item=0;
                if (tableAdapter.isEmpty()) return;

                String name = tableAdapter.getItem( item );
                openTable(name);
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * TemplateActivity is started with ITEM_SPIN set to true alongside the path.
     */
    public void openTemplate() {
        Intent intent = new Intent(this,TemplateActivity.class);
        intent.putExtra("ITEM_SPIN", true);
        intent.putExtra("RESULT_PATH", dbPath);
        this.startActivity(intent);
    }

    /**
     * The VmPolicy built here has no checks enabled and replaces the process-wide policy, which
     * stays in force after this method returns. Failures are caught and written to the debug log
     * rather than shown.
     */
    private void shareFile(String path) {
        // relax the VM policy so a file:// URI can be shared
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            Uri shareFile = Uri.parse("file://" + path);

            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
            // grant permission to read-access the file
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, this.getString(R.string.share)));

        } catch (Exception e) {
            Log.d("sqlmon", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The path must arrive in the RESULT_PATH extra; it is read before the table names are
        // loaded from it.
        dbPath = this.getIntent().getStringExtra("RESULT_PATH");
        // Preloads the table names; each dialog reloads them before use anyway.
        tableAdapter = DbHelper.getTableNames(dbPath, getApplicationContext());

        setupActionList();
    }

    /**
     * Up returns RESULT_OK to an activity that started this one for a result, then closes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
