/*
 * Holds the reply to a verification-code check: an authorization token, the current user, an
 * integer result and a message, added to the base response fields through plain getters and
 * setters.
 */
package cyriro.com.tr.vwsatis.login.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;

public class CheckVerificationSmsCodeResponseDTO extends BaseResponseDTO {

    private String authorizationToken;
    private CurrentUser currentUser;
    /**
     * Stored as a plain int, so whatever value the response carries is kept as it is, with no
     * check against a set of known codes.
     */
    private int checkVerificationSmsCodeResult;
    private String checkVerificationSmsCodeMessage;

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public void setAuthorizationToken(String authorizationToken) {
        this.authorizationToken = authorizationToken;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
    }

    public int getCheckVerificationSmsCodeResult() {
        return checkVerificationSmsCodeResult;
    }

    public void setCheckVerificationSmsCodeResult(int checkVerificationSmsCodeResult) {
        this.checkVerificationSmsCodeResult = checkVerificationSmsCodeResult;
    }

    public String getCheckVerificationSmsCodeMessage() {
        return checkVerificationSmsCodeMessage;
    }

    public void setCheckVerificationSmsCodeMessage(String checkVerificationSmsCodeMessage) {
        this.checkVerificationSmsCodeMessage = checkVerificationSmsCodeMessage;
    }
}
