package cyriro.com.tr.vwsatis.profile.models;

/**
 * An input of an EditableObject. No field of it is read yet.
 */
public class ProfileInput {
}
