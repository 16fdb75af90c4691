/*
 * Turns incoming Firebase messages into a local system notification. onMessageReceived logs the
 * sender and payloads, then hands the notification part to sendLocalNotification, which returns
 * early for data-only messages. Otherwise it builds a notification that opens SecureHomeActivity
 * with a CHAT marker extra. The title falls back to the app name, and a sound is added only when
 * the payload names one.
 */
package cyriro.com.tr.vwsatis.common.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwtasatis.R;

import org.apache.commons.lang3.StringUtils;

public class VWTAFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = VWTAFirebaseMessagingService.class.getSimpleName();

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		FirebaseCrash.log("onMessageReceived");
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
		  Log.d(TAG, "Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
		  Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		sendLocalNotification(remoteMessage.getNotification());
	}

	/**
	 * Every notification is posted with id 0 and its PendingIntent uses request code 0, so a new
	 * message replaces the one already shown rather than stacking.
	 */
	private void sendLocalNotification(RemoteMessage.Notification notification) {
		FirebaseCrash.log("sendLocalNotification");
		// Data-only messages carry no notification payload
		if (notification == null) {
			return;
		}
		Intent intent = new Intent(getApplicationContext(), SecureHomeActivity.class);

		intent.putExtra("NotificationMessage", "CHAT");
		// CLEAR_TOP with SINGLE_TOP reuses a running SecureHomeActivity at the top of the task
		// instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_ONE_SHOT lets this pending intent fire only once.
		PendingIntent pendingIntent =
			PendingIntent.getActivity(getApplicationContext(), 0,
				intent, PendingIntent.FLAG_ONE_SHOT);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.splash_logo)
				.setContentText(notification.getBody())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
				// Any non-blank sound name switches on the default notification tone; the named
				// sound itself is not looked up.
				if(!StringUtils.isBlank(notification.getSound())){
					notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				}
				if(!StringUtils.isBlank(notification.getTitle())){
					notificationBuilder.setContentTitle(notification.getTitle());
				} else {
					notificationBuilder.setContentTitle(getString(it.slyce.messaging.R.string.app_name));
				}

		notificationManager.notify(0, notificationBuilder.build());
	}
}
