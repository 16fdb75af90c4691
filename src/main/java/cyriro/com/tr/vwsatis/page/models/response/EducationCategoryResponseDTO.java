/*
 * Read-only result of parsing one category; with no setters, id stays 0 and name stays null when
 * the answer omits them.
 */
package cyriro.com.tr.vwsatis.page.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;

/**
 * An education category: its id and name.
 */
public class EducationCategoryResponseDTO extends BaseResponseDTO {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
