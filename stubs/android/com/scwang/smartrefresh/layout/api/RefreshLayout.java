// Stands in for SmartRefreshLayout 1.x api.RefreshLayout: the type the old listeners receive.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as the refresh and load-more listeners see it.
 */
public interface RefreshLayout {
}
