/*
 * Gives a RecyclerView one shared click listener that is set on each child view as it attaches, so
 * taps reach whatever OnItemClickListener is current. The support object stores itself in the
 * list's tag, so repeated addTo calls on one list get the same object and attach listeners are not
 * stacked.
 */
package com.peldevio.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports taps on a RecyclerView's items: each item view, as the list attaches it, gets a click
 * listener that tells the list, the item's adapter position and its view. One for each list.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    /**
     * Null until set, and it may be set back to null; a tap then does nothing.
     */
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The holder's adapter position can be RecyclerView.NO_POSITION (-1), for example
                // while the item is being removed, and the listener receives that value as is.
                int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
