/*
 * Drop-in LinearLayoutManager whose onLayoutChildren prints and swallows
 * IndexOutOfBoundsException, so that failure ends the layout pass early instead of reaching
 * RecyclerView.
 */
package tv.garvoza.base.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * 布局子View时捕获IndexOutOfBoundsException, 避免RecyclerView崩溃
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Exceptions of any other type still propagate.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
