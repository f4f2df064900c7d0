/*
 * Callback contract for reporting a click on an item view together with its position.
 */
package com.prisator.util;

import android.view.View;

public interface PageItemClickListener {
  void onItemClick(View view, int position);
}
