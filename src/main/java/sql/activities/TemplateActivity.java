/*
 * Lists saved SQL templates and either hands the tapped one back to the caller or runs it, closing
 * afterwards in both cases. runMode comes from the ITEM_SPIN extra. When it is set, runTemplate
 * stores the text as a template and then either opens TableActivity for a SELECT or executes the
 * statement on the database at RESULT_PATH and toasts the result. Otherwise the text is returned
 * as the "Template" extra with RESULT_OK.
 */
package sql.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import common.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class TemplateActivity extends BaseActivity {
	ListView templateList=null;
    SimpleAdapter templateAdapter=null;
    /**
     * Chosen once in onCreate from the ITEM_SPIN extra; false when the extra is missing.
     */
    boolean runMode = false;
    private String resultPath;

	public void Click( View v){
		TextView text = v.findViewById(R.id.fdrowtext);
		if (text != null) {
			String filePathText = text.getText().toString();

			// In run mode no result is set, so the caller receives the default cancelled result.
			if(runMode) {
				runTemplate(filePathText);
			}
			else{
				Intent data = new Intent();
				data.putExtra("Template", filePathText);
				setResult(RESULT_OK, data);		
			}
		
		    // Finishing right away still leaves a SELECT visible, because TableActivity has
		    // already been started.
		    finish();
		}
	}
	
	public void runTemplate(String query){
		try
		{
			boolean isSelectQuery = DbHelper.isSelectQuery(query);
			
			Log.i("IsSQL", Boolean.toString(isSelectQuery));
			// Saved before running, so a statement that fails is still kept.
			FileActions.saveAsTemplate(query, getApplicationContext());
			  
			if(isSelectQuery)
			{
				// SELECT text goes to TableActivity as a query with no table name, which shows it
				// without edit and add actions.
				Intent tableIntent = new Intent(TemplateActivity.this, TableActivity.class);																						
				tableIntent.putExtra("RESULT_PATH", resultPath);
				tableIntent.putExtra("Query", query);
				startActivity(tableIntent);
			}
			else
			{
				String result = DbHelper.executeSql(resultPath, query);
				Toast.makeText(getApplicationContext(), result,
						  Toast.LENGTH_SHORT).show();
			}			
		}
		catch(Exception ex)
		{
			// Any failure, from the check, the save or the statement, ends in an error toast and
			// the screen still closes from Click.
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error) +" "+ ex.toString(),
					  Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null)
			actionBar.setDisplayHomeAsUpEnabled(true);

	    AppConfig config = new AppConfig(getApplicationContext(), "SQLManager");
	    final ArrayList<HashMap<String, Object>> templates = config.getItemMaps("SQLManager", R.drawable.sql);

		templateList = findViewById(R.id.templateList);		
	   	runMode = getIntent().getBooleanExtra("ITEM_SPIN",false);
	   	resultPath = getIntent().getStringExtra("RESULT_PATH");
	   	
	   	
	    // The adapter reads key_image and key_text from each template map and binds them to
	    // form_row.
	    templateAdapter= new SimpleAdapter (this, templates,
		R.layout.form_row, new String[] {"key_image", "key_text"},
		new int[] {R.id.fdrowimage, R.id.fdrowtext});

   	if(templateList!=null)
   	{
	    
	    templateList.setAdapter(templateAdapter);
	    templateList.setOnCreateContextMenuListener(this);
        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                  long arg3) {
               Log.d("Position", String.valueOf(arg2));

               Click(arg1);

            }

         });
   }
	}
	@Override

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
          default:
        	return super.onOptionsItemSelected(item);
		}
	}
}
