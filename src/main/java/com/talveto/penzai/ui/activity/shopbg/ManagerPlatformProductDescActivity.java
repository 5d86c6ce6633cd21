package com.talveto.penzai.ui.activity.shopbg;

/**
 * The "说明" page of the platform products screen: the price markup "说明" page, with its layout
 * and the description text it loads (platform products are what the shop marks up).
 */
public class ManagerPlatformProductDescActivity extends ManagerPriceDescActivity {
}
