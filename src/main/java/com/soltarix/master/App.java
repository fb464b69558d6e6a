package com.soltarix.master;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.avos.avoscloud.AVOSCloud;
import com.cyledor.android.stats.CocoData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soltarix.master.utils.ApplicationUtils;

/**
 * The manifest's Application: starts what the rest of the app only uses, the settings context,
 * the cloud SDK, the image loader, the stats library and the cookie sync.
 */
public class App extends Application {

    private static App sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        ApplicationUtils.init(this);
        AVOSCloud.initialize(this, "soltarix-master-app-id", "soltarix-master-app-key");

        ImageLoader imageLoader = ImageLoader.getInstance();
        // A second init in the same process would keep the old configuration, so it is dropped first.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        CocoData.initWithAppId(this, "soltarix-master");
        // The web screens sync cookies through CookieSyncManager.getInstance(), which needs this first.
        CookieSyncManager.createInstance(this);
    }

    public static App getApplication() {
        return sApplication;
    }
}
