package cyriro.com.tr.vwsatis.home.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;

/**
 * The server's answer on whether this version must be updated, with the message to show and the
 * store URL to open. forceUpdate stays false when the answer omits it.
 */
public class ForceUpdateResponseDTO extends BaseResponseDTO {

    private boolean forceUpdate;
    private String updateMessage;
    private String applicationUrl;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }
}
