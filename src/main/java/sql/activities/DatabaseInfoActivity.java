/*
 * Shows, in a text view, the description DbHelper.getDatabaseInfo returns for the database path
 * passed in the RESULT_PATH extra, and closes on the up arrow.
 */
package sql.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import common.base.BaseActivity;

public class DatabaseInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database_info);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String dbPath = this.getIntent().getStringExtra("RESULT_PATH");

        TextView tv = (TextView)findViewById(R.id.editInfo);
        if (tv!=null) {
            // The text is set once at creation; a layout without editInfo shows nothing.
            tv.setText(DbHelper.getDatabaseInfo(getApplicationContext(), dbPath));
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
