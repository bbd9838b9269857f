/*
 * Push receiver that hooks two SDK events: it creates a notification channel from string resources
 * when a new device id mentions "oppo", and it adjusts incoming notifications before passing them
 * to the parent handler.
 */
package com.netease.yokaikoya;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

public class G37PushClientReceiver extends PushClientReceiver {


	@Override
	public void onGetNewDevId(Context context, String devId){
		// Only device ids containing the substring "oppo" lead to a channel being created.
		if(devId.contains("oppo")){
			//create notifyChannel
			PushManager.createPushChannel(context.getString(R.string.nxngpush_oppo_group_id),
					context.getString(R.string.nxngpush_oppo_group_name),
					context.getString(R.string.nxngpush_oppo_channel_id),
					context.getString(R.string.nxngpush_oppo_channel_name),
					true,true,true,null);
		}
	}
	/**
	 * 在处理Push消息时，调用此接口进行处理：设置通知图标并强制前台显示，其余交给SDK的默认处理过程。
	 */
	@Override
	public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
		Log.i("g37 push","g37 onReceiveNotifyMessage");
		Log.d("g37 push", "g37 notifyMessage=" + notifyMessage);
		// getIdentifier returns 0 when the drawable does not exist, and that 0 is then set as the
		// icon.
		int resId = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable",
				context.getPackageName());
		notifyMessage.setIcon(resId);
		setForceShowMsgOnFront(true);

		super.onReceiveNotifyMessage(context, notifyMessage);
	}
	
}
