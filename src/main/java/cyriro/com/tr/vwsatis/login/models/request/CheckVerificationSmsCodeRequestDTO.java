package cyriro.com.tr.vwsatis.login.models.request;

import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;

/**
 * Request body for checking the SMS code sent to the phone number.
 */
public class CheckVerificationSmsCodeRequestDTO extends BaseRequestDTO {

    private String mobilePhoneNumber;
    private String smsCode;

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
