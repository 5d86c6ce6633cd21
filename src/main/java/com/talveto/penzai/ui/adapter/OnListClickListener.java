/*
 * Implements every IOnListClickListener callback as an empty method, so callers can subclass it
 * and override only the callbacks they use.
 */
package com.talveto.penzai.ui.adapter;

import android.view.View;

public class OnListClickListener implements IOnListClickListener {
    @Override
    public void onDialogClick(View v) {

    }

    @Override
    public void onItemClick(int tag) {

    }

    @Override
    public void onTagClick(int tag_pos, int index) {

    }

    @Override
    public void onItemClick(Object object) {

    }
}
