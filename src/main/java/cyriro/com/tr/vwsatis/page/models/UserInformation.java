package cyriro.com.tr.vwsatis.page.models;

/**
 * A user shown in a list: id, full name and photo URL.
 */
public class UserInformation {

    private int id;
    private String fullName;
    private String photoUrl;

    public int getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
