/*
 * Shows a list of names downloaded from the URL passed in the launching intent. When a network is
 * available, onCreate shows a cancelable spinner and starts a worker thread that stores the
 * downloaded text in the json field. The worker then posts back to the UI thread, which dismisses
 * the spinner, parses json into rows through loadValues and addRow, and notifies the adapter.
 * Without a network only a toast is shown and the list stays empty.
 */
package sql.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.base.BaseActivity;

public class FormActivity extends BaseActivity {

	/**
	 * Backing list of the SimpleAdapter; each map holds a drawable id under key_image and a name
	 * under key_text, the two keys bound to the row views in onCreate.
	 */
	private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	
	ListView listView = null;
    SimpleAdapter adapter = null;
    
    Thread loadThread = null;
    
    /**
     * Written by the worker thread with the downloaded text and read by loadValues afterwards;
     * while it is empty, loadValues adds nothing.
     */
    private String json = "";

    private void addRow(String text, int image) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_image", Integer.valueOf(image));
        map.put("key_text", text);
        this.rows.add(map);

    }

    /**
     * Expects an object like {"values":[{"name":"a"},{"name":"b"}]}, which adds two rows, a and b,
     * with the web icon. A missing or non-array values key adds nothing. Malformed text or a
     * non-object array element raises JSONException, which is only logged, and rows added before
     * the failure stay.
     */
    private void loadValues() {
    	
    	try {
    		
			if (json != null &&  ! json.equals("")) {
				
				JSONObject jsonSearch = new JSONObject(json);	            	     
	           
				JSONArray jsonValues = jsonSearch.optJSONArray("values");
	            if (jsonValues != null) {
	            	            	
	                for(int i = 0; i< jsonValues.length(); i++ ) {
	                	
	                	JSONObject values = jsonValues.getJSONObject(i);
	                	
	                	String value = values.optString("name");
	                	if (value != null) {
		                	addRow(value, R.drawable.web);	                		                	
	                	}
	                }
	            }   				
			}
		} catch (JSONException e) {
			Log.i("Error", e.toString());
		}

    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.listForm);

        adapter = new SimpleAdapter(this, rows,
        		
                R.layout.form_row,
                new String[]{"key_image", "key_text"},
                new int[]{R.id.fdrowimage, R.id.fdrowtext}
        );

        listView.setAdapter(adapter);
        // A zero cache color hint is transparent, so the list background shows through while
        // scrolling.
        listView.setCacheColorHint(0);

        if (FileUtils.isNetworkAvailable(this)) {
        	final ProgressDialog progressDialog = new ProgressDialog(this);        
            progressDialog.setMessage(getString(R.string.Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        		@Override
        		public void onCancel(DialogInterface dialog) {
        			if (loadThread != null) {
        				loadThread.interrupt();
        				loadThread = null;
        			}
        		}
            });
            progressDialog.show();
            
            loadThread = new Thread(new Runnable() {
            	public void run() {
            		
            		@SuppressWarnings("deprecation")
            		String url = FormActivity.this.getIntent().getStringExtra("url");            		            		
            		
            		if (url != null) {            			            			
            			// The network read runs here, off the UI thread; the text is only handed
            			// over, and parsing waits for the UI thread. With no url extra, json stays
            			// empty.
            			FormActivity.this.json = HttpUtil.readUrl(url);            			
            		}
            		
            		// Posted even when no url was given, so in that case too the spinner is
            		// dismissed and the list is refreshed.
            		runOnUiThread(new Runnable() {            			
						@Override
						public void run() {
							progressDialog.dismiss();
							// The rows change on the UI thread, where the list view reads them.
							loadValues();
							adapter.notifyDataSetChanged();
						}
					});
            	}
            });
            loadThread.start();        
	    }
	    else {
	        Context context = getApplicationContext();
	        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();		                        
	    }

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
