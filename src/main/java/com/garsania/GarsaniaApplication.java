package com.garsania;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.d.a.a.a.a.b_2;
import com.d.a.a.a.b.c_2;
import com.d.a.b.a.g;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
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
        instance = this;
        StorageDirs.initDirs();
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


    public static void initImageLoader(Context context) {
        // Image loader setup with a disk cache in the app's cache folder
        e_2 config = new e_2.a_2(context).a(3)
                .a().a(new c_2())
                .b(50 * 1024 * 1024)
                .c(200)
                        // 52428800 ---50mb
                .a(new b_2(new File(StorageDirs.getRootDir(),StorageDirs.cacheDirName)))
                .a(g.LIFO).b().c();
        d_2.a().a(config);
    }


    public static GarsaniaApplication getInstance() {
        if (instance == null) {
            Log.w("GarsaniaApplication", "[ECApplication] instance is null.");
        }
        return instance;
    }
}
