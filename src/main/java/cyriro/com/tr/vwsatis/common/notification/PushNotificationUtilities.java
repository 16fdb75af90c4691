/*
 * Builds the push registration request for this device. It fills the channel type with
 * HomeEnums.ChannelType.Android and the push id with the token FirebaseInstanceId holds at the
 * moment of the call.
 */
package cyriro.com.tr.vwsatis.common.notification;

import com.google.firebase.iid.FirebaseInstanceId;

import cyriro.com.tr.vwsatis.common.models.RegisterPushRequestDTO;
import cyriro.com.tr.vwsatis.home.models.HomeEnums;

public class PushNotificationUtilities {
	public static RegisterPushRequestDTO getRegisterRequestDTO() {
		RegisterPushRequestDTO registerPushRequestDTO = new RegisterPushRequestDTO();
		registerPushRequestDTO.setChannelType(HomeEnums.ChannelType.Android);
		registerPushRequestDTO.setRegisterPushId(FirebaseInstanceId.getInstance().getToken());

		return registerPushRequestDTO;
	}
}
