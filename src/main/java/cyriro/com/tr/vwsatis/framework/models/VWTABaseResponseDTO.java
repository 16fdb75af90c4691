package cyriro.com.tr.vwsatis.framework.models;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * The envelope of every server answer:
 * {"responseState": 1, "message": "...", "modelStateList": [...], "data": ...}.
 * responseState 1 is success and data holds the payload; any other state is an error, whose
 * message (never null) and modelStateList describe it.
 */
public class VWTABaseResponseDTO {

    private int responseState;
    private String message;
    private List<VWTAModelStateDTO> modelStateList;
    private JsonElement data;

    public int getResponseState() {
        return responseState;
    }

    public String getMessage() {
        return message;
    }

    public List<VWTAModelStateDTO> getModelStateList() {
        return modelStateList;
    }

    public JsonElement getData() {
        return data;
    }
}
