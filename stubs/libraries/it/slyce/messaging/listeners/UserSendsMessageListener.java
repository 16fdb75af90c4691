/*
 * Stand-in for it.slyce.messaging (a chat UI library that is not served): told what the local
 * user sends.
 */
package it.slyce.messaging.listeners;

import android.net.Uri;

public interface UserSendsMessageListener {

    void onUserSendsTextMessage(String text);

    void onUserSendsMediaMessage(Uri imageUri);
}
