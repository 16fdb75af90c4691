package cyriro.com.tr.vwsatis.home.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;
import cyriro.com.tr.vwsatis.home.models.VwTicariPostMedia;
import cyriro.com.tr.vwsatis.home.models.VwTicariPostLink;

import java.util.List;

/**
 * A post with its media and links. createDate is in the server's date form; either list may be
 * null.
 */
public class VwTicariPostDTO extends BaseResponseDTO {

    private int id;
    private String title;
    private String content;
    private String createDate;
    private List<VwTicariPostMedia> postMedias;
    private List<VwTicariPostLink> postLinks;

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

    public List<VwTicariPostMedia> getPostMedias() {
        return postMedias;
    }

    public List<VwTicariPostLink> getPostLinks() {
        return postLinks;
    }
}
