/*
 * Static helpers for file and network work: existence checks, reading files as text, writing
 * strings and bitmaps, copying and renaming, timestamped names and opening URLs. The reading,
 * writing and copying methods print exceptions instead of throwing them. They signal failure only
 * through their result, when they have one.
 */
package sql.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * Checks only existence, so a directory with that name also counts.
     */
    public static boolean fileExists(String fl) {
        File up_file = new File(fl);
        return up_file.exists();
    }

     public static void showToast(Context ct, String message) {

        Toast.makeText(ct, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes a lossless PNG to the given path and replaces any file already there. Errors are
     * printed, and the caller is not told.
     */
    public static void saveBitmap(Bitmap bm, String name) {
        FileOutputStream out = null;
            try {
                out = new FileOutputStream(name);
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }
 /**
  * Copies in 1024-byte chunks. Errors are printed, not thrown; the result tells whether the copy
  * was made.
  */
 public static boolean copyFile(String src, String dst) {


      File src_file = new File(src);
      File dst_file = new File(dst);

      try (InputStream in = new FileInputStream(src_file);
           OutputStream out = new FileOutputStream(dst_file)) {

          // Transfer bytes from in to out
          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) != -1) {
              out.write(buf, 0, len);
          }
          return true;

      }  catch (Exception e) {

          e.printStackTrace();
          return false;
      }

  }

    /**
     * The pattern gives day, month and two-digit year, then the hour on the 12-hour clock with no
     * AM/PM marker, then minute and second. If formatting throws, the name comes back without a
     * timestamp.
     */
    public static String appendTimestamp(String file_text, String suffix) {

        try {
            DateFormat df = new SimpleDateFormat("-dd_MM_yy-hh_mm_ss", Locale.ENGLISH);


            return (file_text + df.format(new Date()) + suffix);
  } catch (Exception e) {
            return (file_text + suffix);
        }

    }


    /**
     * Returns the text from the last dot on, dot included, so "a.tar.gz" gives ".gz". With no dot
     * it returns ".", which matches no extension check and becomes an empty string after
     * substring(1). A null argument throws.
     */
    public static String getExtension(String str) {

        int i = str.lastIndexOf(".");
          if (i == -1) {
             return (".");
      }
       return str.substring(i);

    }

    /**
     * Keeps line breaks by adding "\n" after every line, including the last. On error it returns
     * null, so that a failed read is not taken for an empty file.
     */
    public static String readFileLines(String fl_name) {
         StringBuilder result = new StringBuilder();
         try (BufferedReader buf_reader = new BufferedReader(new FileReader(fl_name))) {

             String read_line;

              while ((read_line = buf_reader.readLine()) != null) {

               result.append(read_line);
            result.append("\n");
          }

         } catch (Exception e) {
          e.printStackTrace();
          return null;
         }


          return result.toString();

   }

    /**
     * True only when there is an active network that reports itself connected. A missing service
     * or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null
                        && activeNetwork.isConnected();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns false when startActivity throws, for example when no app handles the URL.
     */
    public static boolean openUrl(String url, Context context) {
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(myIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Reads plain text
    public static String readFileText(String fl_name) {
        // Lines are joined with no separator, so the lines "a" and "b" read as "ab". A missing or
        // unreadable file gives what was read so far, possibly "". readFileLines, by contrast,
        // keeps line breaks and returns null on error.
        StringBuilder result = new StringBuilder();
        File f = new File(fl_name);
        try (InputStream in_stream = new FileInputStream(f)) {

            InputStreamReader buf_reader = new InputStreamReader(in_stream);

            BufferedReader buffer = new BufferedReader(buf_reader);

            String read_line;
            while ((read_line = buffer.readLine()) != null) {
                result.append(read_line);
            }

        } catch (FileNotFoundException fn) {
            fn.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Returns false when the source is missing. Otherwise File.renameTo decides the result.
     */
    public static boolean renameFile(String oldPath, String newPath) {

        File oldFile = new File(oldPath);
        File newFile = new File(newPath);

        if (oldFile.exists()) {

            return oldFile.renameTo(newFile);
        }
        return false;
    }

    /**
     * Overwrites any existing file. The bytes use the platform default charset. Returns false
     * when the file could not be written.
     */
    public static boolean writeFile(String fl_name, String data) {

        File out_file = new File(fl_name);
        try (FileOutputStream out_stream = new FileOutputStream(out_file)) {

            out_stream.write(data.getBytes());
            return true;

        } catch (IOException io) {
            io.printStackTrace();
            return false;
        }

    }

}
