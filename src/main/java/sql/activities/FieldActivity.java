/*
 * Edits one column definition: a name, a type picked from a fixed list of SQLite type names, and
 * an optional size. Started with FieldName, FieldType and FieldSize extras, the form is prefilled
 * for editing; saveField writes the values back under the same keys into the starting intent and
 * returns it with RESULT_OK, which CreateTableActivity reads in onActivityResult.
 */
package sql.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import common.base.BaseActivity;

public class FieldActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The array order is the spinner order, so INT at index 0 is the default for new fields
        // and for edited types missing from the list.
        String types[] = new String[]{"INT", "INTEGER", "TINYINT", "SMALLINT",
                "MEDIUMINT", "BIGINT", "UNSIGNED BIG INT", "INT2",
                "INT8", "CHARACTER" , "VARCHAR", "VARYING CHARACTER",
                "NCHAR", "NATIVE CHARACTER", "NVARCHAR", "TEXT",
                "CLOB", "BLOB", "REAL", "DOUBLE",
                "DOUBLE PRECISION", "FLOAT REAL", "NUMERIC",
                "DECIMAL", "BOOLEAN", "DATE", "DATETIME"
        };

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, types);

        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner sp = (Spinner)findViewById(R.id.spinnerType);
        if (sp!=null) {
            sp.setAdapter(dataAdapter);
        }

        String fieldName = this.getIntent().getStringExtra("FieldName");
        String fieldType = this.getIntent().getStringExtra("FieldType");
        String fieldSize = this.getIntent().getStringExtra("FieldSize");

        // editing an existing field: prefill the form
        if (fieldName!=null) {

            EditText editField = (EditText)findViewById(R.id.editFieldName);
            if (editField!=null) {
                editField.setText(fieldName);
            }

            // getPosition gives -1 for a type not in the list, which leaves the first entry
            // selected.
            int spinnerPosition = dataAdapter.getPosition(fieldType);
            if (spinnerPosition!=-1) {
                sp.setSelection(spinnerPosition);
            }

            editField = (EditText)findViewById(R.id.editFieldSize);
            if (editField!=null) {
                editField.setText(fieldSize);
            }
        }

    }

    /**
     * An empty name shows a toast and keeps the screen open; the size is returned exactly as
     * typed, and an empty size means none to the caller.
     */
    public void saveField() {
        EditText editFieldName = (EditText)findViewById(R.id.editFieldName);
        Spinner sp = (Spinner)findViewById(R.id.spinnerType);
        EditText editSize = (EditText)findViewById(R.id.editFieldSize);

        String fieldName = editFieldName.getText().toString();
        String fieldType = sp.getSelectedItem().toString();
        String fieldSize = editSize.getText().toString();

        if (!fieldName.equals("")) {
            // The starting intent doubles as the result, so its incoming extras are overwritten
            // and an edit returns the new values under the old keys.
            this.getIntent().putExtra("FieldName", fieldName);
            this.getIntent().putExtra("FieldType", fieldType);
            this.getIntent().putExtra("FieldSize", fieldSize);
            setResult(Activity.RESULT_OK, this.getIntent());
            finish();
        }
        else {
            FileUtils.showToast(getApplicationContext(), getResources().getString(R.string.wrongfield));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.apply, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                saveField();
                return true;

            // Up finishes without a result, so the caller receives no data and the edit is
            // dropped.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
