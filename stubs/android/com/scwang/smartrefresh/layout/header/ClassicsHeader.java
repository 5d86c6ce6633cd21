// Stands in for SmartRefreshLayout 1.x header.ClassicsHeader: the served 2.x classic header.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

/**
 * The arrow-and-text pull-down header.
 */
public class ClassicsHeader extends com.scwang.smart.refresh.header.ClassicsHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }
}
