/*
 * A RecyclerView adapter over a list of items that can add an optional header row at the top. It
 * can also add a footer row at the bottom, either "loading" or "no more". `getItemViewType`,
 * `getItemCount` and `getItem` all apply the same offsets: one for the header and one for
 * whichever footer is active. Subclasses create and bind only the normal rows. Binding the loading
 * footer calls the `OnLoadMoreListener`. The caller then sets loading state through `setLoading`,
 * which also decides whether "no more" shows. Nothing here calls a notify method, so callers must
 * refresh the list after changing data, the header or the loading state.
 */
package com.yixia.hflbaselibrary.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yixia.hflbaselibrary.recycler.view.LoadingView;
import com.yixia.hflbaselibrary.recycler.view.NoMoreView;

/**
 * @brief   Header LoadMore的适配器
 */
public abstract class HeaderLoadMoreAdapter<M, VH extends RecyclerView.ViewHolder>
    extends ListDataAdapter<M, RecyclerView.ViewHolder> {

  /**
   * The ordinals serve as view-type ids, so reordering the constants changes the id each row type
   * gets.
   */
  public enum ItemType {
    ITEM_TYPE_HEADER,// 头布局
    ITEM_TYPE_LOADING,// 正在加载
    ITEM_TYPE_NO_MORE,// 没有更多数据
    ITEM_TYPE_NORMAL// 正常数据
  }

  private class SimpleViewHolder extends RecyclerView.ViewHolder {
    SimpleViewHolder(View itemView) {
      super(itemView);
    }
  }

  @Nullable private OnLoadMoreListener loadMoreListener;
  @Nullable private View headerView;// 添加Header的布局View

  private boolean loading = false;// 正在加载中
  private boolean noMore = false; // 已经没有更多数据了
  /**
   * With the value 19, "no more" is shown only when more than 19 items are loaded and loading has
   * stopped, that is, at 20 items or more.
   */
  private int loadMoreThreshold = 19;// 数据超过这个条数且不在加载中时, 就认为没有更多数据了

  public abstract VH onCreateItemViewHolder(ViewGroup parent);// 创建item的ViewHolder

  public abstract void onBindItemViewHolder(VH holder, int position);

  // 定制每一个Item的类型
  @Override public int getItemViewType(int position) {
    // 定义了addHeader才添加了需要偏移量
    if (headerView != null) {

      //第一个位置是header布局
      if (position == 0) {
        return ItemType.ITEM_TYPE_HEADER.ordinal();
      }
      //如果正在添加数据，那么在列表最后添加一个正在加载框
      if (loading && position == getDataSize() + 1) {
        return ItemType.ITEM_TYPE_LOADING.ordinal();
      }
      //没有更多数据时在列表最后添加一个没有更多的提示
      if (noMore && position == getDataSize() + 1) {
        return ItemType.ITEM_TYPE_NO_MORE.ordinal();
      }
      //否则只算正常数据 但是此时Item数量需要加1，见下面getItemCount()方法
      return ItemType.ITEM_TYPE_NORMAL.ordinal();
    } else {
      //如果没有头，那么添加item不需要偏移量
      if (loading && position == getDataSize()) {
        return ItemType.ITEM_TYPE_LOADING.ordinal();
      }
      if (noMore && position == getDataSize()) {
        return ItemType.ITEM_TYPE_NO_MORE.ordinal();
      }
      return ItemType.ITEM_TYPE_NORMAL.ordinal();
    }
  }

  // 按类型创建header、加载框、没有更多或普通item的ViewHolder
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == ItemType.ITEM_TYPE_HEADER.ordinal()) {
      return createHeaderViewHolder(parent.getContext());
    } else if (viewType == ItemType.ITEM_TYPE_LOADING.ordinal()) {
      return new SimpleViewHolder(new LoadingView(parent.getContext()));
    } else if (viewType == ItemType.ITEM_TYPE_NO_MORE.ordinal()) {
      return new SimpleViewHolder(new NoMoreView(parent.getContext()));
    }
    return onCreateItemViewHolder(parent);
  }

  //覆写这个方法，做不同布局对应的事情
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The load-more callback runs each time the loading row is bound. It can fire again if that
    // row is rebound before `setLoading(false)`.
    if (getItemViewType(position) == ItemType.ITEM_TYPE_LOADING.ordinal()) {
      //绑定到加载框时通知加载更多
      if (loadMoreListener != null) {
        loadMoreListener.onLoadMore();
      }
    } else if (getItemViewType(position) != ItemType.ITEM_TYPE_HEADER.ordinal() && getItemViewType(
        position) != ItemType.ITEM_TYPE_NO_MORE.ordinal()) {
      // position is the raw adapter position; getItem maps it to the data index (minus the header).
      onBindItemViewHolder((VH) holder, position);
    }
  }

  /**
   * The count must agree with `getItemViewType`, adding one for the header and one for each active
   * footer. Otherwise positions past the data would be asked for.
   */
  @Override public int getItemCount() {

    //获取数据行数
    int size = getDataSize();
    //如果添加了头那么就需要大小加一，因为要多写个头的位置
    if (headerView != null) {
      size++;
    }

    //如果正在请求更多，那么也给多添加个加载框
    if (loading) {
      size++;
    }
    if (noMore){
      size++;
    }
    return size;
  }

  // 添加Header的布局, null表示没有header
  public void addHeaderView(@Nullable View headerView) {
    this.headerView = headerView;
  }

  // position是adapter的位置, 有header时数据下标要减1
  @Override public M getItem(int position) {
    // For example, with a header, position 1 maps to data index 0, and position 0 maps to -1,
    // which returns null through the range check in `ListDataAdapter`.
    return super.getItem(headerView != null ? position - 1 : position);
  }

  // 设置加载更多的监听
  public void setLoadMoreListener(@NonNull OnLoadMoreListener listener) {
    loadMoreListener = listener;
  }

  // 设置是否正在加载, 并据此和数据条数更新是否没有更多数据
  public void setLoading(boolean isLoading) {
    loading = isLoading;

    // For example, with 25 items, `setLoading(false)` sets "no more" to true. With 15 items it
    // stays false, so no footer shows at all.
    noMore = getDataSize() > loadMoreThreshold && !isLoading;
  }

  // create view holder for header. It mustn't be null. of course it can be view holder with empty view.
  @NonNull protected RecyclerView.ViewHolder createHeaderViewHolder(Context context) {
    if (headerView != null) {
      return new SimpleViewHolder(headerView);
    }
    // An empty layout is used when no header view is set, so that this method never returns null.
    return new SimpleViewHolder(new RelativeLayout(context));
  }
}
