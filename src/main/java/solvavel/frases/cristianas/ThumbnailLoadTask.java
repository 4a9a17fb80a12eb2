package solvavel.frases.cristianas;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Puts a loaded photo on its view, unless the view has been bound to another photo since. */
public class ThumbnailLoadTask {

    private final ImageView imageView;
    private final String path;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    void onLoaded(BitmapDrawable drawable) {
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
