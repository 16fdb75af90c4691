/*
 * Stand-in for it.slyce.messaging (a chat UI library that is not served): who wrote a message.
 */
package it.slyce.messaging.message;

public enum MessageSource {
    EXTERNAL_USER,
    LOCAL_USER
}
