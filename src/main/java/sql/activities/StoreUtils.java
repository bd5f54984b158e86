package sql.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoreUtils {

    /**
     * requestStoragePermission requests both of these together with request code 1.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] NETWORK_PERMISSIONS = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET};

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA};

    public static String getAmazonStoreUrl(Context context) {
        return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
    }

    public static boolean isAmazonDevice() {
        return isFireTv() || isKindle();
    }

    /**
     * Any device whose manufacturer contains "amazon" counts. Otherwise the model must contain
     * "kindle" in any case, or start with "KF" exactly.
     */
    public static boolean isKindle() {
        Log.d("MultiDev", "Check for " + "AmazonKindle");
        String manufacturer = Build.MANUFACTURER;
        boolean isKindle;
        if (manufacturer.toLowerCase().contains("amazon")) {
            isKindle = true;
        } else {
            String model = Build.MODEL;
            isKindle = model.toLowerCase().contains("kindle") || model.startsWith("KF");
        }
        Log.d("MultiDev", "Amazon " + isKindle);
        return isKindle;
    }

    /**
     * True when the os.name system property is exactly "qnx" or the brand contains "blackberry" in
     * any case.
     */
    public static boolean isBlackBerry() {
        String os = System.getProperty("os.name");
        return ("qnx".equals(os) || Build.BRAND.toLowerCase().contains("blackberry"));
    }

    /**
     * Checks only the case-sensitive "AFT" model prefix.
     */
    static boolean isFireTv() {
        Log.d("MultiDev", "Check for " + "FireTV");
        String model = Build.MODEL;
        Log.d("MultiDev", "Detect " + model);
        boolean fireTv = model.startsWith("AFT");
        Log.d("MultiDev", "FireTV " + fireTv);
        return fireTv;
    }

    /**
     * True only when none of the device checks match. isAmazonDevice already covers the Kindle and
     * Fire TV checks.
     */
    public static boolean isOtherDevice() {
        return !(isKindle()
                || isAmazonDevice()
                || isFireTv()
                || isBlackBerry());
    }

    /**
     * Opens the Amazon store web address for this app's own package name. Returns false if
     * startActivity throws.
     */
    public static boolean openAmazonStore(Context context) {

        try {
            Uri address = Uri.parse(getAmazonStoreUrl(context));
            Intent my_intent = new Intent(Intent.ACTION_VIEW, address);
            context.startActivity(my_intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty id returns false without starting anything. The web fallback runs only on
     * ActivityNotFoundException; other exceptions propagate to the caller.
     */
    public static boolean openDeveloperPage(Context context, String developer_id) {
        try {
            if (developer_id == null || developer_id.equals("")) {
                return false;
            }
            Uri address = Uri.parse("market://dev?id=" + developer_id);

            Intent my_intent = new Intent(Intent.ACTION_VIEW, address);
            context.startActivity(my_intent);
            return true;
        } catch (ActivityNotFoundException anf) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/dev?id=" + developer_id)));
                return true;
            } catch (Throwable tr) {

                tr.printStackTrace();
            }
        }
        return false;
    }

    public static void openAppPage(Context ct) {
        openMarketPage(ct, ct.getPackageName());
    }

    /**
     * rateApp reaches this through package access. The web fallback uses the same id, including
     * the package name put in place of a null or empty one.
     */
    static boolean openMarketPage(Context context, String id) {


        try {
            if (id == null || id.equals("")) {
                //means open this app page
                id = context.getPackageName();
            }
            Uri address = Uri.parse("market://details?id=" + id);
            Intent my_intent = new Intent(Intent.ACTION_VIEW, address);
            context.startActivity(my_intent);

            return true;
        } // market app not installed, use browser to show google play page
        catch (ActivityNotFoundException anf) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
                return true;
            } catch (Throwable tr) {

                tr.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Appends the id to the store content path as given. Failures are only printed.
     */
    public static void openBlackBerryStore(Context ctx, String package_id) {
        try {
            Uri address = Uri.parse("https://appworld.blackberry.com/webstore/content/" + package_id);
            Intent my_intent = new Intent(Intent.ACTION_VIEW, address);
            ctx.startActivity(my_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as FileUtils.openUrl.
     */
    public static boolean openUrlInBrowser(String url, Context context) {
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(myIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the write permission is checked, but both storage permissions are requested. The answer
     * arrives in the activity's onRequestPermissionsResult with request code 1.
     */
    public static void requestStoragePermission(Activity act) {
        // Verify that the storage write permission has been granted.
        int permission = ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
       if (permission != PackageManager.PERMISSION_GRANTED) {
           // Prompt the user for access.
         ActivityCompat.requestPermissions(act, STORAGE_PERMISSIONS, 1);
       }
    }


}
