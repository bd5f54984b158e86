/*
 * Imports a JSON or CSV file from external storage into a table of the database whose path arrives
 * as RESULT_PATH. onCreate fills the list by scanning the storage tree twice, first for .json
 * files and then for .csv files. Tapping a row records its path in selectedPath and calls Click,
 * which reads the table name from the edit box. Click turns the file into JSON, creates the table
 * when it is absent and runs the generated inserts. On success the screen closes; on failure the
 * error text is written to a log file.
 */
package sql.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import common.base.BaseActivity;

public class ImportActivity extends BaseActivity {

	public ProgressDialog progressDialog = null;	
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	ListView listView = null;
	SimpleAdapter adapter = null;
    
	/**
	 * Full path of the tapped file, set by the item listener just before Click reads it.
	 */
	String selectedPath = "";

    private void addItem(String text, int image) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_image", Integer.valueOf(image));
        map.put("key_text", text);
        this.items.add(map);

    }
        
    // Recursively collects files whose name ends with the given extension
    private void scanDirectory(File directory, String ext) {
        
		// An unlistable directory gives a null listing and ends this branch quietly. Each entry is
		// tried on its own, so one failing entry does not stop the scan. Subfolder results appear
		// in listing order among the folder's own files.
		if (directory != null) {
		        File[] flist = directory.listFiles();
		        if (flist == null) {
		        	return;
		        }
		
		        for (File f : flist) {
		            try {			            	
		                if (f.isFile() && matchesFilter(f, ext)) {
		                    addItem( f.toString(), R.drawable.sdcard);
		                } else if (f.isDirectory()) {		            
		                    scanDirectory(f, ext);
		                }
		            }
		            catch (Exception e) {
		            	e.printStackTrace();
		            }
		        }
			}
    }
	
    
    public void Click(View v)
	{
	   	EditText tv = (EditText) findViewById(R.id.editImport);
	   	if (tv != null) {
	   		String name = tv.getText().toString();
	   		// An empty table name is refused with a toast, and nothing is imported.
	   		if (name.equals("")) {
		        FileUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.wrongname));	   			
	   		}
	   		else {	   			
	   			
	   			String json = "";
	   			
	   			// Anything not recognised as JSON is read as CSV. Both branches end in JSON text,
	   			// which alone drives the table creation and the inserts.
	   			if ( ! FileActions.isJsonFile(this.selectedPath) ) {
	   				CsvFile csv = new CsvFile(this.selectedPath);
	   				json = csv.toJson();
	   			}
	   			else {
	   				json = FileUtils.readFileText(this.selectedPath);	   				
	   			}
	   			
	   			String path = getIntent().getStringExtra("RESULT_PATH");
	   			
	   			// The create statement runs only for a new table, so importing into an existing
	   			// table appends rows under its current columns.
	   			if ( ! DbHelper.tableExists(path, name) ) {
		   			String sql = JsonTableUtil.toCreateTableSql(json,name);
		   			DbHelper.executeSql(path, sql);
	   			}
	   			
	   			String inserts = JsonTableUtil.toInsertSql(json,name);
	            String message = DbHelper.executeScript(path, inserts);
	            FileUtils.showToast(getApplicationContext(), message);
	            // Only the exact text Success counts as success. Any other message is saved to
	            // Error.log at the storage root, and the screen stays open.
	            if (message.equals("Success")) {
		            finish();	            	
	            }
	            else {
	            	FileUtils.writeFile(Environment.getExternalStorageDirectory() + "/Error.log", message);
	            }
	   		}
	   	}
	}

    public boolean matchesFilter(File f, String filter) {
            
        Log.i("File", f.toString());

        // Tests the end of the whole path without regard to case, so /sdcard/Data.CSV matches
        // .csv. Locale.US keeps upper-casing from changing letters such as i differently in some
        // locales.
        if (f.toString().toUpperCase(Locale.US).endsWith(filter.toUpperCase(Locale.US))) {
            return true;
        } 
        return false;
    }
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_import);
        
    	listView = (ListView) findViewById(R.id.listFiles);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

    	adapter = new SimpleAdapter(this, items,
    	        
    	        R.layout.form_row,
    	        new String[]{"key_image", "key_text"},
    	        new int[]{R.id.fdrowimage, R.id.fdrowtext}
    	);
    	
    	listView.setAdapter(adapter);
    	listView.setCacheColorHint(0);
    	
        File root = Environment.getExternalStorageDirectory();
        
        // The two passes put all JSON files before all CSV files. The rows are in place before the
        // list is first laid out after onCreate.
        scanDirectory(root, ".json");
        scanDirectory(root, ".csv");
       	
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {			
    		Log.d("Position", String.valueOf(index));
			HashMap<String, Object> map = items.get(index);
			selectedPath = (String) map.get("key_text");
    		ImportActivity.this.Click(v);
		}
    	
        });
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        
		int id = item.getItemId();
        if (id == android.R.id.home) {
        	finish();
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }	
}
