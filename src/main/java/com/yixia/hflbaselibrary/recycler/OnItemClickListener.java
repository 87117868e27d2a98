/*
 * Callback for a tapped item, given the clicked view and its adapter position.
 */
package com.yixia.hflbaselibrary.recycler;

import android.view.View;

public interface OnItemClickListener {

  void onItemClick(View view, int position);
}
