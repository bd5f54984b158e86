package sql.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Fragment class for file browser.
 * This class implements the navigation logic for traversing the file system and displaying the contents in a list view.
 */
public class FileBrowserFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so every instance shares one start directory. newInstance writes it through
     * setRootPath, and setupViews falls back to "/" when it is still null.
     */
    public static String currentDirectory;
    private FragmentActivity hostActivity;
    private View rootView;
    private ListView fileList;
    private String parentPath;

    /**
     * Reference to the view displaying the file path.
     */
    private TextView pathText;
    /**
     * Set by a long click, by a click on a file, or by a click on a directory when canSelectDir is
     * true. openSelectedFile and the helper and ad callbacks all open whatever it holds at that
     * moment.
     */
    private File selectedFile;
    // HashMap to maintain the scroll position for each directory
    private HashMap<String, Integer> scrollPositions = new HashMap<>();
    // Reference to the SwipeRefreshLayout
    private SwipeRefreshLayout swipeRefresh;
    // Helper shown before opening a database file when it is ready
    private NavigationHelper navigationHelper;
    // Interstitial ad shown before opening a database file when it is loaded
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Current path being displayed.
     */
    public String currentPath = "/";
    /**
     * List of file and directory paths in the current directory.
     */
    private List<String> paths = null;
    /**
     * List of file and directory entries to be displayed in the list view.
     */
    private ArrayList<HashMap<String, Object>> entries;
    /**
     * When 0, an entry for the root directory is listed.
     */
    private int showRoot = 1;
    /**
     * Mode for displaying buttons; when 0, clicking a file only selects it instead of opening it.
     */
    private int buttonsMode = 8;
    /**
     * Array of file extensions to filter the displayed files.
     */
    private String[] formatFilter = null;
    /**
     * Flag indicating whether directories can be selected.
     */
    private boolean canSelectDir = false;
    /**
     * Path of the file selected for renaming.
     */
    private String renamePath;

    /**
     * Displays a confirmation dialog before deleting a file or directory at the specified path.
     * Deletes the file or directory if the user confirms the operation.
     *
     * @param path The path of the file or directory to delete.
     */
    private void confirmDelete(String path) {
        DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                // Both buttons share this listener, so only "Yes" deletes.
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    if (path != null) {
                        Log.i("Current path", path);
                        File file = new File(path);
                        // File.delete returns false for a non-empty directory or a failed delete.
                        // The list is only reloaded when something was actually removed.
                        if (file.delete()) {
                            FileBrowserFragment.this.navigateTo(FileBrowserFragment.this.currentPath);
                        }
                    } else {
                        Log.i("Current path", "null");
                    }
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.Confirm);
        builder.setIcon(R.drawable.about);
        builder.setMessage(R.string.Sure).setPositiveButton(R.string.Yes, confirmDeleteListener).setNegativeButton(R.string.No, confirmDeleteListener).show();
    }

    /**
     * Adds an entry to the list view with the specified key and image.
     * @param key The key of the entry.
     * @param image The resource ID of the image associated with the entry.
     */
    private void addEntry(String key, int image) {
        // The "key" and "image" names must match the from-array given to the SimpleAdapter in
        // loadDirectory.
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("image", Integer.valueOf(image));
        this.entries.add(map);
    }

    /**
     * Navigates to the specified path directory.
     * @param path The path of the directory to navigate to.
     */
    private void navigateTo(String path) {
        // A shorter target path counts as going back up. For example, "/sdcard/Download" to
        // "/sdcard" restores the scroll position, while going deeper starts at the top.
        boolean backStackNavigation = false;
        if (path.length() < this.currentPath.length()) {
            backStackNavigation = true;
        }
        // Read before loadDirectory, because loadDirectory overwrites parentPath. Positions are
        // stored under the directory the click was made in, so going back up to it finds the row
        // that was clicked. For example, tapping row 12 in "/sdcard" stores 12, and ".." from
        // "/sdcard/Download" restores row 12.
        Integer previousScroll = this.scrollPositions.get(parentPath);
        loadDirectory(path);
        if (previousScroll != null && backStackNavigation) {
            fileList.setSelection(previousScroll.intValue());
        }
    }



    /**
     * Rebuilds paths and entries together. Both lists must stay index-aligned, because the click
     * handlers look up paths by the list position of the row that was tapped.
     */
    @SuppressLint("SetTextI18n")
    /**
     * Loads the directory contents into the list view.
     * @param path The path of the directory to load.
     */
    private void loadDirectory(String path) {
        this.currentPath = path;
        this.paths = new ArrayList<>();
        this.entries = new ArrayList<>();
        File itemDir = new File(this.currentPath);
        File[] files = itemDir.listFiles();
        // listFiles gives null when the path is not a readable directory. In that case the
        // contents of "/" are listed instead, and "/" becomes the current path.
        if (files == null) {
            itemDir = new File("/");
            files = itemDir.listFiles();
            this.currentPath = itemDir.getPath();
        }

        this.pathText.setText(getString(R.string.location) + ": " + currentPath);

        // The root has no ".." row. Every addEntry is paired with a paths.add in the same order to
        // keep the two lists aligned.
        if (!this.currentPath.equals("/")) {
            if (this.showRoot == 0) {
                addEntry("/", R.drawable.folder);
                this.paths.add("/");
            }
            addEntry("..", R.drawable.up);
            this.paths.add(itemDir.getParent());
            this.parentPath = itemDir.getParent();
        }
        // The TreeMaps sort names with case-sensitive String order, so "Zeta" comes before
        // "alpha". Directories and files are sorted separately.
        TreeMap<String, String> dir = new TreeMap<>();
        TreeMap<String, String> dirPaths = new TreeMap<>();
        TreeMap<String, String> fileName = new TreeMap<>();
        TreeMap<String, String> filePaths = new TreeMap<>();
        if (files == null) {
            return;
        }
        for (File itemFile : files) {
            if (itemFile.isDirectory()) {
                String itemName = itemFile.getName();
                dir.put(itemName, itemName);
                dirPaths.put(itemName, itemFile.getPath());
            } else {
                String name = itemFile.getName();
                String lowerName = name.toLowerCase();
                // Directories are never filtered. With a null filter every file is shown.
                if (this.formatFilter != null) {
                    boolean contains = false;
                    for (String str : this.formatFilter) {
                        // The suffix match ignores case, so a ".db" filter accepts "Notes.DB".
                        if (lowerName.endsWith(str.toLowerCase())) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        continue;
                    }
                }
                fileName.put(name, name);
                filePaths.put(name, itemFile.getPath());
            }
        }

        // Directories first, then files. This must be the same order as the addEntry loops below,
        // or clicks would open the wrong item.
        this.paths.addAll(dirPaths.tailMap("").values());
        this.paths.addAll(filePaths.tailMap("").values());
        SimpleAdapter adapter = new SimpleAdapter(getContext(), entries, R.layout.file_dialog_row, new String[]{"key", "image"}, new int[]{R.id.fdrowtext, R.id.fdrowimage});
        for (String dirEntry : dir.tailMap("").values()) {
            addEntry(dirEntry, R.drawable.folder);
        }
        for (String fileEntry : fileName.tailMap("").values()) {
            // A file gets the database icon if its extension contains ".sqlite", if its name
            // contains "-journal", or if DbHelper.isSqliteFile accepts the full path.
            addEntry(fileEntry, FileUtils.getExtension(fileEntry).contains(".sqlite") || fileEntry.contains("-journal") || DbHelper.isSqliteFile(this.currentPath + "/" + fileEntry) ? R.drawable.db : R.drawable.file);
        }
        adapter.notifyDataSetChanged();
        this.fileList.setAdapter(adapter);
    }

    /**
     * Returns the currently selected file path as a String.
     * @param item The selected menu item.
     * @return The path of the selected file as a String.
     */
    private String getSelectedPath(MenuItem item) {
        // With nothing selected, selectedFile is null and the resulting exception is caught, so ""
        // is returned.
        try {
            return this.selectedFile.toString();
        } catch (Exception e) {
            Log.e("Error", e.toString());
            return "";
        }
    }

    /**
     * Constructs a new instance of the FileBrowserFragment.
     * @param number The number of the fragment.
     * @return An instance of the FileBrowserFragment.
     */
    public static FileBrowserFragment newInstance(int number) {
        FileBrowserFragment f = new FileBrowserFragment();
        // setRootPath writes the static field, so creating an instance sets the start directory
        // for every instance.
        f.setRootPath(Environment.getExternalStorageDirectory().getPath());
        Bundle args = new Bundle();
        args.putInt("num", number);
        f.setArguments(args);
        return f;
    }

    /**
     * Opens the currently selected file. For database files the helper or the interstitial ad
     * is shown first when available.
     */
    private void openSelectedFile() {
        if (this.selectedFile != null) {
            String selectedFileName = this.selectedFile.getPath();
            // The helper takes priority over the ad. Both of their callbacks open selectedFile
            // afterwards, so returning here defers the open instead of dropping it, and it happens
            // only once.
            if (FileUtils.getExtension(selectedFileName).contains(".sqlite") || DbHelper.isSqliteFile(selectedFileName)) {
                if (navigationHelper.isReady()) {
                    navigationHelper.show();

                    return;
                } else if (interstitialAd.isLoaded()) {
                    this.interstitialAd.show();

                    return;
                }

            }
            // Reached for non-database files, or when neither the helper nor the ad is ready.
            FileActions.openFile(selectedFileName, getActivity());
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        setupViews();
    }

    /**
     * Shows a dialog to allow the user to create a new SQLite database in the current directory.
     * If the user provides a non-empty database name, the database is created in the specified path.
     * Finally, reloads the current directory and opens the newly created database file if it exists.
     */
    public void showNewDatabaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getText(R.string.enter_database_name));

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                // An empty name does nothing. Whitespace is not trimmed.
                if (!name.equals("")) {
                    String newDbPath = FileBrowserFragment.this.currentPath + "/" + name;
                    DbHelper.createDatabase(FileBrowserFragment.this.getContext(), newDbPath);
                    // The list is reloaded first so the new file shows up. The database is opened
                    // only if createDatabase actually produced the file.
                    FileBrowserFragment.this.navigateTo(FileBrowserFragment.this.currentPath);
                    File databaseFile = new File(newDbPath);
                    if (databaseFile.exists()) {
                        FileActions.openFile(databaseFile.toString(), FileBrowserFragment.this.getActivity());
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Initializes the views and sets up listeners for the file browser UI.
     */
    public void setupViews() {
        this.pathText = (TextView) this.rootView.findViewById(R.id.path);
        this.fileList = getListView();
        this.fileList.setOnCreateContextMenuListener(this);
        Intent intent = getHostIntent();
        intent.getIntExtra("SELECTION_MODE", 1);
        // Defaults: SHOW_ROOT 1 hides the "/" row, BUTTONS_MODE 8 (nonzero) opens files on click,
        // and a missing FORMAT_FILTER shows all files.
        this.showRoot = intent.getIntExtra("SHOW_ROOT", 1);
        this.buttonsMode = intent.getIntExtra("BUTTONS_MODE", 8);
        this.formatFilter = intent.getStringArrayExtra("FORMAT_FILTER");
        this.canSelectDir = intent.getBooleanExtra("CAN_SELECT_DIR", false);
        if (currentDirectory == null) {
            currentDirectory = "/";
        }
        // When directories can be selected, the start directory counts as selected before any
        // click.
        if (this.canSelectDir) {
            this.selectedFile = new File(currentDirectory);
        }

        navigateTo(currentDirectory);
        this.fileList.setLongClickable(true);
        this.fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                // The position indexes paths, which relies on paths and entries being aligned.
                // Directories are still selected here, but they get no context menu.
                FileBrowserFragment.this.selectedFile = new File(FileBrowserFragment.this.paths.get(position));
                if (!FileBrowserFragment.this.selectedFile.isDirectory()) {
                    FileBrowserFragment.this.showContextMenu(view);
                }
                return true;
            }
        });

        this.fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                File file = new File(FileBrowserFragment.this.paths.get(position));
                // makeFilesWorldWritable is tried on an unreadable item, and canRead is checked
                // again below.
                if (!file.canRead()) {
                    FileActions.makeFilesWorldWritable(file);
                }
                if (file.isDirectory()) {
                    if (file.canRead()) {
                        // Stored under the directory being left, before navigateTo changes
                        // currentPath. navigateTo reads it back when returning here.
                        FileBrowserFragment.this.scrollPositions.put(FileBrowserFragment.this.currentPath, position);
                        FileBrowserFragment.this.navigateTo(FileBrowserFragment.this.paths.get(position));
                        // Without canSelectDir, a directory click only navigates. With it, the
                        // opened directory also becomes the selection.
                        if (!FileBrowserFragment.this.canSelectDir) {
                            return;
                        }
                        FileBrowserFragment.this.selectedFile = file;
                    } else {
                        new AlertDialog.Builder(FileBrowserFragment.this.getContext()).setIcon(R.drawable.sqlsmall).setTitle("[" + file.getName() + "] " + FileBrowserFragment.this.getString(R.string.cant_read_folder)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                        return;
                    }
                } else {
                    FileBrowserFragment.this.selectedFile = file;
                    // BUTTONS_MODE 0 means a click only selects the file and marks the row.
                    if (FileBrowserFragment.this.buttonsMode != 0) {
                        FileBrowserFragment.this.openSelectedFile();
                        return;
                    }
                }
                view.setSelected(true);
            }
        });
        // A data URI of exactly "new" opens the create-database dialog immediately.
        Uri data = getActivity().getIntent().getData();
        if (data != null && data.toString().equals("new")) {
            showNewDatabaseDialog();
        }
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipeToRefresh);
        this.swipeRefresh.setOnRefreshListener(this);
        this.fileList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enabled = true;
                // An empty list counts as scrolled to the top. Refresh is disabled while the first
                // visible row is partly scrolled off, so a downward drag scrolls the list instead
                // of refreshing.
                int topRowVerticalPosition = (absListView == null || absListView.getChildCount() == 0) ? 0 : FileBrowserFragment.this.fileList.getChildAt(0).getTop();
                if (topRowVerticalPosition < 0) {
                    enabled = false;
                }
                FileBrowserFragment.this.swipeRefresh.setEnabled(enabled);
            }
        });
    }

    /**
     * Displays a dialog to rename the file at the specified path.
     * @param fileName The path of the file to be renamed.
     */
    public void showRenameDialog(String fileName) {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle(R.string.rename);
        this.renamePath = fileName;
        final EditText input = new EditText(getContext());
        // The field is prefilled with the full path, and the edited text is passed whole as the
        // new path.
        input.setText(this.renamePath);
        b.setView(input);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPath = input.getEditableText().toString();
                FileUtils.renameFile(FileBrowserFragment.this.renamePath, newPath);
                FileBrowserFragment.this.navigateTo(FileBrowserFragment.this.currentPath);
                dialog.cancel();
            }
        });
        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        b.create().show();
    }

    /**
     Handles the refresh action triggered by swiping down on the SwipeRefreshLayout.
     Reloads the current directory and stops the refreshing animation.
     */
    @Override
    public void onRefresh() {
        // Reloads before the spinner is turned off, so the spinner shows until the new listing is
        // in place.
        reload();
        this.swipeRefresh.setRefreshing(false);
    }

    /**
     Handles the result returned from an activity started for result.
     Navigates to the current directory path.
     @param requestCode The request code identifying the request.
     @param resultCode The result code returned by the invoked activity.
     @param data The Intent data returned by the invoked activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        navigateTo(this.currentPath);
    }

    /**
     Returns the host activity's intent.
     @return The intent of the host activity.
     */
    public Intent getHostIntent() {
        this.hostActivity = getActivity();
        return this.hostActivity.getIntent();
    }

    /**
     Reloads the current directory contents.
     */
    public void reload() {
        navigateTo(this.currentPath);
    }

    public void setRootPath(String dir) {
        currentDirectory = dir;
    }

    /**
     Shows a context menu for the current item in the file browser.
     @param selectedView The view that was clicked.
     */
    void showContextMenu(View selectedView) {
        ((MainActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {

            /**
             * Leaves the menu unchanged.
             * @param mode The action mode.
             * @param menu The menu associated with the action mode.
             * @return Always false.
             */
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            /**
             * Called to handle a click on a menu item that belongs to the action mode.
             * @param mode The action mode.
             * @param item The clicked item.
             * @return true if the action was handled, false otherwise.
             */
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Read before the switch. It is "" when nothing is selected.
                String selectedFile = FileBrowserFragment.this.getSelectedPath(item);
                AppConfig config;
                switch (item.getItemId()) {
                    case R.id.action_add:
                        FileBrowserFragment.this.showNewDatabaseDialog();
                        return true;
                    case R.id.action_copy:
                        config = new AppConfig(FileBrowserFragment.this.getContext());
                        // Copy and cut write the same "filename" and "move" keys. Only the "move"
                        // flag tells them apart.
                        config.putString("filename", selectedFile);
                        config.putBoolean("move", false);
                        mode.finish();
                        return true;
                    case R.id.action_cut:
                        config = new AppConfig(FileBrowserFragment.this.getContext());
                        config.putString("filename", selectedFile);
                        config.putBoolean("move", true);
                        mode.finish();
                        return true;
                    case R.id.action_delete:
                        FileBrowserFragment.this.confirmDelete(selectedFile);
                        mode.finish();
                        return true;
                    case R.id.action_rename:
                        FileBrowserFragment.this.showRenameDialog(selectedFile);
                        mode.finish();
                        return true;
                    case R.id.action_select:
                        FileBrowserFragment.this.openSelectedFile();
                        mode.finish();
                        return true;
                    case R.id.action_text:
                        config = new AppConfig(FileBrowserFragment.this.getContext());
                        // The path is recorded in AppConfig before the editor is opened.
                        config.addItem(selectedFile);
                        FileActions.openInTextEditor(selectedFile, FileBrowserFragment.this.getContext());
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            /**
             Sets the title of the action mode and inflates its menu.
             @param mode The current action mode.
             @param menu The action mode's menu.
             @return Always true.
             */
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.setTitle(FileBrowserFragment.this.getString(R.string.selected));
                mode.getMenuInflater().inflate(R.menu.dialog, menu);
                return true;
            }

            /**
             Nothing to clean up.
             @param mode The current action mode.
             */
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     Creates a view for the FileBrowserFragment.
     @param inflater The LayoutInflater object used to inflate the fragment's layout.
     @param container The parent view the layout is inflated against.
     @param savedInstanceState The previously saved state, if any.

     @return The View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        View v = inflater.inflate(R.layout.file_dialog_main, container, false);
        setHasOptionsMenu(true);
        rootView = v;
        // Its callback completes an open that was deferred in openSelectedFile.
        navigationHelper = new NavigationHelper((AppCompatActivity) getActivity(), new ImageButton(getContext()));
        navigationHelper.setCallback(new NavigationHelper.Callback() {

            @Override
            public void onAction() {
                if (FileBrowserFragment.this.selectedFile != null) {
                    FileActions.openFile(FileBrowserFragment.this.selectedFile.getPath(), FileBrowserFragment.this.getActivity());
                }
            }
        });


        interstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // A new ad request is made before the deferred database open runs, so an ad can be ready
        // for the next database open.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                FileActions.loadAdRequest(interstitialAd);
                if (FileBrowserFragment.this.selectedFile != null) {
                    FileActions.openFile(FileBrowserFragment.this.selectedFile.getPath(), FileBrowserFragment.this.getActivity());
                }
            }
        });
        // Loaded up front so an ad may be ready by the first database open.
        FileActions.loadAdRequest(interstitialAd);
        //Handle the FAB click event.
        FloatingActionButton fab = v.findViewById(R.id.fab);
        if(fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    MainActivity activity = (MainActivity)getActivity();
                    // The dialog opens on whichever file browser is currently visible, not
                    // necessarily this one. If none is visible, nothing happens.
                    FileBrowserFragment fragment = (FileBrowserFragment) FileActions.findVisibleFragment(activity);
                    if (fragment != null) {
                        fragment.showNewDatabaseDialog();
                    }
                }
            });
        }
        return v;
    }
}
