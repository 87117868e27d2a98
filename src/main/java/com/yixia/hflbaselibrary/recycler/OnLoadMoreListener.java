/*
 * Callback that asks the owner to fetch the next page of items.
 */
package com.yixia.hflbaselibrary.recycler;

public interface OnLoadMoreListener {

  void onLoadMore();
}
