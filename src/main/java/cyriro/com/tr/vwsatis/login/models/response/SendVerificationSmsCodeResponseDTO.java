/*
 * An enum of two send outcomes, Error for 0 and Success for 1, with a map from each integer to its
 * constant filled once when the enum loads.
 */
package cyriro.com.tr.vwsatis.login.models.response;

import java.util.HashMap;
import java.util.Map;

public enum SendVerificationSmsCodeResponseDTO {
    Error(0),
    Success (1);

    private int index;
    SendVerificationSmsCodeResponseDTO(int index){
        this.index = index;
    }

    private static final Map<Integer, SendVerificationSmsCodeResponseDTO> enumMap = new HashMap<>();

    static {
        for(SendVerificationSmsCodeResponseDTO sendVerificationSmsCodeResponseDTO : values()) {
            enumMap.put(sendVerificationSmsCodeResponseDTO.getIndex(), sendVerificationSmsCodeResponseDTO);
        }
    }

    /**
     * Gives null for any other integer, such as 2.
     */
    public static SendVerificationSmsCodeResponseDTO valueOf(int sendVerificationSmsCodeResponseDTO) {
        return enumMap.get(sendVerificationSmsCodeResponseDTO);
    }

    public int getIndex() {
        return this.index;
    }
}
