/*
 * Empty activity that adds no members to BaseActivity.
 */
package com.talveto.penzai.ui.activity;

import com.talveto.penzai.base.BaseActivity;

public class FilterActivity extends BaseActivity {
}
