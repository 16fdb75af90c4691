/*
 * EditText that keeps two fonts: one for typed text and one for the hint. applyFonts picks between
 * them by whether the text is blank, and onTextChanged calls it on every edit, so the typeface
 * switches as the field empties or fills. XML attributes choose the fonts; when an attribute is
 * absent, the text font falls back to OpenSansRegular and the hint font to OpenSansItalic.
 */
package cyriro.com.tr.vwtasatis.components.inputviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import cyriro.com.tr.vwsatis.framework.utilities.Font;
import cyriro.com.tr.vwtasatis.R;

import org.apache.commons.lang3.StringUtils;

public class BaseEditText extends EditText {
    private Font font;
    private Font hintFont;

    public BaseEditText(Context context, AttributeSet attribute) {
        super(context, attribute);
        obtainCustomStyle(context, attribute);
    }

    protected void obtainCustomStyle(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BaseEditText, 0, 0);

        // If a code is unknown, valueOf gives null, which setFont ignores.
        if (arr.hasValue(R.styleable.BaseEditText_textFont)) {
            setFont(Font.valueOf(arr.getInt(R.styleable.BaseEditText_textFont, -1)));
        } else {
            setFont(Font.OpenSansRegular);
        }

        if (arr.hasValue(R.styleable.BaseEditText_hintFont)) {
            setHintFont(Font.valueOf(arr.getInt(R.styleable.BaseEditText_hintFont, -1)));
        } else {
            setHintFont(Font.OpenSansItalic);
        }

        arr.recycle();
    }

    public void setFont(Font font) {
        if (font == null) {
            return;
        }

        this.font = font;

        // The new font takes effect at once if it matches the current blank or non-blank state.
        applyFonts();
    }

    public void setHintFont(Font hintFont) {
        if (hintFont == null) {
            return;
        }

        this.hintFont = hintFont;

        applyFonts();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // onTextChanged can run during the superclass constructor, before any font is set. The
        // null checks in applyFonts make those early calls return without doing anything.
        applyFonts();
    }

    protected void applyFonts() {
        if (getContext() == null) return;

        // isBlank treats whitespace-only text as empty. So a field holding "  " still shows the
        // hint font, and a field holding "a" shows the text font.
        if (StringUtils.isBlank(getText())) {
            if (hintFont == null) {
                return;
            }

            setTypeface(hintFont.create(getContext()));
        } else {
            if (font == null) {
                return;
            }

            setTypeface(font.create(getContext()));
        }
    }
}
