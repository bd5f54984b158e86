/*
 * Edits and runs SQL against the database whose path arrives as RESULT_PATH. A grid of keyword
 * snippets inserts text at the cursor, and voice input and the template picker fill the editor
 * through onActivityResult. The run item saves the statement as a template and then dispatches it.
 * Statements judged to be a SELECT go to TableActivity with the path, while anything else runs
 * here and its message is shown in a toast.
 */
package sql.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import common.base.BaseActivity;

public class SQLActivity extends BaseActivity {

	String resultPath = "";

    /**
     * Each snippet carries its own spaces, so tapping several in a row still gives separate words;
     * the second entry is a single space.
     */
    String[] keywords = {
    	" Select ", " ", " * ", " ( ", " ) ", " from ",
    	" Update ", " Delete ", " Like ", " Where ",
    	" Set ", " To ",
    	" KEY ", " Distinct ",
    	" Alter ", " Table ", " Drop ", " Add ",
    	" Create ", " Desc ", " Asc ", " Join ",
    	" Left ", " Union ", " Right ",
    	" NULL ", " NOT ", " Into ", " Or ", " And ",
    	" Order ", " By ",
    	" IF ", " EXISTS ", " Index ",
    	" Commit ", " Rollback ",    	
    	" Unique ", " View ",
    	" Rename ", " Limit ",
    	" < ", " > ", " >= ", " <> ", " <= ",
    	" ; ", " . ",
    	" [ ", " ] "	    		    	
     };	
	
	/**
	 * Request code 100 brings the recognised text back through onActivityResult; when no speech
	 * recognizer is present, a toast is shown instead.
	 */
	private void startVoiceInput() {
		
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);	    
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.SayRequest));
	    try {
	        startActivityForResult(intent, 100);
	    }
	    catch (ActivityNotFoundException a) {
            Toast.makeText(SQLActivity.this, R.string.RecognitionError, Toast.LENGTH_SHORT).show();
	    }
	}

	public void runQuery() {	
		
        try {

        	EditText edit = (EditText) findViewById(R.id.editSQL);
        	
        	String sql = edit.getText().toString();
        	
        	Boolean isSelect = DbHelper.isSelectQuery(sql);
	    	Log.i("IsSQL", isSelect.toString());
        	
	    	// Saved before running, so statements that fail are kept as templates too.
	    	FileActions.saveAsTemplate(sql, getApplicationContext());

        	// A SELECT is not run here; it goes to TableActivity with the database path and the
        	// query text.
        	if (isSelect) {			
				
						Intent intent = new Intent(this, TableActivity.class);
					    intent.putExtra("RESULT_PATH", this.resultPath);
					    intent.putExtra("Query", sql);
					    startActivity(intent);
		        }
		        else {        
                    String message = DbHelper.executeSql(this.resultPath, sql);
	                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	            }
                        
        } catch (Exception e) {
	        // Any exception, including one from a missing editor, is shown in a toast with its
	        // text.
	        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error) + " " + e.toString(), Toast.LENGTH_SHORT).show();
        }
        
	}

	public void openTemplates() {
		Intent intent = new Intent(this, TemplateActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
	       super.onActivityResult(requestCode, resultCode, returnIntent); 

		// A null result ends here before the request code is checked.
		if (returnIntent == null) {
			return;
		}

	       switch(requestCode) { 
	         // Voice result: the first, highest-ranked match replaces the whole editor text.
	         case 100: 
	           if(resultCode == RESULT_OK){
	                   ArrayList<String> matches = returnIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                       EditText edit_text = (EditText) findViewById(R.id.editSQL);
                       if (edit_text != null) {
						   edit_text.setText(matches.get(0));
                       }
	           }
	           break;
	         // Every other request code, including the 0 used by openTemplates, counts as a
	         // template pick and reads its Template extra.
	         default: 
	            if(resultCode == RESULT_OK){
	                    String sql = returnIntent.getStringExtra("Template");
	                    EditText edit_text = (EditText) findViewById(R.id.editSQL);
	                    if (edit_text != null) {
							edit_text.setText(sql);
	                    }
	            }
	            break;
	       } 
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sql);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		this.resultPath = getIntent().getStringExtra("RESULT_PATH");
                	
    	GridView grid = (GridView) findViewById(R.id.gridSQL);
    	if (grid != null) {
        
    	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keywords);

    	    grid.setAdapter(adapter);
    	    
    	    // Inserts the tapped keyword at the cursor position of the SQL editor
    	    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
    			    
    			    TextView text_v = (TextView) v.findViewById(android.R.id.text1);
    			    if (text_v != null) {
    			        String fullText = text_v.getText().toString();
    			       	EditText edit_text = (EditText) findViewById(R.id.editSQL);
    			       	if (edit_text != null) {
    			    	    Editable text = edit_text.getText();
    			    	    // Inserts at the selection start. With "select" and the cursor at 6,
    			    	    // tapping " from " gives "select from ". Any selected text is kept,
    			    	    // and the snippet goes in front of it.
    			    	    int position = edit_text.getSelectionStart();
    			    	    text.insert(position, fullText);
    				    }
    			    }
    			}
    		});
        }
        	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sql, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so the base class doesn't act on it as well.
        switch(item.getItemId()) {
	        case android.R.id.home:
				finish();
						     			   
				return true;
			case R.id.action_add:
				this.runQuery();
	    		
				return true;
			case R.id.action_mic:
				this.startVoiceInput();
	    		
				return true;
			case R.id.action_template:
				this.openTemplates();
	    		
				return true;
        }
        return super.onOptionsItemSelected(item);
    }	
}
