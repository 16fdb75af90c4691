/*
 * Carries image data as a String, plus an int image kind, in a BaseRequestDTO; both fields are
 * package-private and are set through setters only.
 */
package cyriro.com.tr.vwsatis.profile.models.request;

import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;

public class UploadUserImageRequestDTO extends BaseRequestDTO {

    String imageBytes;
    int userImageType;

    public void setImageBytes(String imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setUserImageType(int userImageType) {
        this.userImageType = userImageType;
    }
}
