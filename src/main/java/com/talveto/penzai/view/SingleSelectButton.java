package com.talveto.penzai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talveto.penzai.tools.UnitUtil;

/**
 * A row of radio buttons, each carrying a value beside its label; one at most is checked.
 */
public class SingleSelectButton extends RadioGroup {

    private static final String CHECKED_FLAG = "on";
    private int mButtonDrawable;

    public SingleSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Sets the check mark picture of the buttons added from now on.
     */
    public void setButtonDrawable(int resId) {
        mButtonDrawable = resId;
    }

    public void addSelectButton(String label, String value) {
        addSelectedButton(label, value, "");
    }

    /**
     * Adds a button that starts checked when checkedFlag is "on".
     */
    public void addSelectedButton(String label, String value, String checkedFlag) {
        RadioButton button = new RadioButton(getContext());
        // A resource id of 0 keeps the platform's default check mark.
        if (mButtonDrawable != 0) {
            button.setButtonDrawable(mButtonDrawable);
        }
        button.setText(label);
        // The value travels in the tag, and getSelectedValue reads it back.
        button.setTag(value);
        button.setPadding(UnitUtil.transformDipToPx(6), 0, 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 24dp gap keeps the buttons of the horizontal row apart.
        params.rightMargin = UnitUtil.transformDipToPx(24);
        addView(button, params);
        // Checked through the group once added, when the group has given the button its id.
        if (CHECKED_FLAG.equals(checkedFlag)) {
            check(button.getId());
        }
    }

    /**
     * 获取选中的值，未选中时为 ""
     */
    public Object getSelectedValue() {
        // With nothing checked the id is -1. findViewById gives null for that id, so "" is
        // returned.
        RadioButton checked = findViewById(getCheckedRadioButtonId());
        if (checked == null || checked.getTag() == null) {
            return "";
        }
        return checked.getTag();
    }
}
