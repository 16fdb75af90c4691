package cyriro.com.tr.vwsatis.framework.models;

/**
 * Base of response payloads. Also used as the payload class of calls whose answer is not read.
 */
public class BaseResponseDTO {
}
