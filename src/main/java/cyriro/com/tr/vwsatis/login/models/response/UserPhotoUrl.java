package cyriro.com.tr.vwsatis.login.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;

/**
 * The user's profile photo URL; null when the profile has none.
 */
public class UserPhotoUrl extends BaseResponseDTO {

    private String photoUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }
}
