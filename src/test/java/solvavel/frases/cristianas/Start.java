/*
 * Runs the gallery screen under Robolectric with native graphics and waits for the first
 * thumbnail. It then prints the screen title and each photo's file name, marked shown or loading.
 * Finally it draws the window's decor view into a bitmap saved as a PNG. Its only check is that
 * the first thumbnail loads, so its output is for looking at the screen.
 */
package solvavel.frases.cristianas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: opens the gallery, prints what it shows and saves a
 * screenshot to target/gallery.png. Run it by name: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Gallery169269 gallery = Robolectric.setupActivity(Gallery169269.class);
        View decor = gallery.getWindow().getDecorView();
        // Only the first thumbnail is awaited, so later ones may still be listed as loading.
        GalleryTest.awaitDrawable(GalleryTest.thumbnail(gallery, 0));
        System.out.println("Screen: " + gallery.getTitle());
        String[] files = gallery.adapter.fileNames;
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = GalleryTest.thumbnail(gallery, i);
            System.out.println("Photo " + (i + 1) + ": " + files[i] + (thumbnail.getDrawable() != null ? " (shown)" : " (loading)"));
        }
        // Native graphics mode makes drawing produce real pixels, and PNG ignores the quality
        // value of 100 because it is lossless.
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/gallery.png");
    }
}
