package cyriro.com.tr.vwsatis.framework.utilities;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces. The codes are the fontCode, hintFont and textFont attribute values; each
 * typeface is loaded from assets once.
 */
public enum Font {
    OpenSansRegular(0, "fonts/OpenSans-Regular.ttf"),
    OpensansBold(1, "fonts/OpenSans-Bold.ttf"),
    OpenSansItalic(2, "fonts/OpenSans-Italic.ttf");

    private final int code;
    private final String path;
    private Typeface typeface;

    Font(int code, String path) {
        this.code = code;
        this.path = path;
    }

    /**
     * Returns null for an unknown code, such as -1 for a missing attribute.
     */
    public static Font valueOf(int code) {
        for (Font font : values()) {
            if (font.code == code) {
                return font;
            }
        }
        return null;
    }

    public Typeface create(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
        }
        return typeface;
    }
}
