/*
 * Receives system and push-SDK broadcasts, logs each intent's extras as one JSON object and then
 * dispatches on the action string. Connectivity changes and screen unlocks both run resumeJPush,
 * which restarts the SDK's PushService when a network is present but not connected. A custom
 * message is rebroadcast inside the app only while CocosBaseActivity reports it is in the
 * foreground. An opened notification launches NotifyActivity with the original extras.
 * Registration, notification arrival, rich-push and connection actions are only logged.
 */
package com.pridanex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.pridanex.AppHelper;
import com.pridanex.CocosBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMsgReciver extends BroadcastReceiver {
	private static final String TAG = "JPush";

    private String localNotifyTitle = null;
    private String localNotifyDesc  = null;
    private String isLocalNotify       = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[JPushMsgReciver]\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d onReceive - " + intent.getAction());
		// With no extras (as with unlock) an empty bundle stands in, so the intent is still dispatched.
		if(null == bundle ){
			bundle = new Bundle();
		}

    	// Each extra is copied into a JSONObject only for the debug log below. A value that
    	// JSONObject.put rejects is logged and skipped, and the dispatch still goes on.
    	JSONObject rootParams = new JSONObject();
        for (String key : bundle.keySet()) {
            try{
                rootParams.put(key,bundle.get(key));
            }catch(JSONException e){
                Log.d(AppHelper.appTag, "Can not put value of key to json");
            }
        }
        Log.d(AppHelper.appTag,rootParams.toString());




		// The constant string is on the left of each equals call, so a null action falls through
		// to the unhandled branch instead of throwing.
		if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))
		{
			resumeJPush(context);
		}
		else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())) 
		{
			/**解锁屏幕**/
			Log.v(TAG, "\u89e3\u9501\u5c4f\u5e55\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d");
			resumeJPush(context);
		}		
		else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			Log.d(TAG, "[JPushMsgReciver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
					
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[JPushMsgReciver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			processCustomMessage(context, bundle);
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[JPushMsgReciver] 接收到推送下来的通知");
			// getInt returns 0 when the notification id extra is absent.
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[JPushMsgReciver] 接收到推送下来的通知的ID: " + notifactionId);
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[JPushMsgReciver] 用户点击打开了通知");
	        Intent intent2 = new Intent(context,NotifyActivity.class);
	        intent2.putExtras(bundle);
	        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
	        // CLEAR_TOP closes any activities above an existing NotifyActivity in its task.
	        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        context.startActivity(intent2);
        	
		} else if("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())){
			Log.d(TAG, "[JPushMsgReciver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        	
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[JPushMsgReciver]" + intent.getAction() +" connected state change to "+connected);
		}else{
			Log.d(TAG, "[JPushMsgReciver] Unhandled intent ---------------------------------- " + intent.getAction());
		}
		
		
	}
	

	//forward the custom message to the foreground activity
	private void processCustomMessage(Context context, Bundle bundle) {
		// A message that arrives while the activity is not in the foreground is dropped here and
		// is not queued.
		if (CocosBaseActivity.isForeground) {
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			Intent msgIntent = new Intent(CocosBaseActivity.MESSAGE_RECEIVED_ACTION);
			// setPackage restricts delivery to receivers in this app's own package.
			msgIntent.setPackage(context.getPackageName());
			msgIntent.putExtra("message", message);
			// Extras are attached only when they parse as a JSON object with at least one key.
			// "{}" or unparsable text leaves the intent without an extras entry, and the parse
			// error is ignored.
			if (!JPushKit.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (null != extraJson && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			context.sendBroadcast(msgIntent);
		}
	}

	/**
	 * Acts only when there is an active network whose isConnected() is false; with no active
	 * network at all (null) it does nothing. It stops PushService, opens pushProtectActivity in a
	 * new task from the application context, and then starts the same service intent again, in
	 * that order.
	 */
	private void resumeJPush(Context context) {
		ConnectivityManager connMgr =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(null != networkInfo && !networkInfo.isConnected())
		{
			Intent i = new Intent();

			i.setClass( context, cn.jpush.android.service.PushService.class);
			context.stopService(i);

			Intent protectIntent = new Intent();

			protectIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			protectIntent.setClass( context.getApplicationContext(),  pushProtectActivity.class);

			context.startActivity(protectIntent);
			context.startService(i);
		}
	}

}
