/*
 * Read-only profile parsed from a server answer. The class has no setters, so each field holds
 * exactly what parsing put there and each getter returns it unchanged.
 */
package cyriro.com.tr.vwsatis.profile.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;

/**
 * A user's profile. birthDate is in the server's date form; any field may be null.
 */
public class GetUserProfileResponseDTO extends BaseResponseDTO {

    private String name;
    private String surname;
    private String title;
    private String department;
    private String workPlace;
    private String photoUrl;
    /**
     * The profile's own mobile number; CurrentUser keeps its number in authenticationPhoneNumber
     * instead.
     */
    private String mobilePhoneNumber;
    private String internalPhoneNumber;
    private String eMail;
    private String birthDate;

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getInternalPhoneNumber() {
        return internalPhoneNumber;
    }

    /**
     * Spelled getEMail here, unlike CurrentUser's geteMail, although both read a field named
     * eMail.
     */
    public String getEMail() {
        return eMail;
    }

    public String getBirthDate() {
        return birthDate;
    }
}
