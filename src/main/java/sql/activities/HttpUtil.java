/*
 * Fetches the body of a URL with a GET request and returns it as one string. readUrl gets the
 * response stream from openUrlStream, which is null unless the server answers with status 200, and
 * then joins the lines with their line breaks dropped. Failures are printed rather than thrown, so
 * the caller gets an empty or partial string instead of an exception.
 */
package sql.activities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    public static String readUrl(String address) {
        StringBuilder result = new StringBuilder();
        try {
            InputStream stream = HttpUtil.openUrlStream(address);
            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                // readLine strips each line terminator, so "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    private static InputStream openUrlStream(String address) {
        InputStream inStream = null;
        try {
            URL url = new URL(address);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.connect();
            // Any status other than 200 leaves the stream null.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = con.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inStream;
    }
}
