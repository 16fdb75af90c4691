/*
 * Stand-in for it.slyce.messaging (a chat UI library that is not served): a small chat view built
 * in code - the messages in a scrolling list, the local user's on the right in their own colour,
 * and a text box with a send button below; an empty text is not sent. It has no picture button and
 * never loads older messages.
 */
package it.slyce.messaging;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.slyce.messaging.listeners.UserSendsMessageListener;
import it.slyce.messaging.message.Message;
import it.slyce.messaging.message.MessageSource;
import it.slyce.messaging.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class SlyceMessagingFragment extends Fragment {

    private final List<Message> messages = new ArrayList<>();
    private UserSendsMessageListener listener;
    private ScrollView scrollView;
    private LinearLayout messageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        scrollView = new ScrollView(getActivity());
        messageList = new LinearLayout(getActivity());
        messageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(messageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        Button send = new Button(getActivity());
        send.setText("Gönder");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(send);
        root.addView(inputRow);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().isEmpty()) {
                    return;
                }
                input.setText("");

                TextMessage message = new TextMessage();
                message.setText(text);
                message.setSource(MessageSource.LOCAL_USER);
                message.setDate(System.currentTimeMillis());
                addNewMessage(message);

                if (listener != null) {
                    listener.onUserSendsTextMessage(text);
                }
            }
        });

        for (Message message : messages) {
            showMessage(message);
        }
        return root;
    }

    /**
     * Only text messages are sent from this view, so the picture button never exists.
     */
    public void setPictureButtonVisible(boolean visible) {
    }

    public void replaceMessages(List<Message> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        if (messageList != null) {
            messageList.removeAllViews();
            for (Message message : messages) {
                showMessage(message);
            }
        }
    }

    /**
     * Older messages are never loaded, so there is nothing to switch.
     */
    public void setMoreMessagesExist(boolean moreMessagesExist) {
    }

    public void setOnSendMessageListener(UserSendsMessageListener listener) {
        this.listener = listener;
    }

    public void addNewMessage(Message message) {
        messages.add(message);
        if (messageList != null) {
            showMessage(message);
        }
    }

    /**
     * Each message is drawn as a plain text bubble read through TextMessage, so only text messages
     * can be shown here, while the library also displays media messages.
     */
    private void showMessage(Message message) {
        boolean local = message.getSource() == MessageSource.LOCAL_USER;

        TextView bubble = new TextView(getActivity());
        bubble.setText(((TextMessage) message).getText());
        bubble.setPadding(24, 12, 24, 12);
        bubble.setBackgroundColor(local ? Color.rgb(0, 30, 80) : Color.LTGRAY);
        bubble.setTextColor(local ? Color.WHITE : Color.BLACK);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = local ? Gravity.END : Gravity.START;
        params.setMargins(16, 8, 16, 8);
        messageList.addView(bubble, params);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
