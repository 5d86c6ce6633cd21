package com.talveto.penzai.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute rows of product pages and order lines: the same rows and pairing as
 * SmallPpAttrLinear, in a larger text.
 */
public class ProductPpAttrLinear {

    private static final int TEXT_SIZE = 12;

    /**
     * Fills the container as SmallPpAttrLinear.setPpAttr does, then sets the larger text on its
     * rows. The container must be empty or hold only rows from an earlier fill.
     */
    public static void setPpAttr(Context context, LinearLayout linearLayout, JsonArray jsonArray, String jsonKeyName, String jsonKeyV1, String jsonKeyV2, String jsonKeyDw) {
        // Rows of an earlier fill (recycled list rows) are cleared first, so a last row with one
        // attribute does not keep an old right cell.
        for (TextView cell : getCells(linearLayout)) {
            cell.setText("");
        }
        // The same rows and pairing as SmallPpAttrLinear; only the text size differs.
        SmallPpAttrLinear.setPpAttr(context, linearLayout, jsonArray, jsonKeyName, jsonKeyV1, jsonKeyV2, jsonKeyDw);
        for (TextView cell : getCells(linearLayout)) {
            // The size is set after the fill, so rows that SmallPpAttrLinear adds also get 12sp.
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        }
    }

    private static List<TextView> getCells(LinearLayout linearLayout) {
        List<TextView> cells = new ArrayList<>();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Every child must be a ViewGroup holding only TextViews. Any other child makes these
            // casts throw ClassCastException.
            ViewGroup row = (ViewGroup) linearLayout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.add((TextView) row.getChildAt(j));
            }
        }
        return cells;
    }
}
