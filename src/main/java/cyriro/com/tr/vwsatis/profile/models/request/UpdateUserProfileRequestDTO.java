/*
 * Request body for updating a user profile, built on BaseRequestDTO. It holds free-text fields,
 * five visibility booleans and two lists. Values are stored exactly as passed, with no validation
 * or trimming. For example, birthDate is a String with no enforced format, and null is accepted
 * anywhere an object is expected.
 */
package cyriro.com.tr.vwsatis.profile.models.request;

import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;

import java.util.List;

public class UpdateUserProfileRequestDTO extends BaseRequestDTO {

    private String internalPhoneNumber;
    private String birthDate;
    /**
     * The booleans keep the is prefix in their field names, but their accessors follow the bean
     * style for booleans. For example, isShowWorkPlace() reads the flag and
     * setShowWorkPlace(boolean) writes it. All five default to false.
     */
    private boolean isShowPrivateEMailAddress;
    private boolean isShowPrivateMobilePhone;
    private boolean isShowWorkPlace;
    private boolean isShowEducationDepartmentName;
    private boolean isShowSchoolName;

    private String about;
    /**
     * The list setters keep the caller's list object itself, not a copy, so later changes to that
     * list show through in this request.
     */
    private List<String> userTag;
    private String privateMobilePhone;
    private String privateEMailAddress;
    private List<Integer> userDisplayFieldses;
    private String lastWorkingCompany;
    private String postStatusText;

    public String getInternalPhoneNumber() {
        return internalPhoneNumber;
    }

    public void setInternalPhoneNumber(String internalPhoneNumber) {
        this.internalPhoneNumber = internalPhoneNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * This setter and the ones below it, up to the boolean accessors, have no matching getter in
     * this class.
     */
    public void setAbout(String about) {
        this.about = about;
    }

    public void setPrivateMobilePhone(String privateMobilePhone) {
        this.privateMobilePhone = privateMobilePhone;
    }

    public void setPrivateEMailAddress(String privateEMailAddress) {
        this.privateEMailAddress = privateEMailAddress;
    }

    public void setLastWorkingCompany(String lastWorkingCompany) {
        this.lastWorkingCompany = lastWorkingCompany;
    }

    public void setPostStatusText(String postStatusText) {
        this.postStatusText = postStatusText;
    }

    public void setUserTag(List<String> userTag) {
        this.userTag = userTag;
    }

    public void setUserDisplayFieldses(List<Integer> userDisplayFieldses) {
        this.userDisplayFieldses = userDisplayFieldses;
    }

    public boolean isShowPrivateEMailAddress() {
        return isShowPrivateEMailAddress;
    }

    public void setShowPrivateEMailAddress(boolean showPrivateEMailAddress) {
        isShowPrivateEMailAddress = showPrivateEMailAddress;
    }

    public boolean isShowPrivateMobilePhone() {
        return isShowPrivateMobilePhone;
    }

    public void setShowPrivateMobilePhone(boolean showPrivateMobilePhone) {
        isShowPrivateMobilePhone = showPrivateMobilePhone;
    }

    public boolean isShowWorkPlace() {
        return isShowWorkPlace;
    }

    public void setShowWorkPlace(boolean showWorkPlace) {
        isShowWorkPlace = showWorkPlace;
    }

    public boolean isShowEducationDepartmentName() {
        return isShowEducationDepartmentName;
    }

    public void setShowEducationDepartmentName(boolean showEducationDepartmentName) {
        isShowEducationDepartmentName = showEducationDepartmentName;
    }

    public boolean isShowSchoolName() {
        return isShowSchoolName;
    }

    public void setShowSchoolName(boolean showSchoolName) {
        isShowSchoolName = showSchoolName;
    }
}
