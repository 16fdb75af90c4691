package cyriro.com.tr.vwsatis.chat.models;

/**
 * One conversation of the chat list: the other user, the last message and the unread count.
 */
public class GetOldMessageUserList {

    private int count;
    private User user;
    private MessagePrivateConversation messagePrivateConversation;

    public int getCount() {
        return count;
    }

    public User getUser() {
        return user;
    }

    public MessagePrivateConversation getMessagePrivateConversation() {
        return messagePrivateConversation;
    }

    public static class User {

        private int userId;
        private String fullName;
        private String photoUrl;

        public int getUserId() {
            return userId;
        }

        public String getFullName() {
            return fullName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }
    }

    /**
     * createDate is in the server's date form.
     */
    public static class MessagePrivateConversation {

        private String message;
        private String createDate;

        public String getMessage() {
            return message;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
