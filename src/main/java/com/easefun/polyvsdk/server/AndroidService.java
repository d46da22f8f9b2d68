package com.easefun.polyvsdk.server;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.ErrorLogger;
import com.easefun.polyvsdk.server.httpd.ServerStarter;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class AndroidService extends IntentService {
    private static final String TAG = AndroidService.class.getSimpleName();
	/**
     * 本地服务开启失败，触发loacalbroadcast错误广播
     */
	public static final String SERVICE_ERROR_BROADCAST_ACTION = "com.easefun.polyvsdk.server.SERVICE_ERROR_BROADCAST";
	/**
     * service服务没有开启成功广播
     */
	public static final String SERVICE_START_ERROR_BROADCAST_ACTION = "com.easefun.polyvsdk.server.SERVICE_START_ERROR_BROADCAST";
	private AndroidServer server = null;
    public AndroidService()
    {
        super(TAG);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
    	super.onStart(intent, startId);
    	Log.i(TAG, "service started");
    }
    
    @Override
	public void onCreate() {
		super.onCreate();
	}
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	Log.i(TAG, "service onHandleIntent");
    	boolean isOpen=false;
    	// With no intent, or isOpen absent or false, the method returns and nothing is started.
    	if(intent==null) return;
    	else isOpen=intent.getBooleanExtra("isOpen", false);
    	if(!isOpen) return;
    	
    	Log.i(TAG, "service begin start");
    	int port = 0;
    	boolean isServiceStart = false;
    	// Gathers exception messages from port lookups and start attempts; they are sent to the
    	// error logger only if all attempts fail.
    	List<String> exceptionList = new ArrayList<String>();
    	port = findFreePort(exceptionList);
    	server = new AndroidServer("127.0.0.1", port);
    	// The first pass uses the port given to the constructor; each later pass finds a new port
    	// before trying again.
    	for (int i = 0; i < 10; i ++) {
    		if (i != 0) {
    			Log.i(TAG, String.format("recreate port : %d", port));
    			port = findFreePort(exceptionList);
    			server.setPort(port);
    		}
    		isServiceStart = ServerStarter.start(server, exceptionList);
    		if (isServiceStart) {
    			Log.i(TAG, "service start success");
    			// The port is published to the SDK client only after a successful start.
    			PolyvSDKClient.getInstance().setPort(port);
    			break;
			}else{
				try {
					TimeUnit.MILLISECONDS.sleep(500);
				} catch (InterruptedException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
				}
			}
		}
    	// Recorded whether start succeeded or not, so the client can tell a failed start apart
    	// from a successful one.
    	PolyvSDKClient.getInstance().setServiceStart(isServiceStart);
    	if (!isServiceStart) {
			Log.e(TAG, String.format("%d次重试都没有成功开启server,请截图联系客服",10));
			String pid = PolyvSDKUtil.getPid();
			PolyvQOSAnalytics.error(pid, "",
					"NanoHTTPD_start_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
			ErrorLogger.logError(pid, "", exceptionList);
			Intent errorIntent = new Intent();
			errorIntent.setAction(SERVICE_ERROR_BROADCAST_ACTION);
			// "count" carries the number of attempts, matching the loop bound of 10.
			errorIntent.putExtra("count", 10);
			errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
			LocalBroadcastManager.getInstance(this).sendBroadcast(errorIntent);
		}
    }

    
    /**
	 * 获取可用port,如果没有，则返回为-1
	 */
    private int findFreePort(List<String> exceptionList) {
		ServerSocket socket = null;
		try {
			// Binding port 0 lets the system choose a free ephemeral port; the socket is closed in
			// finally so the server can bind that port, which may by then be taken by another
			// socket, one reason a start can fail and is retried.
			socket = new ServerSocket(0);
			return socket.getLocalPort();
		} catch (IOException e) {
			Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
			if(exceptionList!=null){
				exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e));
			}
		} finally {
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
					if(exceptionList!=null){
						exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e));
					}
				}
			}
		}
		// Reached only when opening the socket failed; -1 is then passed on as the port for the
		// next start attempt.
		return -1;
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "server destory");
	}
    
}
