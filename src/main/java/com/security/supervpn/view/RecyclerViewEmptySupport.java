package com.security.supervpn.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that, on each change of its adapter's data, shows either itself or, when the
 * adapter has no items, the empty view.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        super.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                boolean empty = adapter.getItemCount() == 0;
                emptyView.setVisibility(empty ? VISIBLE : GONE);
                setVisibility(empty ? GONE : VISIBLE);
            }
        });
    }
}
