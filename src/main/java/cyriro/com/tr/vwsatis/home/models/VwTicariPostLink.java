package cyriro.com.tr.vwsatis.home.models;

/**
 * A link shown under a post: its title and its URL.
 */
public class VwTicariPostLink {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
