/*
 * Loads the text file named by the RESULT_PATH extra into an editor and writes it back when Save
 * is chosen. The path is read once in onCreate and kept in filePath for saveText. Save closes the
 * screen after a successful write, while the home button closes it without writing.
 */
package sql.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import common.base.BaseActivity;

public class TextEditActivity extends BaseActivity {
  String filePath="";
  public void saveText() {
			
	EditText editTextGG = (EditText)findViewById(R.id.editTextGG);

	String scriptText = "";

    // Without the editor view nothing is written, yet the screen still closes.
    if(editTextGG != null)
	{
     scriptText =  editTextGG.getText().toString();  
     
     try {
		// A failed write keeps the editor open with its text, so the edits are not lost.
		if (!FileUtils.writeFile(filePath, scriptText)) {
			FileUtils.showToast(this, getString(R.string.error) + " " + filePath);
			return;
		}
	} catch (Exception e) {
		// A thrown exception is only printed, and the screen then closes as if the text were
		// saved.
		e.printStackTrace();
	}
	}
    
    finish();
  }
  
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_text_edit);
	
	ActionBar actionBar = getSupportActionBar();
	if(actionBar!=null)
		actionBar.setDisplayHomeAsUpEnabled(true);

	filePath = getIntent().getStringExtra("RESULT_PATH");
	EditText editTextGG = (EditText)findViewById(R.id.editTextGG);
	String result ="";
	try {
		result = FileUtils.readFileLines(filePath);
	} catch (Exception e) {
		e.printStackTrace();
	}
	// A file that can't be read is not shown as empty, where a save would overwrite it.
	if (result == null) {
		FileUtils.showToast(this, getString(R.string.error) + " " + filePath);
		finish();
		return;
	}
	
	if(editTextGG != null)
	    editTextGG.setText(result);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.save, menu);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.action_save:
		 saveText();
		return true;
	case android.R.id.home:
		// Leaves without saving, so unsaved edits are discarded.
		finish();
		return true;
       default:
    	return super.onOptionsItemSelected(item);
	}

}
}
