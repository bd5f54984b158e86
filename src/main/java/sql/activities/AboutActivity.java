/*
 * Shows an about screen whose text view is filled with this app's version name, read through the
 * package manager, and closes itself when the action bar's up arrow is pressed.
 */
package sql.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import common.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The version text is only filled in when getSupportActionBar() returns non-null.
            showVersion();
        }
    }

    /**
     * Looks up this app's own package with no flags; a failed lookup only prints the stack trace,
     * so the view keeps its layout text, and a layout without textVersion is skipped.
     */
    private void showVersion(){
        PackageManager manager =  getPackageManager() ;

        try {
            PackageInfo info = manager.getPackageInfo( getPackageName(), 0 );
            String version = info.versionName;
            TextView tv = (TextView)findViewById(R.id.textVersion);
            if (tv!=null) {
                tv.setText(version);
            }

        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
