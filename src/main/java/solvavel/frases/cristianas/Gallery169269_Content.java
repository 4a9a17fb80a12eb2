/*
 * Shows one gallery photo on its own screen. The index extra picks a file name from the photo
 * array, and the asset path is built from it. The shared loader either returns a cached drawable
 * at once or loads the photo in the background. In that case a load task puts it on the view, as
 * long as the view's tag still matches.
 */
package solvavel.frases.cristianas;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo of the gallery, the one at the extra "index_position". */
public class Gallery169269_Content extends AndromoActivity {

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery169269_activity_title);

        // A missing extra falls back to 0, the first photo, and an index past the array's end
        // throws.
        int position = getIntent().getIntExtra("index_position", 0);
        String path = "Gallery169269/gallery_842389_687679_169269/"
                + getResources().getStringArray(R.array.Gallery169269_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // The tag has to be set before loading, because the load task only sets the drawable while
        // the view's tag still equals this path.
        photo.setTag(path);
        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(path, new ThumbnailLoadTask(photo, path));
        // Null means a background load was started, and the task will set the image once it is
        // decoded.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery169269_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // True when any class named in the parent array exists and is not this screen, so the up
        // arrow is shown.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
