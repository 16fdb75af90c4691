package cyriro.com.tr.vwsatis.page.models;

import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;

/**
 * Body of the Feedback request: the chosen segment as subject, the text and the feedback type.
 */
public class FeedbackRequest extends BaseRequestDTO {

    private String subject;
    private String content;
    private int feedbackType;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }
}
