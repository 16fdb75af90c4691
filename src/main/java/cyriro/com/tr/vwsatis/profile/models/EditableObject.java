/*
 * Plain mutable holder that pairs a title with two ProfileInput values, one int per input and a
 * hideValues flag. It has no logic of its own, so each field stays null, 0 or false until its
 * setter runs, and each getter returns exactly the last value set.
 */
package cyriro.com.tr.vwsatis.profile.models;

public class EditableObject {
    private String title;
    private ProfileInput firstInput;
    private ProfileInput secondInput;
    /**
     * Both ints are stored as given, with no range check.
     */
    private int firstInputReflection;
    private int secondInputReflection;

    private boolean hideValues;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ProfileInput getFirstInput() {
        return firstInput;
    }

    public void setFirstInput(ProfileInput firstInput) {
        this.firstInput = firstInput;
    }

    public ProfileInput getSecondInput() {
        return secondInput;
    }

    public void setSecondInput(ProfileInput secondInput) {
        this.secondInput = secondInput;
    }

    public int getFirstInputReflection() {
        return firstInputReflection;
    }

    public void setFirstInputReflection(int firstInputReflection) {
        this.firstInputReflection = firstInputReflection;
    }

    public int getSecondInputReflection() {
        return secondInputReflection;
    }

    public void setSecondInputReflection(int secondInputReflection) {
        this.secondInputReflection = secondInputReflection;
    }

    public boolean isHideValues() {
        return hideValues;
    }

    public void setHideValues(boolean hideValues) {
        this.hideValues = hideValues;
    }
}
