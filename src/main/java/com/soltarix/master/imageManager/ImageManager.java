package com.soltarix.master.imageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.soltarix.master.utils.ClientPool;
import com.soltarix.master.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads images by URL and keeps them twice: the last few bitmaps in memory and every downloaded
 * file in the cache directory.
 */
public class ImageManager {

    private static final int TIMEOUT = 20000;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mCacheDir;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param cacheDir where downloaded files are kept; made when missing
     * @param memoryCount how many bitmaps stay in memory
     */
    public ImageManager(Context context, File cacheDir, int memoryCount) {
        mCacheDir = cacheDir;
        mMemoryCache = new LruCache<String, Bitmap>(memoryCount);
    }

    /**
     * The bitmap from memory or from the cache directory, or null when it was never downloaded.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap == null) {
            File file = getCacheFile(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    mMemoryCache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Downloads on a pool thread and calls back on the UI thread, with a null bitmap when the
     * download or the decoding fails. position is handed back as the callback's last argument.
     */
    public void loadImage(final String url, final int position, final ImageDownloaderCallback callback) {
        ClientPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(bitmap, url, position);
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            byte[] data = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                mMemoryCache.put(url, bitmap);
                saveToCache(url, data);
            }
            return bitmap;
        } catch (IOException e) {
            LogUtils.e("ImageManager", "load " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private void saveToCache(String url, byte[] data) {
        try {
            mCacheDir.mkdirs();
            FileOutputStream out = new FileOutputStream(getCacheFile(url));
            out.write(data);
            out.close();
        } catch (IOException e) {
            LogUtils.e("ImageManager", "cache " + url + " failed: " + e.getMessage());
        }
    }

    private File getCacheFile(String url) {
        return new File(mCacheDir, Integer.toHexString(url.hashCode()));
    }
}
