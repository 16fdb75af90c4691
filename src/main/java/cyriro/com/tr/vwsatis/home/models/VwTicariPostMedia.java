package cyriro.com.tr.vwsatis.home.models;

/**
 * One media entry of a post. mediaType 1 is an image, 2 a video with a cover image and 3 an
 * attachment.
 */
public class VwTicariPostMedia {

    private int mediaType;
    private String imageUrl;
    private String videoUrl;
    private String videoCoverImageUrl;
    private String attachmentUrl;

    public int getMediaType() {
        return mediaType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCoverImageUrl() {
        return videoCoverImageUrl;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }
}
