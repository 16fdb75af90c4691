/*
 * Stand-in for it.slyce.messaging (a chat UI library that is not served): the fields every
 * message has.
 */
package it.slyce.messaging.message;

public abstract class Message {

    private MessageSource source;
    /**
     * Milliseconds since the epoch.
     */
    private long date;
    private String avatarUrl;

    public MessageSource getSource() {
        return source;
    }

    public void setSource(MessageSource source) {
        this.source = source;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
