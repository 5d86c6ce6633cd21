// Stands in for PhotoPicker 0.9.x: opens PhotoPickerActivity, which returns the chosen paths.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * {@code PhotoPicker.builder().setPhotoCount(n)...start(activity, REQUEST_CODE)}. The result
 * Intent holds the absolute paths of the chosen pictures as an ArrayList under
 * KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        /**
         * Without setPhotoCount this stub allows one picture; the library's default maximum is 9.
         */
        private int photoCount = 1;
        private boolean showGif;

        /**
         * The most pictures the user may tick.
         */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        /**
         * This picker only lists pictures already on the device; it has no camera tile.
         */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        /**
         * Lists .gif files too when true.
         */
        public PhotoPickerBuilder setShowGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        /**
         * This picker has no full-size preview; a tap ticks or unticks the picture.
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            intent.putExtra(EXTRA_SHOW_GIF, showGif);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
