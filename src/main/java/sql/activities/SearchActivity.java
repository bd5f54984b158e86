/*
 * Searches external storage for files whose full path contains a typed query, ignoring case, and
 * lists the matches; tapping one opens it. startSearch walks the tree on a background thread into
 * results behind a spinner, then copies them into shownResults on the UI thread, which is the list
 * the adapter reads. Click records the tapped path in lastFilePath and shows an interstitial ad
 * when one is loaded. The ad's close listener then opens that path and loads the next ad, so the
 * file opens either way.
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import common.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchActivity extends BaseActivity {
	public  ProgressDialog progressDialog=null;
	// Filled by the search thread; the list view shows a copy that changes on the UI thread only.
	private ArrayList<HashMap<String, Object>> results = new ArrayList<>();
	private final ArrayList<HashMap<String, Object>> shownResults = new ArrayList<>();
	private InterstitialAd interstitialAd;
	/**
	 * Set by Click and read by the ad listener when the ad closes, so it has to be set before the
	 * ad is shown.
	 */
	private String lastFilePath;
	ListView listView=null;
	SimpleAdapter resultAdapter= null;

	private void addResult(String filePathText, int imageResourceId) {
		HashMap<String, Object> entry = new HashMap<>();
		entry.put("key_image", imageResourceId);
		entry.put("key_text", filePathText);
		results.add(entry);
	}

	/**
	 * Recurses into every subdirectory depth-first; listFiles returns null for a path it can't
	 * list, which ends that branch. An exception on one entry is printed and the loop goes on with
	 * the next, so one unreadable entry doesn't stop the search.
	 */
	private void searchDirectory(File directory, String query) {
		if (directory.listFiles() == null) {
			return;
		}
		for (File candidate : directory.listFiles()) {
			try {
				// A file matches on its whole path, so every file under a directory whose name
				// contains the query is listed.
				if (candidate.isFile() && matchesQuery(candidate, query)) {
					addResult(candidate.toString(), R.drawable.search);
				} else if (candidate.isDirectory()) {
					searchDirectory(candidate, query);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * v is a list row inflated from form_row, and the path is the text of its fdrowtext view.
	 * interstitialAd is created in onCreate, so this relies on onCreate having run.
	 */
	public void Click( View v){
		TextView name = v.findViewById(R.id.fdrowtext);
		if (name != null) {
			lastFilePath = name.getText().toString();
			Log.i("Filename", lastFilePath);
			if(interstitialAd.isLoaded())
				interstitialAd.show();
			else
				FileActions.openFile(lastFilePath, this);
		}
	}
    public void setupListView()
    {
    	listView= (ListView) findViewById(R.id.listSearch);
    	resultAdapter = new SimpleAdapter (this, shownResults,
				R.layout.form_row, new String[] {"key_image", "key_text"},
				new int[] {R.id.fdrowimage, R.id.fdrowtext});                
    	listView.setAdapter(resultAdapter);        	
    	// A cache color hint of 0, transparent, keeps a solid color from filling the background
    	// while the list scrolls.
    	listView.setCacheColorHint(0);

    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.d("Position", String.valueOf(arg2));

				Click(arg1);
			}

		});
        
    }
    public void startSearch(){
    	    	
    	progressDialog=new ProgressDialog(this);
    	progressDialog.setMessage(getString(R.string.Wait));
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	// The user can't dismiss it, so it stays until the search thread dismisses it on the UI
    	// thread.
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    	new Thread( new Runnable(){
			public void run() {
				EditText editText = findViewById(R.id.editSearch);
				String query = editText.getText().toString();

				File sdcard = Environment.getExternalStorageDirectory();
		        // Cleared here on the search thread; the list keeps showing the old copy until the
		        // UI-thread step below replaces it.
		        results.clear();
		        searchDirectory(sdcard, query);
		        
				 runOnUiThread(new Runnable(){
		                public void run() {
		                	progressDialog.dismiss();
		                	// Copying on the UI thread keeps the adapter's list from changing
		                	// while the list view draws it.
		                	shownResults.clear();
		                	shownResults.addAll(results);
		                	resultAdapter.notifyDataSetChanged();
		                }
		            });
			}
		}).start();
    	    	    	    	
    }
    
    public boolean matchesQuery(File candidateFile, String query)
    {
    	Log.i("File", candidateFile.toString());
    	// Both sides are upper-cased with Locale.US so matching doesn't depend on the device
    	// language. An empty query is contained in every path, so it lists every file.
    	return candidateFile.toString().toUpperCase(Locale.US).contains(query.toUpperCase(Locale.US));
    
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        
    	setupListView();
    	    	
    	FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabSearch);
		if(fab!=null)
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startSearch();
			}
		});
		
		interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
	    // Reloads an ad after each close so the next tap can show one, then opens the file Click
	    // recorded.
	    interstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	               FileActions.loadAdRequest(interstitialAd);
	               FileActions.openFile(lastFilePath, SearchActivity.this);
	            }
	      });
		// First ad request; until it loads, Click opens files directly.
		FileActions.loadAdRequest( interstitialAd);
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
