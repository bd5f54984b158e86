/*
 * Reads and writes settings in one SharedPreferences file, named after the app's package or a name
 * given at construction, and keeps both that name and the Context for every later call. Each
 * getter opens the file again on each call and returns the caller's default if reading throws.
 * Each putter writes one key and commits with apply(), which updates memory at once and saves to
 * disk in the background. The list methods hand the same file name to StringListPrefs, except
 * getItemMaps, which reads whatever file name the caller passes.
 */
package sql.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application configuration using Shared Preferences
 */
public class AppConfig {

    /**
     * Every call looks up the SharedPreferences file by this name, so two AppConfig objects with
     * the same name share their data.
     */
    private final String prefsName;

    private final Context context;

    public AppConfig(Context context) {
        this.context = context;
        // With no name given, the package name is used as the file name.
        prefsName = context.getPackageName();
        Log.i("Config", prefsName);
    }

    public AppConfig(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
        Log.i("Config", prefsName);
    }
    public void addItem(String item) {
        // Null and empty items are dropped before StringListPrefs is reached.
        if (item == null || "".equals(item)) {
            return;
        }
        StringListPrefs stringListPrefs = new StringListPrefs(this.prefsName);
        stringListPrefs.addItem(this.context, item);
    }

    public void clearPreferences() {
        // Mode 0 is Context.MODE_PRIVATE, and the same mode is used in every lookup here.
        SharedPreferences settings = this.context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in the file, list entries included, since StringListPrefs works on the
        // same file name.
        editor.clear();
        editor.apply();
    }

    public void removeItem(int index) {
        try {
            StringListPrefs stringListPrefs = new StringListPrefs(this.prefsName);
            // Any exception, such as one for an index out of range, is printed and the call does
            // nothing else.
            stringListPrefs.removeItem(this.context, index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each stored string becomes a map with "key_image" set to the given icon and "key_text" set
     * to the string, in list order. A missing list gives an empty list, but any exception gives
     * null.
     */
    public ArrayList<HashMap<String, Object>> getItemMaps(String prefName, int icon) {
        ArrayList<HashMap<String, Object>> list = null;
        try {
            list =  new ArrayList<>();
            StringListPrefs stringListPrefs = new StringListPrefs(prefName);
            ArrayList<String> datalist = stringListPrefs.loadList(this.context);
            if (datalist != null) {
                for (int i = 0; i < datalist.size(); i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key_image", icon);
                    map.put("key_text", datalist.get(i));
                    list.add(map);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return list;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            SharedPreferences pref = this.context.getSharedPreferences(prefsName, 0);
            return pref.getBoolean(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public Integer getInt(String key, Integer defaultValue) {
        try {
            SharedPreferences pref = this.context.getSharedPreferences(prefsName, 0);
            // The Integer default is unboxed for SharedPreferences.getInt, and the result is boxed
            // again on return.
            return pref.getInt(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Works like getItemMaps on this object's own file, with R.mipmap.ic_launcher as the image. An
     * exception after loading gives the maps built so far, never null. The flag is not read.
     */
    public ArrayList<HashMap<String, Object>> getIconItemMaps(boolean createIfNotExists) {
        ArrayList<HashMap<String, Object>> list = null;
        try {
            list =  new ArrayList<>();
            StringListPrefs stringListPrefs = new StringListPrefs(this.prefsName);
            ArrayList<String> datalist = stringListPrefs.loadList(this.context);
            if (datalist != null) {
                for (int i = 0; i < datalist.size(); i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key_image", R.mipmap.ic_launcher);
                    map.put("key_text", datalist.get(i));
                    list.add(map);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public String getString(String key, String defaultValue) {
        try {
            SharedPreferences pref = this.context.getSharedPreferences(prefsName, 0);
            return pref.getString(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public void putBoolean(String key, Boolean value) {
        SharedPreferences settings = this.context.getSharedPreferences(this.prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(String key, Integer value) {
        SharedPreferences settings = this.context.getSharedPreferences(this.prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences settings = this.context.getSharedPreferences(this.prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
