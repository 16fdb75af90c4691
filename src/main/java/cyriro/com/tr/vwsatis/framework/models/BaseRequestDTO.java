package cyriro.com.tr.vwsatis.framework.models;

/**
 * Base of every request body. Sent as is when a call needs no fields.
 */
public class BaseRequestDTO {
}
