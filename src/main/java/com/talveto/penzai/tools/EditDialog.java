/*
 * Builds a one-line text prompt as a Dialog. The constructor inflates the layout and routes both
 * buttons to this dialog's own onClick, which picks a listener by view id. Callers set the title
 * and button labels before showing it, and dismiss it themselves from a listener.
 */
package com.talveto.penzai.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talveto.penzai.R;

/**
 * Asks for one line of text: a title, an input field and yes/no buttons. Yes hands the trimmed
 * text to its listener; neither button closes the dialog by itself.
 */
public class EditDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the input with surrounding whitespace removed, so an all-blank entry arrives as an
     * empty string.
     */
    public interface onYesOnclickListener {
        void onYesClick(String content);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    private TextView titleTv;
    private EditText contentEdt;
    private Button yesBtn;
    private Button noBtn;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public EditDialog(Context context) {
        super(context);
        // This has to run before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit);
        // The transparent window lets the layout's rounded corners show.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        titleTv = (TextView) findViewById(R.id.dialog_title_tv);
        contentEdt = (EditText) findViewById(R.id.dialog_content_edt);
        yesBtn = (Button) findViewById(R.id.dialog_yes_btn);
        yesBtn.setOnClickListener(this);
        noBtn = (Button) findViewById(R.id.dialog_no_btn);
        noBtn.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Sets the label and the listener together. A null listener leaves the yes button visible but
     * inert.
     */
    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        yesBtn.setText(text);
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        noBtn.setText(text);
        noOnclickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click on a button with no listener set is ignored, and the dialog stays open.
        if (v.getId() == R.id.dialog_yes_btn && yesOnclickListener != null) {
            yesOnclickListener.onYesClick(contentEdt.getText().toString().trim());
        } else if (v.getId() == R.id.dialog_no_btn && noOnclickListener != null) {
            noOnclickListener.onNoClick();
        }
    }
}
