/*
 * Plain holder of the signed-in user's fields, with a getter and setter for each.
 * SecureHomeActivity parses it from ApplicationContext's stored JSON and takes only its id. The
 * tests fill one either through the setters or by parsing the server's user JSON and then setting
 * the phone number.
 */
package cyriro.com.tr.vwsatis.login.models;

/**
 * The signed-in user, stored as JSON by ApplicationContext. authenticationPhoneNumber is the
 * number verified by SMS, not one sent by the server.
 */
public class CurrentUser {

    /**
     * Copied to SecureHomeActivity.personal_id when the secure home opens; it stays 0 if the
     * stored JSON has no id.
     */
    private int id;
    private String name;
    private String surname;
    private String task;
    private String title;
    /**
     * The field name has a lower-case e followed by a capital M, and its accessors follow that
     * spelling as geteMail and seteMail.
     */
    private String eMail;
    private String internalPhoneNumber;
    private String authenticationPhoneNumber;
    private String department;
    private String workPlace;
    private String birthPlace;
    /**
     * Kept as text; nothing in this class parses it into a date.
     */
    private String birthDate;
    private String personalNo;
    private String photo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getInternalPhoneNumber() {
        return internalPhoneNumber;
    }

    public void setInternalPhoneNumber(String internalPhoneNumber) {
        this.internalPhoneNumber = internalPhoneNumber;
    }

    public String getAuthenticationPhoneNumber() {
        return authenticationPhoneNumber;
    }

    /**
     * Harness.signIn calls this after parsing, taking the user record's mobilePhoneNumber.
     */
    public void setAuthenticationPhoneNumber(String authenticationPhoneNumber) {
        this.authenticationPhoneNumber = authenticationPhoneNumber;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getPersonalNo() {
        return personalNo;
    }

    public void setPersonalNo(String personalNo) {
        this.personalNo = personalNo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Name and surname joined by a space.
     */
    public String getFullName() {
        // Joins the two values as they are: name "Ayşe" and surname "Yılmaz" give "Ayşe Yılmaz",
        // and a null part becomes the text "null".
        return name + " " + surname;
    }
}
