// Stands in for ConvenientBanner 2.0.x listener.OnItemClickListener.
package com.bigkoo.convenientbanner.listener;

/**
 * Called when a banner page is tapped, with the page's position in the data list.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
