package com.soltarix.master.imageManager;

import android.graphics.Bitmap;

/**
 * Callback invoked when a bitmap has been loaded.
 */
public interface ImageDownloaderCallback {
    /**
     * Called when a bitmap has been loaded.
     * 
     * @param bitmap The bitmap downloaded from image url
     * @param url image url for downloaded bitmap
     * @param imageLoadStatus represents the current loading status of the
     *            bitmap.
     */
    public void onImageLoaded(Bitmap bitmap, String url, int imageLoadStatus);
}
