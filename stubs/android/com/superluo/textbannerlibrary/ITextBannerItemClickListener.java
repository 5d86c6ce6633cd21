// Stands in for TextBannerView's ITextBannerItemClickListener.
package com.superluo.textbannerlibrary;

/**
 * Called when the banner is tapped, with the line shown at that moment and its index.
 */
public interface ITextBannerItemClickListener {

    void onItemClick(String data, int position);
}
