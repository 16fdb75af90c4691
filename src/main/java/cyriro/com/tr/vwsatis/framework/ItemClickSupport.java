/*
 * Hooks a RecyclerView so that each item view gets one shared click listener as it is attached. On
 * a tap, that listener looks up the view's holder and forwards its adapter position to whatever
 * OnItemClickListener is set at that moment.
 */
package cyriro.com.tr.vwsatis.framework;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on a RecyclerView's item views, with the item's adapter position.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Until setOnItemClickListener is called, the listener is null and taps do nothing.
            if (onItemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) when the tapped item is being
                // removed or the adapter has pending changes.
                onItemClickListener.onItemClicked(recyclerView, recyclerView.getChildViewHolder(v).getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // This replaces any click listener the adapter set on the item's root view.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
