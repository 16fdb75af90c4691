package cyriro.com.tr.vwsatis.page.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;
import cyriro.com.tr.vwsatis.page.models.EducationPostLink;
import cyriro.com.tr.vwsatis.page.models.EducationPostMedia;

import java.util.List;

/**
 * An education post with its media and links. createDate is in the server's date form; either
 * list may be null.
 */
public class EducationPostResponseDTO extends BaseResponseDTO {

    private int id;
    private String title;
    private String content;
    private String createDate;
    private List<EducationPostMedia> postMedias;
    private List<EducationPostLink> postLinks;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<EducationPostMedia> getPostMedias() {
        return postMedias;
    }

    public List<EducationPostLink> getPostLinks() {
        return postLinks;
    }
}
