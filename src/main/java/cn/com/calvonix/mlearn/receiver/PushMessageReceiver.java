/*
 * Copies the extras of each push-SDK custom message into a new intent under the app's own action
 * and ignores every other push action.
 */
package cn.com.calvonix.mlearn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's push receiver: hands each custom message of the push SDK on inside the app as
 * MESSAGE_RECEIVED_ACTION, on which the course screens reload the user's courses.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msg = new Intent("cn.com.calvonix.mlearn.MESSAGE_RECEIVED_ACTION");
			msg.putExtras(intent);
			// The broadcast is limited to this package, which matches the non-exported
			// registration in CourseMessageReceiverActivity.
			msg.setPackage(context.getPackageName());
			context.sendBroadcast(msg);
		}
	}
}
