package cyriro.com.tr.vwtasatis.components.textviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cyriro.com.tr.vwsatis.framework.utilities.Font;

/**
 * A TextView whose typeface can be set from a Font. It keeps the inherited typeface until
 * setFont is called.
 */
public class BaseTextView extends AppCompatTextView {
    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    public void setFont(Font font) {
        if (font == null) {
            return;
        }

        setTypeface(font.create(getContext()));
    }
}
