/*
 * Declares an activity with no members of its own; everything it does is inherited from
 * BaseActivity.
 */
package com.talveto.penzai.ui.activity;

import com.talveto.penzai.base.BaseActivity;

public class ShoppingMallActivity extends BaseActivity {
}
