/*
 * Reacts to Firebase token refreshes by posting a fresh push registration to the server under the
 * User/RegisterPushRefresh endpoint. Each refresh builds its own ServerManager over a
 * BackgroundRequestProcessor. Only a success log follows; no fail listener is given, so nothing
 * here retries a failed send.
 */
package cyriro.com.tr.vwsatis.common.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import cyriro.com.tr.vwsatis.common.connection.Action;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.connection.BackgroundRequestProcessor;
import cyriro.com.tr.vwsatis.framework.connection.RequestAttribute;
import cyriro.com.tr.vwsatis.framework.connection.RequestMethod;
import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;

public class VWTAFirebaseInstanceIdService extends FirebaseMessagingService {

	/**
	 * Runs whenever FCM issues a new token. The request body reads the token again through
	 * PushNotificationUtilities rather than using the parameter.
	 */
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Log.d("VWTA", "FCM Token refreshed");

		final ServerManager serverManager = new ServerManager(new BackgroundRequestProcessor(getApplicationContext()));
		// Sent as a POST whose body is the registration DTO. The response is parsed only as a
		// BaseResponseDTO, since nothing beyond success is used.
		serverManager
				.request(new RequestAttribute(Action.User.RegisterPushRefresh, PushNotificationUtilities.getRegisterRequestDTO(), null, RequestMethod.POST), BaseResponseDTO.class, new ServerManager.SuccessListener<BaseResponseDTO>() {
                            @Override
                            public void onSuccess(BaseResponseDTO response) {
                                Log.d("VWTA Stış", "Token basari ile gonderildi");
                            }
                        }, null
                );
	}
}
