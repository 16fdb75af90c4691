/*
 * Maps the integer result codes of a one-time-password check to named constants, with a lookup
 * from code to constant built once when the enum loads.
 */
package cyriro.com.tr.vwsatis.login.models;

import java.util.HashMap;
import java.util.Map;

public enum OtpResultCode {
    None(0),
    Success(1),
    Error(2),
    WarningNearthebyTrycount(3),
    BlockUser(4),
    UserNotFound(5),
    ErrorSmsCode(6);

    private int index;
    OtpResultCode(int index){
        this.index = index;
    }

    private static final Map<Integer, OtpResultCode> enumMap = new HashMap<>();

    static {
        for(OtpResultCode otpResultCode : values()) {
            enumMap.put(otpResultCode.getIndex(), otpResultCode);
        }
    }

    /**
     * Gives null for a code with no constant, for example 7.
     */
    public static OtpResultCode valueOf(int otpResultCode) {
        return enumMap.get(otpResultCode);
    }

    public int getIndex() {
        return this.index;
    }
}
