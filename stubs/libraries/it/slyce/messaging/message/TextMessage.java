/*
 * Stand-in for it.slyce.messaging (a chat UI library that is not served): a plain text message.
 */
package it.slyce.messaging.message;

public class TextMessage extends Message {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
