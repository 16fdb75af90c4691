/*
 * Gson model whose JSON key ConversationInfos maps to the message list; the list stays null when
 * that key is absent.
 */
package cyriro.com.tr.vwsatis.chat.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConversationInfos {

    @SerializedName("ConversationInfos")
    private List<ConversationInfo> conversationInfos;

    public List<ConversationInfo> getConversationInfos() {
        return conversationInfos;
    }

    public void setConversationInfos(List<ConversationInfo> conversationInfos) {
        this.conversationInfos = conversationInfos;
    }
}
