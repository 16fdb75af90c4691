package cyriro.com.tr.vwsatis.components.navigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the directory lists. RecyclerView itself saves its layout manager's state
 * (the scroll position) and keeps a restored one pending until an adapter with items is laid out,
 * which is what these lists need, as they get their adapter only after the server answers.
 */
public class StatefulRecyclerView extends RecyclerView {
    public StatefulRecyclerView(Context context, AttributeSet attribute) {
        super(context, attribute);
    }
}
