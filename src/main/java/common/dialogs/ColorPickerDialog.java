/*
 * Shows NAMES as a list in a platform AlertDialog, painting each row with the COLORS entry at the
 * same index, and passes the tapped row's colour value to the listener given to the constructor.
 * Each call to show() builds a new adapter and dialog.
 */
package common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Offers a few colours, each row shown in its colour. A tap hands the colour to the listener and
 * closes the dialog.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * The row painter and the click handler both read NAMES and COLORS with the same index, so the
     * two arrays must keep the same length and order.
     */
    private static final String[] NAMES = {"Blue", "Red", "Green", "Orange", "Purple", "Grey"};
    private static final int[] COLORS = {0xFF437DCC, 0xFFC62828, 0xFF2E7D32, 0xFFEF6C00, 0xFF6A1B9A, 0xFF546E7A};

    private final Context context;
    private final OnColorSelectedListener listener;

    public ColorPickerDialog(Context context, OnColorSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, NAMES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock row layout is a single TextView, so the adapter's view can be cast.
                // Setting both colours on every call also recolours a reused convertView.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setBackgroundColor(COLORS[position]);
                row.setTextColor(Color.WHITE);
                return row;
            }
        };
        new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position, the same index that painted it.
                listener.onColorSelected(COLORS[which]);
            }
        }).show();
    }
}
