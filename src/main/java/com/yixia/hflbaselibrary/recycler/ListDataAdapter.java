/*
 * Base adapter that owns the item list and dispatches clicks. The list is wrapped with
 * `Collections.synchronizedList`. Items are only appended or cleared, and out-of-range reads
 * return null rather than throwing. Clicks reach the listener only after `attachRecyclerView` has
 * supplied both the RecyclerView and the listener.
 */
package com.yixia.hflbaselibrary.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

abstract class ListDataAdapter<M, VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Single calls are synchronized, but iterating over the list returned by `getData` needs a
   * manual synchronized block on it.
   */
  private List<M> data = Collections.synchronizedList(new ArrayList<M>());

  private RecyclerView recyclerView;
  private OnItemClickListener itemClickListener;

  public void addAll(Collection<? extends M> collection) {
    if (collection != null) {
      data.addAll(collection);
    }
  }

  public void addItem(M item) {
    data.add(item);
  }

  public void clear() {
    data.clear();
  }

  public M getItem(int index) {
    // Index -1, used for the header row, or any index past the end returns null instead of
    // throwing.
    return index >= 0 && index < data.size() ? data.get(index) : null;
  }

  public List<M> getData() {
    return data;
  }

  public int getDataSize() {
    return data.size();
  }

  // 把item的点击分发给已设置的监听
  protected void dispatchItemClick(RecyclerView.ViewHolder holder, View view) {
    if (recyclerView != null && itemClickListener != null) {
      // The position is the adapter position, so it includes any header offset. It can be
      // `RecyclerView.NO_POSITION` for a view that is being removed.
      int position = recyclerView.getChildAdapterPosition(holder.itemView);
      itemClickListener.onItemClick(view, position);
    }
  }

  public void attachRecyclerView(RecyclerView recyclerView, OnItemClickListener itemClickListener) {
    this.recyclerView = recyclerView;
    this.itemClickListener = itemClickListener;
  }
}
