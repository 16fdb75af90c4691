package cyriro.com.tr.vwsatis.framework.models;

/**
 * One error handed to a FailListener. The id is a status code, a response state or "-".
 */
public class ErrorDTO {

    private String id;
    private String field;
    private String message;

    public ErrorDTO() {
    }

    public ErrorDTO(String id, String field, String message) {
        this.id = id;
        this.field = field;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
