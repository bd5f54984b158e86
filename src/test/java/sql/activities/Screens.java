/*
 * Robolectric helpers shared by the activity tests, covering the main screen, list rows, dialogs,
 * a local HTTP server and a view search. startMain builds MainActivity and browser returns its
 * visible fragment. rows, position and rowView read the adapter's items as maps and locate a row
 * by its text, which tap then clicks. dialog, answer and ok act on the most recently shown
 * AlertDialog. serve and url give tests a local address to fetch from, and find searches a view
 * tree. tap and answer both end with idle, so work the click posts has run before the caller
 * asserts.
 */
package sql.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test helpers: start the main screen, read and tap list rows, answer the latest dialog. */
class Screens {

    /**
     * Runs every task already queued on the main looper, so posted work such as fragment
     * transactions and handler messages has finished before a test looks at views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        // setup() drives the activity through create, start and resume; the idle afterwards runs
        // what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static FileBrowserFragment browser(MainActivity activity) {
        // The cast fails with ClassCastException if the visible fragment is not the file browser.
        return (FileBrowserFragment) FileActions.findVisibleFragment(activity);
    }

    /** The text of each row, read from the key the adapter binds to R.id.fdrowtext. */
    static List<String> rows(AbsListView list, String key) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item must be a Map; a key it lacks gives the text "null" through
            // String.valueOf.
            names.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get(key)));
        }
        return names;
    }

    static int position(AbsListView list, String key, String text) {
        // indexOf returns the first match, so with duplicate texts the earliest row wins; a miss
        // fails with the current rows in the message.
        int position = rows(list, key).indexOf(text);
        if (position < 0) throw new AssertionError(text + " not in " + rows(list, key));
        return position;
    }

    static View rowView(AbsListView list, int position) {
        // getChildAt counts from the first visible row, so a row scrolled off screen gives null;
        // the adapter then builds a detached view for it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    static void tap(AbsListView list, String key, String text) {
        int position = position(list, key, text);
        // The position doubles as the row id.
        list.performItemClick(rowView(list, position), position, position);
        idle();
    }

    static AlertDialog dialog() {
        // getLatestDialog returns the last dialog shown; the cast assumes it is an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Types text into the latest dialog's own EditText (if given) and clicks its button. */
    static void answer(String text, int button) {
        AlertDialog dialog = dialog();
        // The dialog's whole custom view must itself be the EditText; a null text leaves any input
        // unchanged, as ok(null) relies on for plain confirmations.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    static void ok(String text) {
        answer(text, DialogInterface.BUTTON_POSITIVE);
    }

    /** Starts an HTTP server on 127.0.0.1 answering every path with the body; its URL is url(server). */
    static HttpServer serve(String body) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 uses the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request, whatever its method or path, gets status 200 and the same body, with
            // its exact byte length as the content length.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        // The "/data" path is arbitrary, since the context on "/" answers every path.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data";
    }

    static View find(View view, String text) {
        // A view matches only if it is a clickable TextView with exactly this text; the search
        // goes depth-first and returns the first match, or null when none is found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
