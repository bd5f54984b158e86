/*
 * Runs MainActivity under Robolectric as a single test, prints the file browser's location line
 * and each listed row's key, then draws the whole window into target/main.png. Native graphics
 * mode makes the drawing produce real pixels.
 */
package sql.activities;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The start (README): runs MainActivity under Robolectric, prints its file browser's listing and
 * saves target/main.png. -Dstorage=DIR makes DIR the external storage folder that it lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String storage = System.getProperty("storage");
        // Only a non-empty storage property replaces the emulated external storage folder. It is
        // made absolute, so a relative path counts from the working directory.
        if (storage != null && !storage.isEmpty()) {
            ShadowEnvironment.setExternalStorageDirectory(new File(storage).getAbsoluteFile().toPath());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets work posted during setup run before the listing is read.
        shadowOf(Looper.getMainLooper()).idle();
        FileBrowserFragment browser = (FileBrowserFragment) FileActions.findVisibleFragment(activity);
        System.out.println(((TextView) browser.requireView().findViewById(R.id.path)).getText());
        ListAdapter rows = browser.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is a map whose key entry holds the shown name.
            System.out.println("  " + ((Map<?, ?>) rows.getItem(i)).get("key"));
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and target/main.png is relative to the
        // working directory.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/main.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to " + png);
    }
}
