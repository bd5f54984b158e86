/*
 * Keeps a list of strings in SharedPreferences as one JSON array string under the key "Arrays".
 * The preferences file is named by prefsName or, when that is null, by the package name. Each
 * change loads the whole list, edits it in memory and writes it all back.
 */
package sql.activities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class StringListPrefs {
    private String prefsName;
    StringListPrefs(String prefsName) {
        this.prefsName = prefsName;
    }

    /**
     * A null list writes nothing. apply updates the preferences in memory at once and saves to
     * disk in the background.
     */
    private void savePrefsList(Context context, List<String> stringList) {
        if (prefsName == null) prefsName = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (stringList != null) {
            JSONArray jArray = new JSONArray(stringList);
             editor.putString("Arrays", jArray.toString());
            editor.apply();
        }
    }


    void addItem(Context context, String item) {
        List<String> savedItems = loadList(context);
        if (savedItems == null)
            savedItems = new ArrayList<>();

        // Duplicates are skipped by equality, so adding an existing string changes nothing.
        if (!savedItems.contains(item))
            savedItems.add(item);

        savePrefsList(context, savedItems);
    }

    /**
     * Never returns null. A missing key gives an empty list, and so does a parse error part-way,
     * because items are copied in only after the loop completes.
     */
    ArrayList<String> loadList(Context context) {
        if (prefsName == null) prefsName = context.getPackageName();
        ArrayList<String> savedItems = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        JSONArray jArray;
        try {
            String singleItem;
            if (preferences.contains("Arrays")) {
                String json = preferences.getString("Arrays", null);
                if (json != null) {
                    ArrayList<String> items = new ArrayList<>();

                    jArray = new JSONArray(json);
                    for (int i = 0, l = jArray.length(); i < l; i++) {
                        singleItem = jArray.get(i).toString();

                        items.add(singleItem);
                    }

                    savedItems.addAll(items);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedItems;
    }

    void removeItem(Context context, int index) {
        ArrayList<String> allItems = loadList(context);
        if (allItems != null) {
            // Removes by position, not by value. An index outside the list throws, and nothing is
            // saved.
            allItems.remove(index);
            savePrefsList(context, allItems);
        }
    }
}
