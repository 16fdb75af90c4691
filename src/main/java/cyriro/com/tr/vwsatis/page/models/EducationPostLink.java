package cyriro.com.tr.vwsatis.page.models;

/**
 * A link shown under an education post: its title and its URL.
 */
public class EducationPostLink {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
