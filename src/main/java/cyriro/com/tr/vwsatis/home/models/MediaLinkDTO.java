/*
 * Holds a media name with its link as a plain mutable bean; both fields start null and each setter
 * stores its argument as given.
 */
package cyriro.com.tr.vwsatis.home.models;

public class MediaLinkDTO {
    private String interWebLink;

    private String mediaName;

    public String getInterWebLink() {
        return interWebLink;
    }

    public void setInterWebLink(String interWebLink) {
        this.interWebLink = interWebLink;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }
}
