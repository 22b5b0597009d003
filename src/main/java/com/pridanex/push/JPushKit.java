/*
 * Bridges the push SDK's static JPushInterface API to the Cocos2d-x script side, and every call
 * gets its Context from Cocos2dxActivity.getContext() at the moment it runs. init stores the key
 * and channel, starts the SDK and passes a version marker to AppHelper.callJsFun. regCallback then
 * names the script function that onCallback targets. Arguments are strings: comma-separated tag
 * lists are split into sets, and seq and notification ids are parsed from decimal text, so a
 * non-numeric value throws NumberFormatException before the SDK is reached. Results of tag, alias
 * and mobile-number calls arrive later through PushMessageReceiver, which feeds them to
 * onCallback.
 */
package com.pridanex.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.pridanex.AppHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JPushKit {
	public static String tag="jpushkit";
	/**
	 * actionName and content hold the values from the most recent onCallback call. callbackName
	 * stays empty until regCallback runs, and while it is empty onCallback takes its queue-only
	 * branch.
	 */
	public static String actionName="";
	public static String channel="";
	public static String app_key="";
	public static String callbackName="";
	public static String content="";
	
	
	
	/**
	 * Treats null, empty and whitespace-only text alike: null, "" and "  " return true, while " a
	 * " returns false. The receivers use it to skip parsing absent extras.
	 */
	public static boolean isEmpty(String str) {
		if (str == null) {
			return true;
		}
		if (str.length() == 0) {
			return true;
		}
		if (str.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	public static void init(final String App_key,final String channel)
	{
		app_key=App_key;
		JPushKit.channel=channel;
		Context context =  Cocos2dxActivity.getContext();
		JPushInterface.setDebugMode(false);
		JPushInterface.init(context);
		// The channel is applied only after JPushInterface.init has run on the same context.
		JPushInterface.setChannel(context,channel);
		AppHelper.callJsFun("window.JPushKit='4.3.0'");
		Log.d(AppHelper.appTag, "set window.JPushKit=4.3.0,registrationID:"+JPushKit.registrationID());
	}
	
	public static void regCallback(final String callbackName)
	{
		JPushKit.callbackName=callbackName;
	}
	
	/**
	 * Builds a script snippet that places actionName and content between single quotes. The Base64
	 * payloads sent by PushMessageReceiver contain only letters, digits, '+', '/' and '=', so they
	 * fit inside those quotes. If no callback is registered, or the named callback compares equal
	 * to null (null or undefined), the pair is appended to window.__jpush_msg instead. That array
	 * is created on first use, so queued messages keep their arrival order.
	 */
	public static void onCallback(final String actionName,final String content)
	{
		JPushKit.actionName=actionName;
		JPushKit.content=content;
		Log.d(AppHelper.appTag, tag+":onCallback:"+callbackName+":"+actionName+":"+content);
		String wrapJs="";
		if(callbackName.equals("")){
			wrapJs="window.__jpush_msg=window.__jpush_msg||[];window.__jpush_msg.push({type:'"+actionName+"',content:'"+content+"'});";
		}else{
			wrapJs="if("+callbackName+"!=null) {"+callbackName+"('"+actionName+"','"+content+"')}else{window.__jpush_msg=window.__jpush_msg||[];window.__jpush_msg.push({type:'"+actionName+"',content:'"+content+"'})}";
		}
		AppHelper.callJsFun(wrapJs);
	}
	
	public static String registrationID()
	{
		return JPushInterface.getRegistrationID(Cocos2dxActivity.getContext());
	}
	
	public static void stopPush()
	{
		JPushInterface.stopPush(Cocos2dxActivity.getContext());
	}
	public static void resumePush()
	{
		JPushInterface.resumePush(Cocos2dxActivity.getContext());
	}
	public static boolean isPushStopped()
	{
		return JPushInterface.isPushStopped(Cocos2dxActivity.getContext());
	}
	
	public static void setChannel(final String channel)
	{
		Context context =  Cocos2dxActivity.getContext();
		JPushKit.channel=channel;
		JPushInterface.setChannel(context, channel);
	}
	
	/**
	 * 
	 * @param Tags,逗号‘,’分割
	 */
	public static String filterValidTags(final String Tags)
	{
		// Example: "a,b,a" splits to [a, b, a] and the HashSet reduces it to {a, b}. The SDK
		// filter then drops invalid tags, and the remaining ones are rejoined with commas in the
		// set's iteration order, not in input order.
		String[] tagArray=Tags.split(",");
		Set<String> rTags=new HashSet<String>(Arrays.asList(tagArray));
		rTags=JPushInterface.filterValidTags(rTags);
		tagArray=rTags.toArray(new String[]{});
		return TextUtils.join(",", tagArray);
	}
	
	public static void setAlias(final String alias, final String seq)
	{
		JPushInterface.setAlias(Cocos2dxActivity.getContext(),Integer.parseInt(seq), alias);
	}
	
	public static void deleteAlias( final String seq)
	{
		
		JPushInterface.deleteAlias(Cocos2dxActivity.getContext(), Integer.parseInt(seq));
	}
	
	public static void getAlias(final String seq)
	{
		JPushInterface.getAlias(Cocos2dxActivity.getContext(), Integer.parseInt(seq));
	}
	/**
	 * set tags ,old tag will be cleared
	 * @param Tags
	 * @param seq
	 */
	public static void setTags( final String Tags, final String seq)
	{
		// Duplicate tags collapse in the set. The parsed seq goes to the SDK and comes back as the
		// sequence field in PushMessageReceiver's result JSON.
		String[] tagArray=Tags.split(",");
		Set<String> rTags=new HashSet<String>(Arrays.asList(tagArray));
		JPushInterface.setTags(Cocos2dxActivity.getContext(), Integer.parseInt(seq), rTags);
	} 
	
	public static void addTags(final String Tags, final String seq)
	{
		// Same splitting and seq handling as setTags, but the tags are added to the existing ones
		// instead of replacing them.
		String[] tagArray=Tags.split(",");
		Set<String> rTags=new HashSet<String>(Arrays.asList(tagArray));
		JPushInterface.addTags(Cocos2dxActivity.getContext(), Integer.parseInt(seq), rTags);
	}
	
	public static void deleteTags(final String Tags, final String seq)
	{
		// Same splitting and seq handling as setTags, applied as a removal.
		String[] tagArray=Tags.split(",");
		Set<String> rTags=new HashSet<String>(Arrays.asList(tagArray));
		JPushInterface.deleteTags(Cocos2dxActivity.getContext(), Integer.parseInt(seq), rTags);
	}
	
	public static void cleanTags( final String seq)
	{
		JPushInterface.cleanTags(Cocos2dxActivity.getContext(), Integer.parseInt(seq));
	}
	
	public static void getAllTags( final String seq)
	{
		JPushInterface.getAllTags(Cocos2dxActivity.getContext(), Integer.parseInt(seq));
	}
	
	public static void checkTagBindState(final String tag, final String seq)
	{
		JPushInterface.checkTagBindState(Cocos2dxActivity.getContext(), Integer.parseInt(seq), tag);
	}
	
	public static void setMobileNumber(final String mobileNumber, final String seq)
	{
		JPushInterface.setMobileNumber(Cocos2dxActivity.getContext(), Integer.parseInt(seq), mobileNumber);
	}
	
	public static void initCrashHandler()
	{
		JPushInterface.initCrashHandler(Cocos2dxActivity.getContext());
	}
	
	public static void stopCrashHandler()
	{
		JPushInterface.stopCrashHandler(Cocos2dxActivity.getContext());
	}
	
	public static boolean getConnectionState()
	{
		return JPushInterface.getConnectionState(Cocos2dxActivity.getContext());
	}
	
	public static void addLocalNotification(final String notificationId, final String title, final String content)
	{
		Context context = Cocos2dxActivity.getContext();
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setTitle(title);
		ln.setContent(content);
		// notificationId must be decimal text within long range, because Long.parseLong throws
		// before anything is scheduled. removeLocalNotification takes the same id.
		ln.setNotificationId(Long.parseLong(notificationId));
		JPushInterface.addLocalNotification(context, ln);
	}
	
	public static void removeLocalNotification(final String notificationId)
	{
		JPushInterface.removeLocalNotification(Cocos2dxActivity.getContext(), Long.parseLong(notificationId));
	}
	
	public static void clearLocalNotifications()
	{
		JPushInterface.clearLocalNotifications(Cocos2dxActivity.getContext());
	}
	
	public static void reportNotificationOpened(String msgId)
	{
		JPushInterface.reportNotificationOpened(Cocos2dxActivity.getContext(), msgId);
	}
	
	public static void clearAllNotifications()
	{
		JPushInterface.clearAllNotifications(Cocos2dxActivity.getContext());
	}
	
	
}
