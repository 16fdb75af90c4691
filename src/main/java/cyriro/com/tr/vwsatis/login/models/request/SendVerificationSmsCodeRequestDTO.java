/*
 * Carries the request body for sending a verification SMS: a phone number, a channel type and a
 * push registration id, added to the base request fields, each exposed through a plain getter and
 * setter.
 */
package cyriro.com.tr.vwsatis.login.models.request;

import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;

public class SendVerificationSmsCodeRequestDTO extends BaseRequestDTO {

    private String  mobilePhoneNumber;
    private int channelType;

    private String registerPushId;

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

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
