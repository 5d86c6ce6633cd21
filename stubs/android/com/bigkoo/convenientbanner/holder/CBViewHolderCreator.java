// Stands in for ConvenientBanner 2.0.x holder.CBViewHolderCreator.
package com.bigkoo.convenientbanner.holder;

/**
 * Gives a new holder for each page view the banner creates.
 */
public interface CBViewHolderCreator<H extends Holder<?>> {

    H createHolder();
}
