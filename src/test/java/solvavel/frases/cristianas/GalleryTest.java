/*
 * Robolectric tests of the gallery screen and its photo screen. They cover the grid's item count,
 * column count and cell width, and thumbnail loading followed by a cache hit. They also check that
 * a late load skips a view that was retagged, that a tap opens the photo screen with the right
 * index, and the up and back navigation between the two screens. Before each test the image loader
 * singleton is cleared, so drawables cached by one test cannot satisfy the next.
 */
package solvavel.frases.cristianas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Asset folder holding the gallery photos, shared with the menu and start tests.
     */
    static final String FOLDER = "Gallery169269/gallery_842389_687679_169269/";

    /** Runs the main thread until the background loads have put a drawable on the view. */
    static void awaitDrawable(ImageView view) throws InterruptedException {
        // Tries up to 200 rounds of 10 ms, about two seconds, and idles the main looper each round
        // so that posted load results are delivered.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
    }

    static ImageView thumbnail(Gallery169269 gallery, int position) {
        // Works only for positions whose view holder is currently laid out, since otherwise the
        // holder lookup returns null.
        return gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    @Before
    public void forgetLoadedPhotos() throws Exception {
        // Clearing the private singleton makes the next getInstance build a loader with an empty
        // cache.
        Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void startShowsEveryPhotoInAGrid() {
        Gallery169269 gallery = Robolectric.setupActivity(Gallery169269.class);

        assertEquals(gallery.getString(R.string.Gallery169269_activity_title), gallery.getTitle().toString());
        String[] files = gallery.getResources().getStringArray(R.array.Gallery169269_photo_index_files);
        assertEquals(files.length, gallery.recyclerView.getAdapter().getItemCount());
        // Robolectric's 320x470 display: a third of 320 is 106, which 320 holds 3.02 times: 4 columns.
        assertEquals(4, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        // Each thumbnail is 80 px wide, which is the 320 px display shared by four columns.
        assertEquals(80, thumbnail(gallery, 0).getLayoutParams().width);
        assertEquals(1, gallery.recyclerView.getItemDecorationCount());
        assertNotNull(gallery.findViewById(R.id.contentAdLayout));
    }

    @Test
    public void thumbnailLoadsThenComesFromTheCache() throws Exception {
        Gallery169269 gallery = Robolectric.setupActivity(Gallery169269.class);
        ImageView first = thumbnail(gallery, 0);
        awaitDrawable(first);

        ImageView second = thumbnail(gallery, 1);
        // Rebinds holder 1 as position 0 after the first photo is cached, expecting the cached
        // drawable to be set at once and no tag to be left on the view.
        gallery.adapter.onBindViewHolder(gallery.recyclerView.findViewHolderForAdapterPosition(1), 0);
        assertSame(first.getDrawable(), second.getDrawable());
        assertNull(second.getTag());
    }

    @Test
    public void loadThatEndsAfterTheViewMovedOnLeavesItAlone() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        String path = FOLDER + "foto_3.jpg";
        ImageView moved = new ImageView(RuntimeEnvironment.getApplication());
        ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        moved.setTag(path);
        waiting.setTag(path);
        // Both requests miss the cache, so each one queues its own background load and returns
        // null.
        assertNull(loader.loadDrawable(path, new ThumbnailLoadTask(moved, path)));
        assertNull(loader.loadDrawable(path, new ThumbnailLoadTask(waiting, path)));
        // Retagging before the loads finish makes the first task's tag check fail, so only the
        // waiting view receives the drawable.
        moved.setTag(FOLDER + "foto_1.jpg");

        awaitDrawable(waiting);
        assertNull(moved.getDrawable());
    }

    @Test
    public void tapOpensThePhotoOnItsOwnScreen() throws Exception {
        Gallery169269 gallery = Robolectric.setupActivity(Gallery169269.class);
        // Position 1 is the second photo, which the photo screen loads as foto_2.jpg according to
        // the last assertion.
        gallery.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery169269_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));

        Gallery169269_Content content = Robolectric.buildActivity(Gallery169269_Content.class, started).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        awaitDrawable(photo);
        // With the photo cached, loadDrawable returns at once without touching the null task.
        // assertSame then proves the screen shows the very drawable the loader cached.
        assertSame(ImageLoader.getInstance(content).loadDrawable(FOLDER + "foto_2.jpg", null), photo.getDrawable());
    }

    @Test
    public void upReturnsToTheGalleryAndBackFinishes() {
        Gallery169269 gallery = Robolectric.setupActivity(Gallery169269.class);
        // The gallery is expected to show no up arrow.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Built without an index extra, the photo screen falls back to the first photo.
        Gallery169269_Content content = Robolectric.buildActivity(Gallery169269_Content.class).setup().get();
        assertTrue((content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up starts the gallery with CLEAR_TOP and finishes this screen, so the handler reports
        // the item as consumed.
        assertTrue(content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery169269.class.getName(), up.getComponent().getClassName());
        assertTrue(content.isFinishing());

        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }
}
