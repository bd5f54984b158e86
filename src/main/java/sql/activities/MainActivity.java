/*
 * Hosts the main screen: a toolbar, a navigation drawer and a view pager filled by
 * SinglePagerAdapter. The visible fragment is found through FileActions and treated as a
 * FileBrowserFragment. Drawer items open the history, search and about screens, start a new
 * database in that browser, open web or store pages, or finish the activity. The menu shows About
 * and pastes a file chosen earlier, using a source path and a move flag read from AppConfig. Once
 * storage permission is granted, the browser goes back to its start folder and reloads.
 */
package sql.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import common.base.BaseActivity;

import java.io.File;

public class MainActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	public void Browse(View v) 
	{	    
		FileActions.browseFiles(this);
	}

	public void showAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	@Override 
	public boolean onNavigationItemSelected(MenuItem item) { 		
		int id = item.getItemId();
		
		// Acts only when a browser fragment is visible; otherwise the drawer just closes.
		if (id == R.id.nav_new) {			
			FileBrowserFragment fragment = (FileBrowserFragment) FileActions.findVisibleFragment(this);
			if (fragment != null) {
				fragment.showNewDatabaseDialog();
			}
		}
		else if (id == R.id.nav_history) {
			// History and search return before the drawer-closing code below, so the drawer stays
			// open behind the new screen.
			Intent intent = new Intent(this, HistoryActivity.class);
		    startActivity(intent);   			
		    return true;
		}
		else if (id == R.id.nav_search) {
			Intent intent = new Intent(this, SearchActivity.class);
		    startActivity(intent);   			
		    return true;
		}		
		else if (id == R.id.nav_homepage) {			
			String link = "http://vendor.example#sqliteapp";			           
			Log.d("sqlmon", link);
			StoreUtils.openUrlInBrowser(link, this);
		} else if (id == R.id.nav_rate) {			
	        // The store is chosen by device check, Kindle first and then BlackBerry, and otherwise
	        // the app page opens.
	        if (StoreUtils.isKindle()) {
		        StoreUtils.openAmazonStore(this);
	        }
	        else if (StoreUtils.isBlackBerry()) {
		        StoreUtils.openBlackBerryStore(this,"YOUR_BLACKBERRY_APP_ID");
	        }
	        else {
	            StoreUtils.openAppPage(this);
	        }
		} else if (id == R.id.nav_devpage) {			
	        if (StoreUtils.isOtherDevice()) {  
	    	    StoreUtils.openDeveloperPage(this, "YOUR_DEVELOPER_ID");
	        }
	        else {
		        FileUtils.openUrl("https://vendor.example/sqliteex.html", this);
	        }
		} else if (id == R.id.nav_exit) {
			finish();	
		} else if (id == R.id.nav_about) {	
			Intent intent = new Intent(this, AboutActivity.class);
		    startActivity(intent);		    
		}


        // Every branch except history and search reaches this point, so the drawer closes after
        // the action.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
			drawer.closeDrawer(GravityCompat.START);
        }
		return true;
	}
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {		                
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar, 
					R.string.navigation_drawer_open, R.string.navigation_drawer_close);

			drawer.setDrawerListener(toggle);
            // Matches the toolbar's drawer indicator to whether the drawer is currently open.
            toggle.syncState();
        }   

	    // Installs a VM policy built with no checks, which replaces any VM policy set before.
	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	    
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);			
		if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
		}
		
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        if (viewPager != null) {    	
    		SinglePagerAdapter pagerAdapter = new SinglePagerAdapter(this, getSupportFragmentManager());
        	viewPager.setAdapter(pagerAdapter);
        }        
	        
        // The answer arrives in onRequestPermissionsResult.
        StoreUtils.requestStoragePermission(this);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
        	showAbout();
            return true;
        }
        if (id == R.id.action_paste) {
            try {
                // Also serves as the default for a missing filename, so with nothing stored the
                // source path is empty.
                String locPath = "";

                AppConfig appConfig = new AppConfig(this);
                String filename = appConfig.getString("filename", locPath);
                boolean move = appConfig.getBoolean("move", false);

                FileBrowserFragment fragment = (FileBrowserFragment) FileActions.findVisibleFragment(this);
                if (fragment != null) {
                    locPath = fragment.currentPath;

                    File file = new File(filename);
                    String copyFile = locPath + "/" + file.getName();
                    // Pasting into the folder the file came from is skipped. For example,
                    // /sdcard/a.db pasted into /sdcard gives the same path, so nothing is copied,
                    // deleted or reloaded.
                    if (!filename.equals(copyFile)) {
                        // A failed copy is told, and a cut file is then kept where it was.
                        if (!FileUtils.copyFile(filename, copyFile)) {
                            FileUtils.showToast(this, getString(R.string.error) + " " + filename);
                            return true;
                        }
                        if (move) {
                            file.delete();
                        }
                        // Reloads so the pasted file shows in the current folder.
                        fragment.reload();
                    }
                }
            } catch (Throwable e1) {
                // Any error, even a Throwable that is not an Exception, is only printed, and the
                // item still counts as handled.
                e1.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		switch (requestCode) {

			// Request code 1 is the only one handled; results for other codes do nothing.
			case 1: {

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					FileBrowserFragment fragment = (FileBrowserFragment) FileActions.findVisibleFragment(this);
					if (fragment != null) {
						// Back to the start folder, which the browser could not list before.
						fragment.currentPath = FileBrowserFragment.currentDirectory;
						fragment.reload();
					}

				}
				break;
			}
		}
	}
    
}
