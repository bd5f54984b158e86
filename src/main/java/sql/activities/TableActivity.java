/*
 * Shows rows given as JSON as an editable grid and sends cell edits back to a database as queued
 * UPDATE statements. onCreate takes the rows from the "Json" extra or fetches them through
 * DbHelper for a table or a query. showTable builds a header row from the first object's keys and
 * one TableRow per object. Tapping a cell opens an edit dialog that changes the view, refreshes
 * currentJson from the grid with tableToJson, and appends an UPDATE to pendingUpdate; the Apply
 * action runs them all as one script. Without a table name, adding fields and applying edits are
 * hidden.
 */
package sql.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import common.base.BaseActivity;
import common.dialogs.ColorPickerDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableActivity extends BaseActivity {
    public TextView selectedCell=null;
   	/**
   	 * Rows as loaded or last reloaded; the three exports write from this, not from the grid.
   	 */
   	String jsonData="";
    String resultPath="";
    /**
     * UPDATE statements from cell edits, joined with " ; ", waiting for the Apply action; emptied
     * only after a script has run.
     */
    String pendingUpdate="";
    String tableName="";
    /**
     * Text of the tapped cell before it is edited; Click uses it to match the row in the WHERE
     * clause.
     */
    String cellValue="";
    /**
     * Source that showTable redraws from; after an edit it holds the grid as read back by
     * tableToJson.
     */
    String currentJson = "";
    /**
     * Column names in the order of the first row's keys; a cell's view id is its index in this
     * list.
     */
    ArrayList<String>columnNames = new ArrayList<String>();
    MenuItem applyItem;
    MenuItem addItem;
    int headerColor = Color.parseColor("#437dcc");

    /**
     * Sends the current column names and database details to NewFieldActivity; request code 1111
     * makes onActivityResult reload the table when it returns.
     */
    private void openNewField() {
        Intent intent = new Intent(this, NewFieldActivity.class);
        String[] fields = new String[columnNames.size()];
        intent.putExtra("Field", columnNames.toArray(fields));
        intent.putExtra("RESULT_PATH", resultPath);
        intent.putExtra("Table", tableName);
        startActivityForResult(intent, 1111);
    }

    /**
     * Collects column names from a JSONArray into the given list.
     */
    private void collectNames(JSONArray array, ArrayList<String> target)
            throws JSONException {
        // names() gives null for an object without keys, which leaves the list empty.
        if (array == null) return;
        int length = array.length();
        for (int i = 0; i < length; i++) {
            target.add(array.get(i).toString());
        }
    }

    private void showGraph() {
        // The graph action leads here and only runs FileActions.rateApp.
        FileActions.rateApp(this);
    }

    private void showTable(String json)
    {
        TableLayout.LayoutParams tableRowParams=new TableLayout.LayoutParams(); 
        TableRow.LayoutParams layoutRowParams=new TableRow.LayoutParams();
    	layoutRowParams.setMargins(1, 1, 1, 1);
        layoutRowParams.weight=1;
       	
    	try
    	{
    		boolean isJson = JsonTableUtil.isJson(json);

    		// Input that isn't JSON gets a toast and leaves the current grid untouched.
    		if(!isJson)
            {
    			FileUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.wrongjson));
                return;
            }
    		json = JsonTableUtil.wrapValues(json);
    		JSONObject jObject = new JSONObject(json);
    		JSONArray  jArray = jObject.getJSONArray("values"); 
    		// Only the first object supplies column names. An empty values array throws here,
    		// before the old grid is removed, and the exception is only logged.
    		JSONObject jsonObject = jArray.getJSONObject(0);
    		
    		columnNames = new ArrayList<String>();
    		collectNames(jsonObject.names(), columnNames);
    		
    		TableLayout tableLayout = (TableLayout) findViewById(R.id.tableName);
    		
    		if(tableLayout != null)
    		   tableLayout.removeAllViews();
    		
    		TableRow headerRow = new TableRow(this);
    		int columnsCount = columnNames.size();
    		
    		for(int i =0; i< columnsCount;i++)
    		{
    			TextView textView = new TextView(this);
    			textView.setTextColor(Color.BLACK);
    			textView.setBackgroundColor(Color.WHITE);
    			textView.setGravity(Gravity.CENTER);    			
    			textView.setText(columnNames.get(i));
    			textView.setId(i);

                headerRow.addView(textView, layoutRowParams);
                // The cast below needs cell_shape to inflate as a GradientDrawable. setColors and
                // setOrientation need API 16, so older devices get a flat color.
                headerRow.setBackgroundResource(R.drawable.cell_shape);

                GradientDrawable gd = (GradientDrawable) headerRow.getBackground();
            	
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                	// Colors run from FileActions.darkenColor(headerColor, 0.8f) on the right to
                	// headerColor on the left.
                	gd.setColors(new int[] { FileActions.darkenColor(headerColor, 0.8f), headerColor });
                    gd.setCornerRadius(0f);
                    gd.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                }
                else
                    gd.setColor(headerColor);    			    			
    		}
    		
    		// The header has id 0 and data rows ids 1 upward; Click finds a row by its position in
    		// the layout, not by this id.
    		headerRow.setId(0);
    		tableLayout.addView(headerRow);
    		jArray = jObject.getJSONArray("values");  
    		
    		int rowCount = jArray.length();
			Log.i("Rows", String.valueOf(rowCount));
    		
    		for (int j=0; j< rowCount;j++)
    		{
    			TableRow tableRow = new TableRow(this);
    			tableRow.setId(j+1);
    			for (int k=0; k< columnsCount;k++)
        		{
        			TextView textView = new TextView(this);
        			// A later object lacking one of the first row's keys throws JSONException
        			// here, which stops the build and leaves the rows added so far on screen.
        			textView.setText(jArray.getJSONObject(j).getString(columnNames.get(k)));
        			textView.setTextColor(Color.WHITE);
        			textView.setGravity(Gravity.CENTER);
        			// The cell id is its column index; Click looks up columnNames with it.
        			textView.setId(k);
                    textView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) 
						{
							Click(arg0);

						}
					});
                    textView.setClickable(true);
                    tableRow.addView(textView, layoutRowParams);
                    tableRow.setBackgroundResource(R.drawable.cell_shape);
        		}
    			
    			tableLayout.addView(tableRow, tableRowParams);    			
    		} 
    		
    		tableLayout.setStretchAllColumns(true);
    		tableLayout.setOnCreateContextMenuListener(this); 		  		
    		
    	}
    	catch(JSONException ex)
    	{
    		Log.i("ex", ex.toString());
    	}   	
    }
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  // Reloads on request 1111 whatever the result code, so a cancelled NewFieldActivity still
	  // refetches the table. An empty string from DbHelper leaves the grid as it was.
	  if(requestCode==1111)
	  {
	      // Populate UI data   
	      currentJson = DbHelper.queryTableAsJson(resultPath, tableName);
	      jsonData = currentJson;
	      if(!currentJson.equals(""))
	      {
	    	  showTable(currentJson);
	      }								
	      
	  }
	}
	private void exportCsv(){
		// The toast names only the file, while exportJson shows the full path; all three exports
		// write to the root of external storage.
		String fileName = FileUtils.appendTimestamp("export", ".csv");
		String csv = JsonTableUtil.toCsv(jsonData);
		FileUtils.writeFile(Environment.getExternalStorageDirectory() + "/" + fileName, csv);    		
		String message = getString(R.string.SavedTo) +" "+ fileName; 
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	} 
    private void savePhoto()
    {
    	FileActions.saveViewAsImage(findViewById(R.id.horizontalView), getApplicationContext());
    }	
	private void exportJson(){
    	String fileName = FileUtils.appendTimestamp("export", ".json");
    	String fullPath = Environment.getExternalStorageDirectory() + "/" + fileName;

    	FileUtils.writeFile(fullPath, jsonData);

	    String message = getString(R.string.SavedTo) + " " + fullPath;
	    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	private void exportXml() {
		String fileName = FileUtils.appendTimestamp("export", ".xml");
        String xmlString = JsonTableUtil.toXmlResources(jsonData);

        FileUtils.writeFile(Environment.getExternalStorageDirectory() + "/" + fileName, xmlString);    		
		        
        String savedTo = getString(R.string.SavedTo) +" "+ fileName;
        
		Toast.makeText(getApplicationContext(), savedTo, Toast.LENGTH_SHORT).show();		
	}
    /**
     * Rebuilds rows from the on-screen text: child 0 is the header and supplies the keys, and each
     * later TableRow becomes one object. A header a,b over a row 1,2 gives [{"a":"1","b":"2"}], a
     * bare array with no "values" wrapper.
     */
    private String tableToJson()
    {
    	String json ="[";
    	
    	String[] headerNames = null;
    	
    	TableLayout tableLayout = (TableLayout) findViewById(R.id.tableName);
    	
    	if(tableLayout != null)
        {
    		int tableRowCount = tableLayout.getChildCount();
    		
    		for(int i = 0; i < tableRowCount; i++)
    		{
    			View row = tableLayout.getChildAt(i);
    			
    			if(row instanceof TableRow)
    			{
    				TableRow theRow = (TableRow) row;    			
    				int cellsCount = theRow.getChildCount();
    				
    				if(i == 0)
    				{
    					//Header
    					
    					headerNames = new String[cellsCount];
    					
    					for(int j = 0; j < cellsCount; j++)
    					{
    						TextView tv = (TextView) theRow.getChildAt(j);
    						headerNames[j] = tv.getText().toString();     						
    					}
    				}
    				else
    				{
    					String rowData ="";
    					
    					for(int j = 0; j < cellsCount; j++)
    					{
    						TextView tv = (TextView) theRow.getChildAt(j);
    						
    						rowData += JsonTableUtil.separatorFor(rowData) + JSONObject.quote(headerNames[j]) + ":" +
    						            JSONObject.quote(tv.getText().toString());
    					}
    					
    					// The first object is recognised by json still being just "[", so no comma
    					// goes before it.
    					json += (json.equals("[") ? "" : ",") + "{" + rowData +"}";
    				}     						
    			}    			
    		}    		     		        	
        }
    	
    	json +="]";
    	
    	return json;
    }	
	/**
	 * Opens an edit dialog for a tapped cell; the cell and its old text stay in fields for the OK
	 * handler.
	 */
	public void Click( View v)
	{
		selectedCell = (TextView)v;
		
		cellValue = selectedCell.getText().toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.setcellvalue));
		
		final EditText input = new EditText(this);
		input.setText(cellValue);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.selectAll();
		builder.setView(input);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	String newCellValue = input.getText().toString();
		    	// The view changes first, so the loop below has to take the edited column's old
		    	// value from cellValue and not from the view.
		    	selectedCell.setText(newCellValue);
		    	
		    	TableLayout tableLayout = (TableLayout) findViewById(R.id.tableName);
				TableRow row = (TableRow) selectedCell.getParent(); 
				int rowIndex = tableLayout.indexOfChild(row);		
				int columnIndex = selectedCell.getId();		
		    	String columnName = columnNames.get(columnIndex);
		    	
				int cellsCount = row.getChildCount();	
		    	
				String cellNames ="";
				// Builds a WHERE match over every column of the row with its pre-edit values. For
				// columns id,name and a row 3,Bob edited to Rob, the match is id='3' and
				// name='Bob'. Every row holding the same values is updated.
				for(int j = 0; j < cellsCount; j++)
				{
					TextView tv = (TextView) row.getChildAt(j);
					String cellValue = tv.getText().toString();
					if(j == columnIndex)
						cellValue = TableActivity.this.cellValue;
					
					// Single quotes are doubled so the value stays inside the SQL string literal
					String match = columnNames.get(j) + "='"+cellValue.replace("'", "''")+"'";
					// SQL NULL is shown as "null", and = never matches NULL.
					if (cellValue.equals("null")) match = "(" + match + " or " + columnNames.get(j) + " is null)";
					cellNames += JsonTableUtil.separatorIfNotEmpty(cellNames, " and ")+ match;
				}
		    	
		    	// Keeps the edit when the grid is redrawn, for example after a color change.
		    	currentJson =tableToJson();
		        		    		  
		    	// The new value gets the same quote doubling as the match values. The statement is
		    	// only queued; nothing reaches the database until Apply.
		    	pendingUpdate +=JsonTableUtil.separatorIfNotEmpty(pendingUpdate, " ; ") + DbHelper.buildUpdateQuery(tableName, columnName, newCellValue.replace("'", "''"), cellNames);
		    	
		    }
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});

		builder.show();
		 
	}    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        
        // RESULT_PATH is the database path passed on to DbHelper and NewFieldActivity; Table is
        // null when a free query is shown.
        resultPath= getIntent().getStringExtra("RESULT_PATH");
        tableName= getIntent().getStringExtra("Table");
        String query = getIntent().getStringExtra("Query");
        jsonData=getIntent().getStringExtra("Json");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
    	fab.setVisibility(View.VISIBLE);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openNewField();
			}
		});

		// Without a table there is no target for new fields or UPDATEs.
		if(tableName==null)
			fab.setVisibility(View.GONE);
		
		// JSON passed in is shown as is; otherwise the rows come from the table, or from the Query
		// extra.
		if(jsonData!=null)
			currentJson= jsonData;
		else
		{
			if(tableName!=null)
				currentJson = DbHelper.queryTableAsJson(resultPath, tableName);
			else
				currentJson = DbHelper.queryAsJson(resultPath, query);
			
			jsonData = currentJson;
		}
		Log.i("JSON", currentJson);
		if(!currentJson.equals(""))
		    showTable(currentJson);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.table, menu);
        applyItem = menu.findItem(R.id.action_apply);
        addItem = menu.findItem(R.id.action_add);
        // Hides Apply and Add for a query result, which also keeps the Apply branch from calling
        // equals on a null tableName.
        if(tableName == null)
        {
        	if(applyItem != null)
        	{
        	    applyItem.setVisible(false);
        	}
        	
        	if(addItem != null)
        	{
        	    addItem.setVisible(false);
        	}
        }
        return true;
    }

	@Override

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_add:
			openNewField();
			return true;
		case R.id.action_apply:
			try
			{
			      // Runs only with a table and queued edits. On success the queue is cleared so
			      // the same updates don't run twice; an exception is logged and leaves the queue
			      // in place.
			      if((!tableName.equals(""))&&(!pendingUpdate.equals("")))
			      {
			    	  String result = DbHelper.executeScript(resultPath, pendingUpdate);
			          
			          FileUtils.showToast(this, result);
			          
			          pendingUpdate ="";
			      }
			      else
			    	  FileUtils.showToast(this, getString(R.string.wrongupdate));
			}
			catch(Exception ex)
			{
				Log.e("Error", ex.toString());
			}
			
			return true;
		case R.id.action_json:
			
			final String [] exportFormats = {"JSON","CSV","XML"};
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(TableActivity.this);
			
			builderSingle.setTitle(R.string.Export);
			builderSingle.setItems(exportFormats, new DialogInterface.OnClickListener() {

			  public void onClick(DialogInterface dialog, int which)
			  {								
				final String selected = exportFormats[which];
				
				if(selected.equals("JSON"))
					exportJson();
				else
					if(selected.equals("CSV"))
						exportCsv();
					else
						if(selected.equals("XML"))
							exportXml();				
			  }
			});

			builderSingle.show();
			return true;
			
		case R.id.action_color:
			new ColorPickerDialog(TableActivity.this, new ColorPickerDialog.OnColorSelectedListener() {
				
				@Override
				public void onColorSelected(int color) {
					// Redrawing from currentJson keeps the cell edits made so far.
					headerColor = color;
					showTable(currentJson);				
				}
			}).show();
			return true;
		case R.id.action_photo:
			savePhoto();
			return true;
		case R.id.action_graph:
			showGraph();
			return true;
	   default:
        	return super.onOptionsItemSelected(item);
		}  
    }  
	
}
