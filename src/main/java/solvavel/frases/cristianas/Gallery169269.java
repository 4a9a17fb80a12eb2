/*
 * Shows the app's bundled photos as a grid of thumbnails read from assets. Tapping a photo opens a
 * detail screen at that position, and a long press offers set-as-wallpaper and share. Wallpaper
 * requests first get write-storage permission, then copy the asset into the public Pictures folder
 * and register it in the MediaStore. They then fire an ATTACH_DATA "Set as" chooser, or stream the
 * asset straight into WallpaperManager on old platforms or as a fallback. A receiver registered in
 * onCreate and unregistered in onDestroy shares the wallpaperPending flag with those direct-stream
 * paths, so it can show a success toast. Sharing points other apps at a content URI served by the
 * app's asset provider.
 */
package solvavel.frases.cristianas;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery169269 extends AndromoActivity implements PhotoClickListener{

    /// Whether the share and wallpaper options are offered:
    private static boolean canShare = true;
    /**
     * Evaluated once when the class loads. When false, the context menu leaves out the wallpaper
     * item and applyWallpaper returns at once. When both flags are false, holders register no
     * context menu at all.
     */
    private static boolean canSetWallpaper = !DeviceFeatures.isWallpaperDisabled();

    /**
     * Static, so every instance of this screen shares one checker; isParentReachable queries it.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    // The content view of the managed presentation:
    protected RecyclerView recyclerView;
    // The layout manager of this presentation:
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Created in onCreate, and only when the layout has the recycler view.
     */
    PhotoAdapter adapter;

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeColors the first time.
     */
    int themeColor = -1;
    /**
     * Adapter position chosen for the wallpaper; kept across the permission request so
     * onRequestPermissionsResult can apply the same photo.
     */
    private int selectedPosition;
    private int selectedIndex = -1;
    /**
     * Set just before an asset is streamed into WallpaperManager and cleared on IOException or by
     * WallpaperChangeReceiver after its toast. The chooser path leaves it untouched, so no toast
     * follows a chooser-based change.
     */
    private boolean wallpaperPending = false;
    /**
     * Inner receiver, so it reads and clears this activity's wallpaperPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Side length in pixels of each square thumbnail, computed from the display in onCreate and
     * passed to the adapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a vertical list.
     */
    private int layoutType = 1;
    /**
     * Used by the rationale dialog's request; the direct request passes the literal 2, and
     * onRequestPermissionsResult only acts on 2.
     */
    int permissionRequestCode;

    /**
     * Copies the requested photo into the public pictures folder.
     * @param selectedImageIndex Index of the image requested.
     * @param temporary Whether the copy is named as a wallpaper.
     * @return a {@link Uri} for the copied file
     */
    private Uri createImageUri(int selectedImageIndex, boolean temporary)
    {
        Uri uri = null;
        // The path is asset-relative, so it serves both openFd below and as the source of the file
        // name.
        String photoPath = getPhotoPath(selectedImageIndex);

        if (photoPath != "")
        {
            Uri mediaUri = Uri.parse(photoPath);
            File outputFile = null;
            if (mediaUri != null)
            {
                // The title is the asset's file name and the extension keeps its dot, e.g.
                // "rose.png" gives ".png".
                String title = mediaUri.getLastPathSegment();
                String extension = title.substring(title.lastIndexOf("."));
                // With temporary set, the base name becomes "wallpaper" but the extension is kept,
                // so "rose.png" is saved as wallpaper.png, then wallpaper1.png and so on.
                if (temporary) {
                    if (title == null || "".equals(title)) {
                        extension = ".jpg";
                        title = "wallpaper";
                    } else {
                        extension = title.substring(title.lastIndexOf("."));
                        title = "wallpaper";
                    }
                } else {
                    if (title == null || "".equals(title)) {
                        extension = ".jpg";
                        title = "image";
                    }
                }
                File destPath = null;
                // getExternalStoragePublicDirectory exists from FROYO on; older builds assemble
                // the same Pictures/album path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destPath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            File.separator + "Buenos D\u00edas Cristianos");
                } else {
                    destPath = new File(Environment.getExternalStorageDirectory()
                            + File.separator + Environment.DIRECTORY_PICTURES
                            + File.separator + "Buenos D\u00edas Cristianos");
                }

                // Creates the album folder and any missing parents on first use.
                if (!destPath.exists()) {
                destPath.mkdirs();
                }

                String destPathString = destPath.getAbsolutePath();
                String outputFilePath = null;
                if (destPathString != null)
                {
                    outputFilePath = uniqueFileUrl(destPathString, title, extension);
                }

                if (outputFilePath != null)
                {
                    uri = Uri.parse(outputFilePath);
                    if (uri != null) {
                        outputFile = new File(uri.getPath());
                    }
                }

                // Stays null when no destination path could be produced, in which case nothing is
                // copied and the URI, if any, is returned as is.
                if (outputFile != null) {
                    try {
                        // The copy is made from the APK asset, not from a file, so openFd gives
                        // the descriptor. On IOException the stack trace is printed and the partial
                        // copy is deleted, so the caller finds no file behind the URI.
                        copyAsset(getResources().getAssets().openFd(photoPath), outputFile);
                        // Tell the media scanner about the new file so that it is immediately available to the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Generates a unique file name for a new file in specified folder.
     * 
     * @param path Path in which the file resides.
     * @param title The base name for the target file.
     * @param extension The extension name for the target file.
     * @return A unique file name that identifies a filesystem path in some directory.
     */
    private static String uniqueFileUrl(String path, String title, String extension)
    {
        // Tries title+extension first, then title1, title2, … until a name is free. For example,
        // if wallpaper.jpg and wallpaper1.jpg exist, the loop settles on wallpaper2.jpg.
        String candidate = title+extension;
        File file = new File(path, candidate);
        int index = 0;
		while (file.exists()) {
			index++;
			candidate = (title + index + extension);
			file = new File(path, candidate);
		}
        return ("file://" + path + File.separator + candidate);
    }

    /**
     * Copies the specified source file to the specified destination file.
     * 
     * @param inputFileDescriptor Input file descriptor for the source file.
     * @param outputFile The output file that should receive the copy.
     * 
     * @throws IOException if a write operation fails.
     */
	private static void copyAsset(AssetFileDescriptor inputFileDescriptor, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        // Copies in 8 KB chunks until read returns -1 at end of stream; the last chunk is written
        // only up to the count actually read.
        byte[] buffer = new byte[8192];
        try {
            in = new BufferedInputStream(inputFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so that createImageUri catches it and deletes the partial
            // copy.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output flushes the bytes still in its buffer, so a
                    // failure here is treated like a copy failure and rethrown.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up the full-size photo list, which differs from the thumbnail list the adapter uses,
     * so an adapter position must be valid in both arrays. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int selectedImageIndex) {

        String[] photoFiles = getResources().getStringArray(R.array.Gallery169269_photo_files);
        if (photoFiles[selectedImageIndex] != ""){
            return "Gallery169269/gallery_842389_687679_169269/" + photoFiles[selectedImageIndex];
        } else {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
	private void applyWallpaper(int selectedImageIndex) {
        String photoPath;
        Uri contentUri;
        Uri uri;

        if (!canSetWallpaper)
        {
            return;
        }

		// Before GINGERBREAD, and unless SetAsHelper says a chooser is required, the direct-stream
		// strategy is used; otherwise the chooser path below runs.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SetAsHelper.isChooserRequired()){

            if (canSetWallpaper) {
                photoPath = getPhotoPath(selectedImageIndex);
                if (photoPath != "") {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast this change
                        // triggers finds the flag and shows the success toast.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }

        } else {

            if (canSetWallpaper) {
                photoPath = getPhotoPath(selectedImageIndex);
                if (photoPath != "") {

                // canSetWallpaper is true at this point, so the copy is named as a wallpaper file.
                uri = createImageUri(selectedImageIndex, canSetWallpaper);
                    
                File file = new File(uri.getPath());
                String filePath = file.getAbsolutePath();

                // look the copied file up in the media store
                ContentResolver cr = getContentResolver();
                // Looks up an existing MediaStore row whose DATA column equals the copy's absolute
                // path. A match with _ID 42 gives the content URI …/images/media/42.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=? ", new String[] { filePath }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else {
                    // file not in database: create it
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", filePath);
                        contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        contentUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (contentUri != null) {
                    // ATTACH_DATA with an image content URI is the platform's "Set as" action; the
                    // URI grants let whichever app is picked open the row.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String title = getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(intent, title);
                    // NEW_TASK lets the picked app run in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();


                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {

                        // No app handles the chooser: SetAsHelper's fallback runs if it has one,
                        // otherwise the asset is streamed directly as in the pre-GINGERBREAD
                        // branch.
                        if (SetAsHelper.hasFallback()) {
                            SetAsHelper.runFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream in = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException nullPointerException) {
                            }
                        }
                    }
                }

                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {
        try {
            // The detail activity is loaded by name; if the class is absent the tap is ignored.
            Class<?> cls = Class.forName("solvavel.frases.cristianas.Gallery169269_Content");
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP brings back an existing detail instance instead of stacking another.
            // index_position carries the adapter position, which may be NO_POSITION (-1).
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery169269_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
		// Reachability of the parent screen is judged by the shared static checker.
		return parentChecker.isReachable(this, "material");
	}

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        /*
        Handles the wallpaper and share options of the context menu
        shown for a long-clicked photo.
        */
        int index = item.getItemId();
        // The item id carries the adapter position set in onCreateContextMenu. NO_POSITION means
        // the holder is not bound to a position; such items go to the superclass.
        if (index != RecyclerView.NO_POSITION){
            // The group id chosen in onCreateContextMenu selects the action: 1 is wallpaper and 3
            // is share. Group 2 is consumed with no action, and any other group goes to the
            // superclass.
            switch (item.getGroupId()) {
                case 1: // Set as wallpaper option

                    if (canSetWallpaper) {

                    permissionRequestCode = 2;
                    selectedPosition = index;
                    // Write-storage permission is needed because the wallpaper path copies the
                    // asset into the public Pictures folder.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The rationale is shown after an earlier denial. OK sends the request;
                        // Cancel only dismisses, and the wallpaper is not applied.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case Dialog.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery169269.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                        // Consumed while the permission answer is pending; applyWallpaper then
                        // runs from onRequestPermissionsResult with selectedPosition.
                        return true;
                    } else {
                        applyWallpaper(selectedPosition);
                        return true;
                    }

                    }

                    // Reached when wallpaper is disabled; the item is still consumed.
                    return true;

                case 2:
                break;

                case 3: // Share option

                        if (canShare) {
                            Intent intent = null;
                            if (canShare) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // The MIME type is fixed to image/jpeg whatever the asset's
                                // extension.
                                shareIntent.setType("image/jpeg");
                                String photoPath = getPhotoPath(index);
                                if (photoPath != "") {
                                    // The stream is a content URI under this app's
                                    // FileAssetProvider authority followed by the asset path.
                                    // Unlike the wallpaper branch, this one requests no storage
                                    // permission and makes no copy.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://solvavel.frases.cristianas"
                                            + ".provider.FileAssetProvider/" + photoPath));
                                    intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                                }
                            }
                            if (intent != null) {
                                startActivity(intent);
                                return true;
                            }
                        }

                    // When no share intent was built, control falls through to return true, so the
                    // selection is still consumed.
                    break;

                default:
                return super.onContextItemSelected(item);

            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity and balanced by unregisterReceiver in
        // onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeColor == -1) {
            themeColor = ThemeColors.getColor(this);
        }

        setToolbarTitle(R.string.Gallery169269_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Sizing example on a 1000×1800 display: min(333, 600) gives 333. 1000/333 is 3, but
            // 1000/333.0 is about 3.003, so columns round up to 4. The thumbnail then becomes
            // 1000/4 = 250, so the cells fill the width. On 1080×1920 the size is 360 and there
            // are exactly 3 columns.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double)display.getWidth() / thumbnailSize)) columnCount ++;
            thumbnailSize = display.getWidth() / columnCount;

            // The RecyclerView's own size does not depend on its contents here, so it can skip
            // relayout when items change.
            recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (this.layoutType == 1) {
                // The spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // Ads are loaded into this container here and again from onDelayedAdLoad.
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        ContentAds.load(this, layout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public void onDelayedAdLoad () {
		super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        ContentAds.load(this, layout);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 2, the wallpaper storage request, is handled here; every other code goes to
        // the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, which happens when the request is interrupted, or a denial leaves
        // the wallpaper unapplied without notice.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(selectedPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // This layout must contain R.id.recycler for the grid to be built in onCreate, and
        // R.id.contentAdLayout for ads.
        setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Adapts the thumbnail name array to grid cells. Its positions are the same indices that
     * getPhotoPath and the detail activity receive.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        Resources resources;
        String[] fileNames;
        int photoFilesResId = R.array.Gallery169269_photo_index_files;
        private int thumbnailSize;
        private ImageLoader imageLoader = null;
        private PhotoClickListener listener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener photoClickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.listener = photoClickListener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
            if (photoViewHolder != null) {
                if (photoViewHolder.thumbnail != null) {
                    // The asset path is the key for ImageLoader. The tag records which path the
                    // view is waiting for, and it is cleared at once when loadDrawable returns a
                    // drawable immediately.
                    String path = "Gallery169269/gallery_842389_687679_169269/" + fileNames[position];
                    ThumbnailLoadTask task = new ThumbnailLoadTask(photoViewHolder.thumbnail, path);
                    photoViewHolder.thumbnail.setTag(path);
                    BitmapDrawable drawable = imageLoader.loadDrawable(path, task);
                    if (drawable != null) {
                        photoViewHolder.thumbnail.setImageDrawable(drawable);
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each cell is inflated and then sized by its holder to the computed thumbnailSize.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view, thumbnailSize, listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemLayoutView, int size, PhotoClickListener listener) {
                super(itemLayoutView);
                this.listener = listener;
                itemLayoutView.setOnClickListener(this);
                // With neither action enabled, no listener is set and a long press shows no menu.
                if (canSetWallpaper || canShare) {
                    itemLayoutView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemLayoutView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Width and height are both set to size, so every thumbnail is square.
                    thumbnail.setLayoutParams (new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is NO_POSITION (-1) while the holder is unbound or during
                    // a pending layout change; it is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                /*
                Context menu to show if user long-clicks an item
                from the list.
                */
                int position = getAdapterPosition();
                // The position goes in as the item id and the action as the group id;
                // onContextItemSelected reads both back.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }

    /**
     * Non-static, so it reaches the enclosing activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made elsewhere, or through the chooser, find the flag false and
            // show no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
