package sql.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static FileBrowserFragment browser(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (FileBrowserFragment) FileActions.findVisibleFragment(activity);
    }

    static List<String> rows(FileBrowserFragment browser) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = browser.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) ((Map<?, ?>) adapter.getItem(i)).get("key"));
        }
        return names;
    }

    @Test
    public void startListsTheStorageFolder() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "notes.txt").createNewFile();
        new File(storage, "sub").mkdir();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileBrowserFragment browser = browser(activity);
        TextView path = browser.requireView().findViewById(R.id.path);
        assertEquals("Location: " + storage.getPath(), path.getText().toString());
        assertEquals(List.of("..", "sub", "notes.txt"), rows(browser));
    }
}
