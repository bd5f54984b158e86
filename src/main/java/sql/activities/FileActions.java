/*
 * Static helpers that send a chosen path to the right screen or external app, export data and
 * screenshots to the external storage root under timestamped names, and open the store page that
 * fits the device. openFile is the hub. For an existing path it records the path through
 * AppConfig, then picks a handler by the lowercased extension, and finally tries the file as a
 * database. When no such file exists and a network is up, it treats the string as a URL instead.
 * The export methods share FileUtils.appendTimestamp and FileUtils.writeFile, and each shows the
 * relative file name in a toast.
 */
package sql.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.DataOutputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;

public class FileActions {

    /**
     * Opens the file browser screen.
     */
    public static void browseFiles(Activity act) {
        act.startActivity(new Intent(act, MainActivity.class));
    }

    /**
     * The store follows the order of the checks. A device detected as a Kindle gets the Amazon
     * store even if it would also pass the BlackBerry check. Any other device gets the market page
     * for the fixed id "bi.activities", not for this app's own package.
     */
    public static void rateApp(Context ct) {
        if (StoreUtils.isKindle()) {
            StoreUtils.openAmazonStore(ct);
        } else if (StoreUtils.isBlackBerry()) {
            StoreUtils.openBlackBerryStore(ct, "59987403");
        } else {
            StoreUtils.openMarketPage(ct, "bi.activities");
        }
    }

    public static void saveViewAsImage(View graphView, Context ct) {
        // Enabling and building the drawing cache first is what gives getDrawingCache a bitmap of
        // the view as it is currently drawn.
        graphView.setDrawingCacheEnabled(true);
        graphView.buildDrawingCache();
        Bitmap b = graphView.getDrawingCache();

        // The name looks like export-<timestamp>.png. The file goes to the external storage root,
        // while the toast shows only the relative name.
        final String file_path = FileUtils.appendTimestamp("export", ".png");
        FileUtils.saveBitmap(b, Environment.getExternalStorageDirectory() + "/" + file_path);
        Toast.makeText(ct, ct.getString(R.string.SavedTo) + " " + file_path, Toast.LENGTH_SHORT).show();

    }


    public static void saveAsTemplate(String sql, Context ct) {

        // Templates are kept through AppConfig under the "SQLManager" name, while openFile records
        // paths through the constructor that takes no name.
        AppConfig cfg = new AppConfig(ct, "SQLManager");
        cfg.addItem(sql);

    }

    public static boolean isCsvFile(String path) {
        // Compares the lowercased extension with its dot, so "Data.CSV" matches. A path with no
        // dot gets "." from getExtension and fails. The other extension checks below work the same
        // way.
        return (path != null && FileUtils.getExtension(path).toLowerCase(Locale.US).equals(".csv"));
    }

    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        } else {
            String ext = FileUtils.getExtension(path).toLowerCase(Locale.US);
            return (ext.equals(".png") || ext.equals(".bmp") || ext.equals(".jpg") || ext.equals(".jpeg"));
        }
    }

    public static boolean isJsonFile(String path) {
        return (path != null && FileUtils.getExtension(path).toLowerCase(Locale.US).equals(".json"));
    }

    public static boolean isSqlFile(String path) {
        return (path != null && FileUtils.getExtension(path).toLowerCase(Locale.US).equals(".sql"));
    }

    public static boolean isTextFile(String path) {
        if (path == null) {
            return false;
        } else {
            String ext = FileUtils.getExtension(path).toLowerCase(Locale.US);
            return (ext.equals(".txt") || ext.equals(".log") || ext.equals(".xml"));
        }
    }

     /**
      * Does nothing for a null path. The editor receives the path, not the file contents.
      */
     public static void openInTextEditor(String result_path, Context ct) {

        if (result_path != null) {
            Intent intent = new Intent(ct, TextEditActivity.class);
            intent.putExtra("RESULT_PATH", result_path);

            ct.startActivity(intent);
        }
    }

    public static void openFile(String the_file, Activity act) {
        if (the_file == null) {
            return;
        }
        if (FileUtils.fileExists(the_file)) {
            // Each existing path is recorded before its type is checked. So images, SQL scripts
            // and files later rejected as databases are recorded too.
            AppConfig cfg = new AppConfig(act);
            cfg.addItem(the_file);

         // Extension checks come before the database probe. A file is tried as a database only
         // when none of the known extensions match.
         if (isImageFile(the_file)) {
                openWithExternalApp(act, the_file);
                return;
            } else {

                Intent new_act;

                if (isCsvFile(the_file)) {

                    new_act = new Intent(act, TableActivity.class);
                    // CSV is converted to a JSON string, so TableActivity gets the same "Json"
                    // extra it gets for a .json file, whose text is passed as read.
                    new_act.putExtra("Json", new CsvFile(the_file).toJson());

                } else if (isJsonFile(the_file)) {

                    new_act = new Intent(act, TableActivity.class);
                    new_act.putExtra("Json", FileUtils.readFileText(the_file));

                } else if (isSqlFile(the_file)) {


                    // An .sql file opens no screen. Its text, with the lines joined by
                    // readFileText, is stored as a template.
                    saveAsTemplate(FileUtils.readFileText(the_file), act);
                    FileUtils.showToast(act, act.getString(R.string.templatesaved));
                    return;

                } else if (isTextFile(the_file)) {

                    new_act = new Intent(act, TextEditActivity.class);

                } else if (!DbHelper.canOpenDatabase(the_file)) {
                    FileUtils.showToast(act, act.getString(R.string.wrongdb));
                    return;
                } else {
                    new_act = new Intent(act, ActionsActivity.class);
                }
                new_act.putExtra("RESULT_PATH", the_file);

                // The calling activity's onActivityResult sees request code 1111 when the opened
                // screen finishes.
                act.startActivityForResult(new_act, 1111);
            }
        } else if (FileUtils.isNetworkAvailable(act)) {
            // Not a local file: treat it as a URL and load its JSON
            Intent table_act = new Intent(act, TableActivity.class);
            // The string goes to HttpUtil.readUrl as it is. The result reaches TableActivity with
            // no RESULT_PATH extra.
            table_act.putExtra("Json", HttpUtil.readUrl(the_file));

            act.startActivity(table_act);
        } else {
            Toast.makeText(act, act.getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nothing starts when getMimeType finds no type for the extension. Exceptions, such as no app
     * handling the type, are logged, not thrown.
     */
    public static void openWithExternalApp(Activity act, String path) {

        try {
            File file = new File(path);
            String type = getMimeType(path);
            if (type != null) {
                Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                myIntent.setDataAndType(Uri.fromFile(file), type);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                act.startActivity(myIntent);
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    public static void exportCsv(String table, String buffer, Context ct) {

        final String suffix = ".csv";
        // Written into the external storage folder. For example, table "users" gives
        // "users-dd_MM_yy-hh_mm_ss.csv" there.
        String file_path = FileUtils.appendTimestamp(table, suffix);

        FileUtils.writeFile(Environment.getExternalStorageDirectory() + "/" + file_path, buffer);

        Toast.makeText(ct, ct.getString(R.string.SavedTo) + " " + file_path, Toast.LENGTH_LONG).show();
    }

    public static void exportJson(String table, String json, Context ct) {

        final String suffix = ".json";
        String file_path = FileUtils.appendTimestamp(table, suffix);
        FileUtils.writeFile(Environment.getExternalStorageDirectory() + "/" + file_path, json);
        Toast.makeText(ct, ct.getString(R.string.SavedTo) + " " + file_path, Toast.LENGTH_LONG).show();
    }

    /**
     * Scales each colour channel by fraction and keeps alpha. For example, 0xFF808080 with 0.5
     * gives 128 × 0.5 = 64 per channel, so 0xFF404040. The cast truncates, so 0.75 of 255 gives
     * 191. Math.max holds a negative fraction at 0.
     */
    public static int darkenColor(int color, float fraction) {

        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = (int) Math.max(red * fraction, 0);
        green = (int) Math.max(green * fraction, 0);
        blue = (int) Math.max(blue * fraction, 0);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Returns null when MimeTypeMap knows no type for the extension. For example, "photo.JPG"
     * gives "jpg" and then "image/jpeg". A path without a dot yields an empty extension.
     */
    public static String getMimeType(String fileUrl) {

        String type = null;
        // Taken as isImageFile takes it, so upper case and spaces in the name don't lose it.
        String extension = FileUtils.getExtension(fileUrl).substring(1).toLowerCase(Locale.US);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Returns the first non-null fragment that is visible, or null when there is none.
     */
    public static Fragment findVisibleFragment(MainActivity mainActivity) {
        List<Fragment> fragments = mainActivity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f.isVisible()) return f;
            }
        }
        return null;
    }

    /**
     * Builds a request that marks one device as a test device and starts loading it into the given
     * interstitial.
     */
    public static void loadAdRequest(com.google.android.gms.ads.InterstitialAd mAdView) {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice
                ("952E7A334CDB4E2D623E0D0313B7D80B")
                .build();

        mAdView.loadAd(adRequest);

    }

    /**
     * Runs chmod 777 on the file and, when one exists, on its "-journal" sibling, by writing
     * commands to the standard input of a su process. Failures are logged. The stream is closed
     * and the process destroyed in every case.
     */
    public static void makeFilesWorldWritable(File fl) {
        if (fl == null) {
            return;
        }

        DataOutputStream os = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("chmod 777 " + shellQuote(fl.getAbsolutePath()) + "\n");

            File fi = new File(fl.getAbsolutePath() + "-journal");
            if (fi.exists()) {
                os.writeBytes("chmod 777 " + shellQuote(fi.getAbsolutePath()) + "\n");
            }

            // The exit line ends the root shell, so waitFor returns instead of waiting for more
            // input.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
            }
        }

    }

    /**
     * Wraps the text in single quotes and turns each quote inside it into '\'' so the shell sees
     * one argument. For example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
