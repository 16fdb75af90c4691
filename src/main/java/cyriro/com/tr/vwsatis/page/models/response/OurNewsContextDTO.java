/*
 * Response model that carries a list of UserInformation entries on top of the fields inherited
 * from BaseResponseDTO, read and written through a plain getter and setter.
 */
package cyriro.com.tr.vwsatis.page.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;
import cyriro.com.tr.vwsatis.page.models.UserInformation;

import java.util.List;

public class OurNewsContextDTO extends BaseResponseDTO {

    private List<UserInformation> cmsResponseList ;

    public List<UserInformation> getCmsResponseList() {
        return cmsResponseList;
    }

    public void setCmsResponseList(List<UserInformation> cmsResponseList) {
        this.cmsResponseList = cmsResponseList;
    }
}
