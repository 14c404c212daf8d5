/*
 * Shared holder for the application Context, which native audio setup and URL scheme choice read.
 * It also keeps a list of required permission names and a map from UUID to devices held by weak
 * references.
 */
package com.synelix.sdk.core;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkContext {
    /** 单实例 **/
    private static volatile SdkContext instance;
    /**
     * Nothing here assigns it, so getContext returns null until it is set.
     */
    protected Context context;

    public static SdkContext getInstance() {
        if (instance == null) {
            synchronized (SdkContext.class) {
                instance = new SdkContext();
            }
        }

        return instance;
    }

    public Context getContext() {
        return context;
    }
    
    private static final String[] requiredPermissions = {
    	"android.permission.INTERNET",
    	"android.permission.ACCESS_NETWORK_STATE",
    	"android.permission.ACCESS_WIFI_STATE",
    	"android.permission.READ_PHONE_STATE",
    	"android.permission.WRITE_EXTERNAL_STORAGE", 
    };

    
    /**
     * Weak references let devices be garbage collected, so entries can hold cleared references and
     * must be checked for null.
     */
    protected final Map<UUID, WeakReference<ECDeviceImpl>> deviceMap = new HashMap<UUID, WeakReference<ECDeviceImpl>>();
}
