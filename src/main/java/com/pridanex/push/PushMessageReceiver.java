/*
 * Handles the push SDK's callback events and forwards their results to script through
 * JPushKit.onCallback. Tag, tag-check, alias and mobile-number results are each turned into JSON,
 * Base64-encoded and sent under an action name ('tags', 'alias' or 'setMobileNumber'). The
 * superclass handler still runs after each of them. Custom messages go two ways: a local
 * in-process broadcast with the raw text and optional extras, and a Base64 JSON 'recv_msg'
 * callback. Opened notifications start NotifyActivity with the title, content and extras under
 * notify_* keys, and the remaining events are only logged.
 */
package com.pridanex.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.pridanex.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";
	/**
	 * Action of the LocalBroadcastManager broadcast sent from processCustomMessage. KEY_MESSAGE
	 * and KEY_EXTRAS name that broadcast's extras.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.pridanex.push.MESSAGE_RECEIVED_ACTION";

	public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

	@Override
    public void onMessage(Context context, CustomMessage customMessage)
    {
		processCustomMessage(context, customMessage);
    }

	@Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message)
    {
		// Any Throwable raised while building or starting the activity is caught and ignored, so a
		// failed launch does not propagate out of the SDK callback.
		try
		{
        	//打开自定义的Activity
	        Intent i = new Intent(context, NotifyActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putString("notify_title", message.notificationTitle);
	        bundle.putString("notify_content", message.notificationContent);
	        bundle.putString("notify_extras", message.notificationExtras);
	        i.putExtras(bundle);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        context.startActivity(i);
        }
		catch (Throwable e) { }
    }
	
	@Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message)
    {
		Log.v(TAG, "[onNotifyMessageArrived] " + message);
    }
	
	@Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message)
    {
		Log.v(TAG, "[onNotifyMessageDismiss] " + message);
    }
	
	@Override
    public void onRegister(Context context, String registrationId)
    {
		Log.v(TAG, "[onRegister] " + registrationId);
    }
	
	/**
	 * @param connected	返回了长连接是否在连接中的状态。
	 */
	@Override
    public void onConnected(Context context, boolean connected)
    {
		Log.v(TAG, "[onConnected] " + connected);
    }
	
	@Override
    public void onCommandResult(Context context, CmdMessage cmdMessage)
    {
        Log.v(TAG, "[onCommandResult] " + cmdMessage);
    }
	
	/**
	 * 将 tag 操作结果以 Base64 编码的 json 回调给 JS。
	 */
	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		// The seq given to JPushKit's tag calls comes back here through getSequence, so the script
		// can pair each result with its request.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("alias",jPushMessage.getAlias());
			jsonObject.put("errorCode",jPushMessage.getErrorCode());
			jsonObject.put("seq",jPushMessage.getSequence());
			if (jPushMessage.getTags() != null) {
		    	// Tags are flattened from the collection's toString: [a, b] becomes "a, b",
		    	// separated by comma and space in iteration order. The key is left out when
		    	// getTags is null.
		    	jsonObject.put("tags",jPushMessage.getTags().toString().replace("[", "").replace("]", ""));
			}
			// NO_WRAP keeps the Base64 on one line, so it can sit inside the single-quoted script
			// string that onCallback builds.
			String msg = new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP));
			Log.d(AppHelper.appTag, "send push msg to js:");
			Log.d(AppHelper.appTag, msg);
			JPushKit.onCallback("tags",msg);
		} catch (JSONException e) {
		    Log.d(AppHelper.appTag, "got error when send push msg to js:"+e.toString());
		    e.printStackTrace();
		}
		// The superclass handler runs after the callback, and also when building the JSON failed.
		super.onTagOperatorResult(context, jPushMessage);
	}
	
	/**
	 * @param jPushMessage 包括 tag 和 checktag 返回的错误码。
	 */
	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("alias",jPushMessage.getAlias());
			jsonObject.put("errorCode",jPushMessage.getErrorCode());
			jsonObject.put("seq",jPushMessage.getSequence());
			if (jPushMessage.getTags() != null) {
			    jsonObject.put("tags",jPushMessage.getTags().toString().replace("[", "").replace("]", ""));
		    }			

			//android:读取check验证结果				
			if (jPushMessage.isTagCheckOperator()){
			  jsonObject.put("isBind",jPushMessage.getTagCheckStateResult());
			}
			
			JPushKit.onCallback("tags",new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	/**
	 * @param jPushMessage 包括错误码在内的状态
	 */
	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		JSONObject jsonObject = new JSONObject();
		try {
			// No tags field is included here, and a JSONException is only printed as a stack
			// trace.
			jsonObject.put("alias",jPushMessage.getAlias());
			jsonObject.put("errorCode",jPushMessage.getErrorCode());
			jsonObject.put("seq",jPushMessage.getSequence());
			JPushKit.onCallback("alias",new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			// Uses the key phone where the other results use alias.
			jsonObject.put("phone",jPushMessage.getMobileNumber());
			jsonObject.put("errorCode",jPushMessage.getErrorCode());
			jsonObject.put("seq",jPushMessage.getSequence());
			JPushKit.onCallback("setMobileNumber",new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}

	//send msg to JS
    private void processCustomMessage(Context context,CustomMessage message)
    {

		String msg = message.message;
		String extras = message.extra;

		//构建推送上的消息的json串
		JSONObject msgJson = new JSONObject();
		// msgJson is built first. If any put fails, the method returns before either the local
		// broadcast or the script callback is sent.
		try {
			msgJson.put("content", msg);
			msgJson.put("_j_msgid", message.messageId);
			msgJson.put("extras", extras);
		}catch (JSONException e){
			Log.e(AppHelper.appTag,"jpush custom msg parsed error");
			e.printStackTrace();
			return;
		}

		//触发JS回调
		Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
		msgIntent.putExtra(KEY_MESSAGE, msg);

		// Extras ride along only when they parse to a non-empty JSON object, while msgJson above
		// always carries the raw extras string.
		if (!JPushKit.isEmpty(extras)) {
			try {
				JSONObject extraJson = new JSONObject(extras);
				if (null != extraJson && extraJson.length() > 0) {
					msgIntent.putExtra(KEY_EXTRAS, extras);
				}
			} catch (JSONException e) {

			}

		}
		// The local broadcast goes out before the script callback. Unlike JPushMsgReciver's
		// forwarding, it does not depend on a foreground check.
		LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

		JPushKit.onCallback("recv_msg",new String(Base64.encode(msgJson.toString().getBytes(), Base64.NO_WRAP)));
    }
}
