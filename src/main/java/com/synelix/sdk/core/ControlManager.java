/*
 * Drives the native calling engine and account registration. getInstance builds one shared manager
 * and runs initialize, which registers eventCallBack with the native layer and starts the engine.
 * The constructor also starts a NetworkService, whose connectivity reports come back through
 * setNetworkType into the engine. requestSoftSwitch sends a signed request for a soft-switch
 * address, SoftSwitchCallback stores the reply in softSwitch and calls connectToCCP, and failures
 * at any step reach the event listener through notifyError on the main thread. destroy tears the
 * engine down and clears the shared instance, so a later getInstance starts over.
 */
package com.synelix.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.ErrorEvent;
import com.synelix.sdk.EventDispatcher;
import com.synelix.sdk.SdkClient;
import com.synelix.sdk.common.Base64Encoder;
import com.synelix.sdk.common.MainThreadHelper;
import com.synelix.sdk.common.RequestEncoder;
import com.synelix.sdk.common.UserAgent;
import com.synelix.sdk.connection.ConnectionInfo;
import com.synelix.sdk.control.CallManager;
import com.synelix.sdk.control.EventListener;
import com.synelix.sdk.core.audio.AmrEncoder;
import com.synelix.sdk.core.setup.AccountConfig;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.error.GenericException;
import com.synelix.sdk.log.Logger;
import com.synelix.sdk.network.AsyncRequester;

/**
 * ECControlManager负责管理和控制通信系统的呼叫核心.
 *
 */
public class ControlManager implements NetworkService.ManagerListener {
    /** ECControlManager的实例 **/
    static volatile ControlManager instance = null;
    protected EventDispatcher dispatcher;
    /** ECControlManager的上下文 **/
    Context context;
    SdkClient client;
    /** 网络服务  **/
    NetworkService networkService;
    /**
     * Set only by SoftSwitchCallback after a reply parses without error; isConnected reads it.
     */
    SoftSwitch softSwitch;
    
    /** 帐号信息参数 **/
    AccountConfig account;
    /**
     * NotifyTask reads this when it runs, not when the error is posted, so clearing it drops
     * errors that are still pending.
     */
    EventListener eventListener;
    private ConnectionInfo connectionInfo;
    private CallManager callManager;

    private ControlManager(Context context){
        this.context = context;
        this.networkService = new NetworkService(context, this);
        Logger.verbose("ECSDK.ECControlManager", "ECControlManager constructor ");
    }

    /**
     * The manager is published to instance only after initialize succeeds. A failed initialize
     * rethrows and leaves instance null, so the next call tries again with a fresh manager and
     * NetworkService.
     */
    protected static ControlManager getInstance(Context context) throws GenericException {
        if(instance == null ){
            synchronized(ControlManager.class){
                if(instance == null){
                    ControlManager manager = new ControlManager(context);
                    try {
                        manager.initialize();
                    } catch (GenericException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    instance = manager;
                }
            }
        }
        return instance;
    }
    
    public void destroy() {
    	// The native engine is shut down even when instance is already null, but the field
    	// clearing below runs only once. Stopping the network service unregisters its receiver.
    	NativeInterface.unInitialize();
        if(instance != null){
            client = null;
            account = null;
            networkService.stop();
            networkService = null;
            eventListener = null;
            connectionInfo = null;
            dispatcher = null;
            callManager = null;
            instance = null;
        }
    }

    protected void initialize() throws GenericException {
        // The name and JNI signature must match eventCallBack(int, String, byte[], int) returning
        // Object exactly; renaming the method or changing its parameters breaks the native lookup.
        NativeInterface.setCallBackParams(this, "eventCallBack", "(ILjava/lang/String;[BI)Ljava/lang/Object;");
        // Audio uses the context held by SdkContext, not the one passed to the constructor.
        NativeInterface.setAudioContext(SdkContext.getInstance().getContext());
        NativeInterface.initialize();
        NativeInterface.setTraceFlag(false);
        NativeInterface.setLogLevel(2);
        AmrEncoder.init();
    }

    void prepare() {
    }

    /**
     * 底层引擎的事件回调, 由initialize()通过setCallBackParams注册.
     */
    Object eventCallBack(int event, String id, byte[] data, int length) {
        // Only logs the event and returns null to the native caller.
        Logger.info("ECSDK", "[CallControllerManager - eventCallBack]" + " event: " + event + ", id: " + id + ", length: " + length);
        return null;
    }

    public void setNetworkType(int type, boolean connected, boolean reconnect) {
        Logger.info("ECSDK", "[CallControllerManager - setNetworkType]" + " type: " + type + ", connected: " + connected + ", reconnect: " + reconnect);
        NativeInterface.setNetworkType(type, connected, reconnect);
    }

    /**
     * False until a soft-switch reply has been stored; after that, whatever the stored switch
     * reports.
     */
    public boolean isConnected() {
        return softSwitch != null && softSwitch.isAvailable();
    }

    public void requestSoftSwitch(){
        // Does nothing when no account is set, so neither a request nor an error results.
        if(account != null)
            requestSwitch(account.getResourceId(), account.getVoipAccount(), account.getAccountSid(), account.getAuthToken());
    }
    
    private void requestSwitch(String rid, String voipAccount, String accountSid, String authToken) {
    	// One timestamp feeds both the signature and the Authorization header, so both must be
    	// built from this same value.
    	String timestamp = RequestEncoder.formatTimestamp(System.currentTimeMillis());
    	// Gives the base URL, then Switchs and the VoIP account; a non-empty rid adds one more
    	// path segment.
    	StringBuilder url = UrlBuilder.buildUrl("Switchs");
    	if (!TextUtils.isEmpty(rid)) {
    		url.append("/").append(rid);
    	}
    	url.append("?sig=").append(RequestEncoder.sign(String.valueOf(accountSid) + authToken + timestamp));
    	url.append("&deviceNo=").append(RequestEncoder.getDeviceNo(context));
    	url.append("&ua=").append(Base64Encoder.encode(UserAgent.get(context).getBytes()));
    	String authorization = Base64Encoder.encode((accountSid + ":" + timestamp).getBytes());
    	HeaderList headers = new HeaderList();
    	headers.addHeader("Authorization", authorization);
    	
		String method = "GET";
    	boolean moveResource = false;
		// Because rid was appended just above, any non-empty rid passes. The request then becomes
		// a POST with action Switch and the validate and voippwd headers, while an empty rid stays
		// a GET. addHeader drops headers whose values are empty.
		if (!TextUtils.isEmpty(rid) && url.indexOf(rid) != -1) {
			moveResource = true;
			method = "POST";
			headers.setAction("Switch");
			headers.addHeader("validate", account.getValidate());
			headers.addHeader("voippwd", account.getVoipPassword());
		}
    	// The reply arrives in SoftSwitchCallback, which goes on to connectToCCP.
    	AsyncRequester.requestAsync(url.toString(), headers, method, moveResource, new SoftSwitchCallback(this));
    }
    
    void connectToCCP(final SoftSwitch softSwitch) {
        String url = softSwitch.getSwitchUrl();
        // account must be set, because the VoIP account and password come from it.
        int ret = NativeInterface.connectToCCPWithXML(url, account.getVoipAccount(), account.getVoipPassword(), softSwitch.getConnectInfo());
        // Any non-zero native result is reported to the listener as code 170003.
        if (ret != 0) 
            notifyError(String.valueOf(170003), "注册返回错误码");
        else
        	Logger.info("ECSDK", "[CallControllerManager - register]" + " post register, sid: " + account.getVoipAccount());
    }
    
    public void reportError(int code) {
    	// Reports the code with an empty message.
    	notifyError(String.valueOf(code), "");
    }
    
    void notifyError(String code, String msg) {
    	// Posts to the main thread, so the listener is always called there, after this method has
    	// returned.
    	MainThreadHelper.post(new NotifyTask(this, new ErrorEvent(code, msg)));
    }
    
    private final Runnable logoutTask = new LogoutTask(this);

    public void logout() {
    	// account must be set, because it is read here.
    	Logger.info("ECSDK.ECControlManager", "logout account " + account.getVoipAccount());
    	// Removes any LogoutTask still queued on the main thread before the calls are released.
    	MainThreadHelper.cancel(logoutTask);
    	if (callManager != null) {
    		callManager.release();
    	}
    }
}
