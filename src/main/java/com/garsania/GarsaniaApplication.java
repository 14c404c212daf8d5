/*
 * Application entry point that sets up process-wide services once at startup: storage directories,
 * the RongIM client, preference storage, JPush push delivery and the shared Universal Image
 * Loader. onCreate also stores itself in a static field so other code can reach the application
 * object through getInstance. Directories are set up before the image loader because its disk
 * cache path is built from StorageDirs.getRootDir.
 */
package com.garsania;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garsania.util.ChatLog;
import com.garsania.util.PrefsStore;
import com.garsania.util.StorageDirs;

import io.rong.imkit.RongIM;

import java.io.File;

public class GarsaniaApplication extends Application {


    private static GarsaniaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so getInstance returns this object for everything that
        // follows, including failures further down.
        instance = this;
        StorageDirs.initDirs();
        // A failing RongIM init is logged and swallowed so the remaining startup steps still run.
        try {
            RongIM.init(this);
        } catch(Exception e){
            ChatLog.logError("GarsaniaApplication","RongIM.init error");
        }
        PrefsStore.init(this.getApplicationContext());
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        initImageLoader(this.getApplicationContext());
    }


    /**
     * Builds one configuration and hands it to the ImageLoader singleton. LIFO ordering loads the
     * most recently requested image first, and MD5 naming turns each image URL into a file name
     * usable in the cache folder.
     */
    public static void initImageLoader(Context context) {
        // Image loader setup with a disk cache in the app's cache folder
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                        // 52428800 ---50mb
                .diskCache(new UnlimitedDiskCache(new File(StorageDirs.getRootDir(),StorageDirs.cacheDirName)))
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }


    /**
     * Returns null until onCreate has run, logging a warning in that case rather than throwing.
     */
    public static GarsaniaApplication getInstance() {
        if (instance == null) {
            Log.w("GarsaniaApplication", "[ECApplication] instance is null.");
        }
        return instance;
    }
}
