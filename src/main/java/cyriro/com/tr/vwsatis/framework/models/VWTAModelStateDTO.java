package cyriro.com.tr.vwsatis.framework.models;

import java.util.List;

/**
 * Validation errors of one request field: its code and the messages for it.
 */
public class VWTAModelStateDTO {

    private String code;
    private List<String> messageList;

    public String getCode() {
        return code;
    }

    public List<String> getMessageList() {
        return messageList;
    }
}
