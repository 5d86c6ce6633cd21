// Stands in for SmartRefreshLayout 1.x footer.ClassicsFooter: the served 2.x classic footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

/**
 * The arrow-and-text pull-up footer.
 */
public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }
}
