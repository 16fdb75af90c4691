/*
 * Button that takes its typeface from a fontCode XML attribute when it is inflated, or later
 * through setFont. In both paths a Font is turned into a typeface by Font.create with the view's
 * context. A null Font leaves the current typeface unchanged.
 */
package cyriro.com.tr.vwtasatis.components.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import cyriro.com.tr.vwsatis.framework.utilities.Font;
import cyriro.com.tr.vwtasatis.R;

public class BaseButton extends AppCompatButton {
    public BaseButton(Context context, AttributeSet attribute) {
        super(context, attribute);
        obtainStyledAttributes(context, attribute);
    }

    /**
     * The fontCode attribute is read as a Font code, with -1 when the attribute is
     * absent.
     */
    protected void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BaseButton, 0, 0);

        Font font = Font.valueOf(arr.getInt(R.styleable.BaseButton_fontCode, -1));
        // The null check keeps the default typeface when valueOf yields no Font for the code read,
        // including the -1 used when the attribute is absent.
        if (font != null) {
            setTypeface(font.create(context));
        }

        // The TypedArray is recycled only after the font is read; reading from it after recycle is
        // not allowed.
        arr.recycle();
    }

    public void setFont(Font font) {
        if (font == null) {
            return;
        }

        setTypeface(font.create(getContext()));
    }
}
