package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;

/**
 * Opened instead of the cart when it has no lines: a notice that the cart is empty.
 */
public class ShoppingCartEmpteyActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_cart_emptey;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The back arrow is the only view this screen listens to; onClick below closes the screen
        // when it is tapped.
        findViewById(R.id.navBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. This screen handles only the back arrow.
        super.onClick(v);
        if (v.getId() == R.id.navBack) {
            finish();
        }
    }
}
