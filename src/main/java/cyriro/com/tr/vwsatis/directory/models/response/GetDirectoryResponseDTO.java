/*
 * Gson fills these fields by name from one directory entry of the server's answer; there are no
 * setters, so the values come only from parsing.
 */
package cyriro.com.tr.vwsatis.directory.models.response;

import cyriro.com.tr.vwsatis.framework.models.BaseResponseDTO;

/**
 * One employee of the directory. searchText is the text the directory filter matches against.
 */
public class GetDirectoryResponseDTO extends BaseResponseDTO {

    /**
     * When the server leaves a key out, Gson skips it, so id stays 0 and the strings stay null.
     */
    private int id;
    private String fullName;
    private String task;
    private String workPlace;
    private String photoUrl;
    private String searchText;

    public int getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getTask() {
        return task;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSearchText() {
        return searchText;
    }
}
