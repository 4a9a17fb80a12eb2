/*
 * Robolectric tests of the long-press menu on a gallery photo. They cover its two entries and
 * setting a photo as wallpaper with and without the storage permission. They also cover setting
 * the wallpaper directly when no app takes it, and sharing a photo through the asset provider.
 * Before each test a small provider is registered under the media store authority. It records
 * inserted file paths and answers lookups by path, so the tests can check which media URI the
 * wallpaper flow hands on.
 */
package solvavel.frases.cristianas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {

    /**
     * Content URI prefix of FileAssetProvider, which the asset path follows directly.
     */
    private static final String PROVIDER = "content://solvavel.frases.cristianas.provider.FileAssetProvider/";

    private Gallery169269 gallery;

    private final MediaRows media = new MediaRows();

    @Before
    public void startGallery() {
        gallery = Robolectric.setupActivity(Gallery169269.class);
        // Routes the app's media store calls to MediaRows for this test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** Long-presses the photo at the position and returns its menu. */
    private ContextMenuBuilder longPress(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // Filling the menu through the item view runs the same context menu hook a real long press
        // would.
        gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = gallery.getAssets().open(GalleryTest.FOLDER + name)) {
            // Raw bytes of a gallery asset, compared against saved copies and shared streams.
            return in.readAllBytes();
        }
    }

    private File copy(String name) {
        // The folder in the public Pictures directory where the wallpaper flow is expected to save
        // its copies.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, "Buenos D\u00edas Cristianos/" + name);
    }

    /** The device's media store as an app targeting API 28 sees it: rows keyed by file path. */
    private static final class MediaRows extends ContentProvider {
        /**
         * A path's row id is its index in this list, so the first recorded path has id 0.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            // Only the first selection argument is read, taken as the file path. A hit returns one
            // row holding that path's id, and a miss returns an empty cursor.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[] { paths.indexOf(args[0]) });
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // Returns the media URI with the new row's index appended, so the second recorded path
            // gets id 1.
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() {
        ContextMenuBuilder menu = longPress(2);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(2, menu.size());
        MenuItem wallpaper = menu.getItem(0);
        MenuItem share = menu.getItem(1);
        // Both entries carry item id 2, so they differ only by group id and title.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        assertEquals(3, share.getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void grantedWallpaperCopiesThePhotoAndOffersItToSetAs() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first copy is in the media store already, as after a scan; the second is added.
        media.paths.add(copy("wallpaper.jpg").getAbsolutePath());
        // Position 0 copies foto_1.jpg to wallpaper.jpg, which is already recorded with id 0.
        // Position 1 copies foto_2.jpg to wallpaper1.jpg, which is inserted with id 1. In both
        // cases the expected URI id equals the position.
        for (int position = 0; position < 2; position++) {
            assertTrue(gallery.onContextItemSelected(longPress(position).getItem(0)));

            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(gallery.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, position), setAs.getData());
        }
        // Each photo is saved under its own name, so the second copy does not overwrite the first.
        assertArrayEquals(asset("foto_1.jpg"), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertArrayEquals(asset("foto_2.jpg"), Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
    }

    @Test
    public void withNoSetAsAppThePhotoIsSetDirectlyAndTheChangeIsToasted() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that no activity resolves fails. No app
        // takes the set-as chooser, so the photo goes straight to the wallpaper manager.
        shadowOf(gallery.getApplication()).checkActivities(true);
        gallery.onContextItemSelected(longPress(1).getItem(0));

        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast yet, because the success message waits for the wallpaper-changed broadcast.
        assertNull(ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling delivers the broadcast to the screen's receiver, which then shows the success
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionTheWallpaperWaitsForTheUser() {
        gallery.onContextItemSelected(longPress(0).getItem(0));
        // Without the permission, choosing the wallpaper entry asks for it with request code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

        // Once a rationale should be shown, a dialog explains the request first, and its positive
        // button asks again with the same code.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        gallery.onContextItemSelected(longPress(0).getItem(0));
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

        // Drains every intent started so far, so the next check sees only what follows the denial.
        while (shadowOf(gallery).getNextStartedActivity() != null) {
        }
        // A denial has to start nothing and write no copy.
        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(copy("wallpaper.jpg").exists());
    }

    @Test
    public void shareHandsOnAUriThatReadsBackAsThePhoto() throws Exception {
        // Item 1 is the share entry.
        assertTrue(gallery.onContextItemSelected(longPress(1).getItem(1)));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(gallery.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider prefix plus the asset path, so FileAssetProvider serves
        // the bundled file itself, foto_2.jpg for position 1.
        assertEquals(PROVIDER + GalleryTest.FOLDER + "foto_2.jpg", uri.toString());
        try (InputStream in = gallery.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(asset("foto_2.jpg"), in.readAllBytes());
        }

        // An asset that does not exist has to surface through the resolver as
        // FileNotFoundException.
        try {
            gallery.getContentResolver().openInputStream(Uri.parse(PROVIDER + GalleryTest.FOLDER + "none.jpg"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
