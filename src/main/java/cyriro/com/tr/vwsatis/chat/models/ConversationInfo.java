package cyriro.com.tr.vwsatis.chat.models;

/**
 * One message of a private conversation. messageType 1 is the user's own message and 2 the other
 * user's; createDate is in the server's date form.
 */
public class ConversationInfo {

    private String message;
    private int messageType;
    private String createDate;

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getCreateDate() {
        return createDate;
    }
}
