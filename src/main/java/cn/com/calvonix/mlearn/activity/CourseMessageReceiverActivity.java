/*
 * One receiver is registered for two in-app actions in onCreate and removed in onDestroy. Each
 * matching intent goes unchanged to the subclass's processCostomMsg, which tells the two actions
 * apart.
 */
package cn.com.calvonix.mlearn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * Base of the screens that follow course messages: from onCreate to onDestroy, so also while a
 * player is in front, every new-course message and course-progress broadcast is handed to
 * processCostomMsg.
 */
public abstract class CourseMessageReceiverActivity extends AbstractActivity {

	/**
	 * Kept in a final field so the instance unregistered in onDestroy is the one registered in
	 * onCreate; unregistering an instance that was never registered throws.
	 */
	private final BroadcastReceiver courseMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			processCostomMsg(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		// PushMessageReceiver rebroadcasts push messages under this action.
		filter.addAction("cn.com.calvonix.mlearn.MESSAGE_RECEIVED_ACTION");
		filter.addAction("cn.com.calvonix.mlearn.COURSE_PREOGRESS_ACTION");
		// Both are sent from inside the app, so the receiver is not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(courseMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(courseMessageReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate; onDestroy runs once per onCreate, so the
		// receiver is never unregistered twice.
		unregisterReceiver(courseMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Gets each received intent; its action tells which message it is.
	 */
	protected abstract void processCostomMsg(Intent intent);
}
