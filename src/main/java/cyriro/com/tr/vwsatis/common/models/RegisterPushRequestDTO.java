/*
 * Request body for registering a device for push messages: an integer channel type and the push
 * token string, added to whatever BaseRequestDTO carries.
 */
package cyriro.com.tr.vwsatis.common.models;

import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;

public class RegisterPushRequestDTO extends BaseRequestDTO {

	private int channelType;

	private String registerPushId;

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public String getRegisterPushId() {
		return registerPushId;
	}

	public void setRegisterPushId(String registerPushId) {
		this.registerPushId = registerPushId;
	}
}
