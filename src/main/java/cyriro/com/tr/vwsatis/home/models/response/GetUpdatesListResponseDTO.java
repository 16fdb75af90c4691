/*
 * Wraps a list of UpdatesDTO entries in the cmsResponseList property and inherits its other
 * members from BaseRequestDTO; the list stays null until the setter is called.
 */
package cyriro.com.tr.vwsatis.home.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;
import cyriro.com.tr.vwsatis.home.models.UpdatesDTO;

import java.util.List;

public class GetUpdatesListResponseDTO extends BaseRequestDTO {
    private List<UpdatesDTO> cmsResponseList;

    public List<UpdatesDTO> getCmsResponseList() {
        return cmsResponseList;
    }

    public void setCmsResponseList(List<UpdatesDTO> cmsResponseList) {
        this.cmsResponseList = cmsResponseList;
    }
}
