package cyriro.com.tr.vwsatis.home.models;

/**
 * An entry of the updates list. No field of it is read yet.
 */
public class UpdatesDTO {
}
