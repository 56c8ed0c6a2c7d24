/*
 * Scrolls a RecyclerView to a position, jumping first when the target is far away so that the
 * smooth scroll stays short.
 */
package com.gardatra.wificonnector.util;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

public class RecyclerScroller {
   public static void smoothScrollTo(final RecyclerView recyclerView, final int position) {
      int childCount = recyclerView.getChildCount();
      // With no children laid out there is no reference position, so nothing happens.
      if(childCount != 0) {
         final int jumpThreshold = childCount * 3;
         int firstPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
         if(Math.abs(firstPosition - position) < jumpThreshold) {
            recyclerView.smoothScrollToPosition(position);
         } else {
            // Jump close to the target first, then smooth scroll the rest
            int direction;
            if(position > firstPosition) {
               direction = 1;
            } else {
               direction = -1;
            }

            // Example: with 10 children, the first visible at 0 and a target of 100, the threshold
            // is 30. The list jumps to 70, then smooth scrolls the last 30 items on the next
            // animation frame.
            recyclerView.scrollToPosition(position - direction * jumpThreshold);
            ViewCompat.postOnAnimation(recyclerView, new Runnable() {
               @Override
               public void run() {
                  recyclerView.smoothScrollToPosition(position);
               }
            });
         }
      }
   }
}
