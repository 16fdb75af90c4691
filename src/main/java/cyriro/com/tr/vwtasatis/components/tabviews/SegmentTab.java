package cyriro.com.tr.vwtasatis.components.tabviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

/**
 * Custom view of a TabLayout tab: a centred title whose text and font the tab's owner sets.
 */
public class SegmentTab extends LinearLayout {
    private BaseTextView tabTitle;

    public SegmentTab(Context context, AttributeSet attribute) {
        super(context, attribute);
        setGravity(Gravity.CENTER);

        tabTitle = new BaseTextView(context);
        tabTitle.setGravity(Gravity.CENTER);
        addView(tabTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public BaseTextView getTabTitle() {
        return tabTitle;
    }
}
