/*
 * Builds a confirmation dialog with a title, a message and two buttons. The constructor inflates
 * the layout and routes both buttons to this dialog's own onClick, which picks a listener by view
 * id. Callers set the texts and listeners, show it, and dismiss it from a listener.
 */
package com.talveto.penzai.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talveto.penzai.R;

/**
 * Prompt with a title, a message and yes/no buttons. Neither button closes the dialog by itself;
 * the listeners decide.
 */
public class PointsDialog extends Dialog implements View.OnClickListener {

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    private TextView titleTv;
    private TextView messageTv;
    private Button yesBtn;
    private Button noBtn;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public PointsDialog(Context context) {
        super(context);
        // This has to run before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_points);
        // The transparent window lets the layout's rounded corners show.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        titleTv = (TextView) findViewById(R.id.dialog_title_tv);
        messageTv = (TextView) findViewById(R.id.dialog_message_tv);
        yesBtn = (Button) findViewById(R.id.dialog_yes_btn);
        yesBtn.setOnClickListener(this);
        noBtn = (Button) findViewById(R.id.dialog_no_btn);
        noBtn.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    /**
     * The label is set even when the listener is null. In that case the button stays visible but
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
        // Each branch tests both the id and its listener, so a click with no listener falls
        // through both branches and does nothing.
        if (v.getId() == R.id.dialog_yes_btn && yesOnclickListener != null) {
            yesOnclickListener.onYesClick();
        } else if (v.getId() == R.id.dialog_no_btn && noOnclickListener != null) {
            noOnclickListener.onNoClick();
        }
    }
}
