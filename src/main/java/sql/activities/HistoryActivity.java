/*
 * Lists files recorded by AppConfig and opens one when its row is tapped, sometimes after an
 * interstitial ad. refreshList reloads the rows from AppConfig and rebuilds the adapter and tap
 * handling. It also creates and loads a new ad whose close handler opens the file remembered in
 * filePath. A tap either shows a loaded ad, which leaves the opening to onAdClosed, or opens the
 * file at once. The menu clears the whole history after a confirm dialog, and DeleteClick removes
 * the checked rows.
 */
package sql.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import common.base.BaseActivity;

public class HistoryActivity extends BaseActivity {

	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	
	ListView listView = null;
	SimpleAdapter adapter = null;
	private InterstitialAd interstitialAd;
	
	/**
	 * Row last tapped; SelectItemClick reads the path from this field, not from its own argument.
	 */
	View selectedView = null;	
	/**
	 * Kept in a field because, when an ad is shown, the file is opened later in onAdClosed rather
	 * than in the tap handler.
	 */
	private String filePath;
    
    public void DeleteClick(View v) 
    {
        AppConfig appConfig = new AppConfig(this);
    	// Walks from the end so that removing an index never shifts the ones still to visit. With
    	// rows 1 and 3 of five checked, 3 goes first and 1 still names the same row. AppConfig
    	// gets the same index so its stored list matches, and refreshList then reloads from
    	// AppConfig.
    	for(int i= items.size()-1; i>=0; i--) 
        {	
          	if ( listView.isItemChecked(i) ) 
          	{
          	    items.remove(i);
          	    appConfig.removeItem(i);
          	}	        
        }  
        this.refreshList();
    }

	public void showClearDialog() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons; only the positive one acts, and the negative
                // one just lets the dialog close.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        new AppConfig(HistoryActivity.this).clearPreferences();
                        refreshList();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Confirm);
        builder.setIcon(R.drawable.about);
        builder.setMessage(R.string.Sure).setPositiveButton(R.string.Yes, dialogClickListener)
                .setNegativeButton(R.string.No, dialogClickListener).show();

    }

    public void refreshList() {

		// Replaces the list object itself, so a new adapter has to be built; the old adapter would
		// keep showing the old list.
		items = new AppConfig(this).getIconItemMaps(false);

		listView = getListView();

		adapter = new SimpleAdapter(this, items,

		R.layout.form_row,
				new String[] { "key_image", "key_text" },
				new int[] { R.id.fdrowimage, R.id.fdrowtext });

		if (listView != null) {

			listView.setAdapter(adapter);
			listView.setOnCreateContextMenuListener(this);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
					Log.d("Position", String.valueOf(index));
					selectedView = v;
					SelectItemClick(v);
				}

			});

		}

        // The close handler reads filePath only when it runs, so it opens the file from the most
        // recent tap.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitialAd .setAdListener(new AdListener(){

           // Once the ad is closed, load the next one and open the chosen file
           @Override 
           public void onAdClosed(){
               FileActions.loadAdRequest(interstitialAd);
               FileActions.openFile(filePath, HistoryActivity.this);
           }      
           
        });

        FileActions.loadAdRequest(interstitialAd);

	}

	public ListView getListView() {
		return (ListView) HistoryActivity.this.findViewById(R.id.history_list);
	}

    public void SelectItemClick(View v)
	{
	  	if (selectedView != null) {
		  	TextView tv = (TextView) selectedView.findViewById(R.id.fdrowtext);
		  	if (tv != null) {
                filePath = tv.getText().toString();
				Log.i("Filename", filePath);

                // With an ad ready, the file is not opened here; onAdClosed opens it once the ad
                // is dismissed.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else {
                    // As in the file browser, permissions are only changed for a file that can't
                    // be read.
                    if (!new File(filePath).canRead()) {
                        FileActions.makeFilesWorldWritable(new File(filePath));
                    }
                    FileActions.openFile(filePath, this);
                }
		  	}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.clear, menu);
        return true;
    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        
		int id = item.getItemId();
		if (id == R.id.action_clear) {
			showClearDialog();
		}
		else {
		    if (id == android.R.id.home) {
		    	finish();
		        return true;
		    }	
		}
		// The clear item also reaches this line, so it returns whatever the base class returns.
		return super.onOptionsItemSelected(item);
	    }	
}
