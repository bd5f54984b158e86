/*
 * Adds one row to a table. onCreate shows one name-and-value line for each field name in the
 * intent, and the apply item builds an INSERT from those lines and runs it on the database at
 * RESULT_PATH. Names are quoted as identifiers, values become string literals, and an empty value
 * becomes NULL. The result message is shown in a toast, and the screen closes whatever the
 * outcome.
 */
package sql.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.base.BaseActivity;

public class NewFieldActivity extends BaseActivity {

	String resultPath;
	
	String[] fieldNames = null;
	ArrayAdapter<String> fieldAdapter;
	ListView listView;
	String tableName;
	
	public void insertRow() {
			
		// For table t, fields id and name, and values empty and O'Neil, the loop builds: insert
		// into "t" ( "id","name")  values ( NULL,'O''Neil'); The first item is led by a space and
		// each later item by a comma.
		String sql = "insert into " + quoteIdentifier(tableName) + " (";
		
		String values = " values (";
		String delim = " ";
		for(int i = 0; i<this.fieldAdapter.getCount(); i++) {
			
			View rowView = getRowView(i, this.listView);

			if (rowView != null) {
				
				TextView tv = (TextView) rowView.findViewById(R.id.fieldname);
				EditText et = (EditText) rowView.findViewById(R.id.fieldvalue);
				
				if (i > 0) {
					delim = ",";
				}
				sql += delim + quoteIdentifier(tv.getText().toString());
				String value = et.getText().toString();
				// An empty box always means NULL, so this form can't insert an empty string.
				if (value.equals("")) {
					values += delim + "NULL"; 
				}
				else {
				    values += delim + "'" + value.replace("'", "''") + "'"; 
				}
			}
		}
				
		sql += ") " + values + ");";
						
        String message = DbHelper.executeSql(this.resultPath, sql);
		FileUtils.showToast(this, message);
		finish();
		
	}
	
	private static String quoteIdentifier(String name) {
		// Doubles any inner double quote and wraps the name in quotes, so my"col becomes
		// "my""col"; a null name becomes the word null in quotes.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	
	// Returns the on-screen row view, or lets the adapter build it when scrolled out of view
	public View getRowView(int position, ListView listView) {
	    // Example: with the first visible position at 3 and five children, the last is 7. Position
	    // 5 maps to child 2, while position 9 gets a view newly built by the adapter, not the one
	    // on screen.
	    final int firstPosition = listView.getFirstVisiblePosition();
	    final int lastPosition = firstPosition + listView.getChildCount() - 1;

	    if (position < firstPosition || position > lastPosition) {
	        return listView.getAdapter().getView(position, null, listView);
	    } else {
	        final int childIndex = position - firstPosition;
	        return listView.getChildAt(childIndex);
	    }
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_field);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		fieldNames = getIntent().getStringArrayExtra("Field");
		tableName = getIntent().getStringExtra("Table");
		resultPath = getIntent().getStringExtra("RESULT_PATH");
			
		if (fieldNames != null) {		
			listView = (ListView) findViewById(R.id.listFields);
			fieldAdapter = new ArrayAdapter<String>(this, R.layout.singleedit, R.id.fieldname, fieldNames);						
			if (listView != null) {
				listView.setAdapter(fieldAdapter);
			}
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.apply, menu);
        return true;
    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        
		int id = item.getItemId();
		if (id == R.id.action_add) {
			insertRow();        
	        return true;
		}
	    else {
	        if (id == android.R.id.home) {
	        	finish(); 	        
	            return true;
	        }	
	    }
		return super.onOptionsItemSelected(item);
	    }
}
