/*
 * Shows short messages to the user as a platform Toast, a custom-layout Toast, a full-window
 * PopupWindow filled from a variable list of strings, or an AlertDialog whose content is replaced
 * by its own layout. Every method is static and keeps no state between calls. Each call inflates a
 * fresh view and shows it at once. The popup methods cast the context to Activity and anchor to
 * its content view, so they need a running Activity. The Toast paths accept any Context.
 */
package com.talveto.penzai.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talveto.penzai.R;

/**
 * Toast封装
 */
public class ToastUtil {

    /**
     * Style codes read by show(Context, int, String...). Any other value behaves like
     * STYLE_DEFAULT.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_POPUP = 1;

    /**
     * 以默认样式显示第一条文本
     * @param context 上下文
     * @param texts 显示的文本
     */
    public static void show(Context context, String... texts) {
        // Only texts[0] appears, so at least one text is required. An empty array makes texts[0]
        // throw ArrayIndexOutOfBoundsException.
        show(context, STYLE_DEFAULT, texts);
    }

    /**
     * STYLE_POPUP passes the whole array to the one-button popup. Every other style shows only
     * texts[0] as a short Toast.
     */
    public static void show(Context context, int style, String... texts) {
        switch (style) {
            case STYLE_DEFAULT:
                Toast.makeText(context, texts[0], Toast.LENGTH_SHORT).show();
                break;
            case STYLE_POPUP:
                showPopup(context, texts);
                break;
            default:
                Toast.makeText(context, texts[0], Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toast 不带有对话框
     * @param context 上下文
     * @param resId 文本资源ID
     */
    public static void show(Context context, int resId){
        // resId is looked up as a string resource through the context, not printed as a number.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 按参数个数设置弹出框文本：1条为提示内容，2条为标题和内容，3条再加确定按钮文字，点击确定按钮消除对话框
     * @param context 上下文
     * @param texts 显示的文本
     */
    public static void showPopup(Context context, String... texts) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_base_model, null);//弹出框layout
        TextView title = (TextView) view.findViewById(R.id.tv_title);//弹出框标题
        TextView message = (TextView) view.findViewById(R.id.tv_message);//弹出框提示
        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);//弹出框确定按钮
        // MATCH_PARENT in both directions makes the popup span the whole window, so the inflated
        // layout decides where the visible box sits.
        final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);//提高对话框焦点
        popupWindow.setOutsideTouchable(true);//外部点击失去焦点
        // A non-Activity Context, such as the application context, fails here with
        // ClassCastException. The content view's first child serves only as the anchor the popup
        // attaches to.
        ViewGroup rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // 这里显示的位置有待调整
        popupWindow.showAtLocation(rootView.getChildAt(0), Gravity.CENTER_VERTICAL, 0, 0);
        // The popup is already showing, so the text is filled in afterwards. 0 texts keeps the
        // layout's defaults; 1 sets a fixed title and uses texts[0] as the message; 2 adds a
        // caller title; 3 also relabels the button. With 4 or more texts no case matches, so
        // nothing is set.
        switch (texts.length) {
            case 0:
                break;
            case 1:
                title.setText("提示");
                message.setText(texts[0]);
                break;
            case 2:
                title.setText(texts[0]);
                message.setText(texts[1]);
                break;
            case 3:
                title.setText(texts[0]);
                message.setText(texts[1]);
                confirm.setText(texts[2]);
                break;
        }
        // The single button only closes the popup; no result reaches the caller.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 带有确定取消回调的提示框，其中第一个参数是确定按钮的回调，其余参数类似
     * @param context 上下文
     * @param listener 确定按钮的回调
     * @param texts 显示的文本
     */
    public static void showPopup(Context context, View.OnClickListener listener, String... texts) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_confirm_cancel, null);//弹出框layout
        TextView title = (TextView) view.findViewById(R.id.tv_title);//弹出框标题
        TextView message = (TextView) view.findViewById(R.id.tv_message);//弹出框提示
        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);//弹出框确定按钮
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);//弹出框取消按钮
        final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);//提高对话框焦点
        popupWindow.setOutsideTouchable(true);//外部点击失去焦点
        ViewGroup rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // 这里显示的位置有待调整
        popupWindow.showAtLocation(rootView.getChildAt(0), Gravity.CENTER_VERTICAL, 0, 0);
        // Same mapping as the one-button popup, except that a fourth text relabels the cancel
        // button. Five or more texts set nothing.
        switch (texts.length) {
            case 0:
                break;
            case 1:
                title.setText("提示");
                message.setText(texts[0]);
                break;
            case 2:
                title.setText(texts[0]);
                message.setText(texts[1]);
                break;
            case 3:
                title.setText(texts[0]);
                message.setText(texts[1]);
                confirm.setText(texts[2]);
                break;
            case 4:
                title.setText(texts[0]);
                message.setText(texts[1]);
                confirm.setText(texts[2]);
                cancel.setText(texts[3]);
                break;
        }
        // Only cancel is wired to dismiss the popup. Confirm runs just the caller's listener,
        // which receives the clicked view.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(listener);
    }

    /**
     * 文字样式提示框
     * @param context 上下文
     * @param msg 显示的内容
     */
    public static void showToast(Context context, String msg){
        View v = LayoutInflater.from(context).inflate(R.layout.toast, null);
        Toast toast = new Toast(context);
        toast.setView(v);
        // 设置Toast显示的文本内容
        TextView textView = (TextView) v.findViewById(R.id.TextViewInfo);
        textView.setText(msg);
        // 显示自定义的Toast
        toast.show();
    }

    /**
     * 错误提示框
     * @param context 上下文
     * @param message 显示的内容
     */
    public static void showErrorAlert(Context context, String message) {
        // show() comes before setContentView so that the dialog has built its own content first,
        // and dialog_layout then replaces it.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView contentText = (TextView)window.findViewById(R.id.dia_text);
        TextView btn = (TextView)window.findViewById(R.id.dialog_ok);
        contentText.setText(message);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
    }

    /**
     * 显示位置和字体大小自己定义
     *
     * @param context
     *            上下文
     * @param info
     *            显示的内容
     * @param gravity
     *            居中：Gravity.CENTER 底部提示：(Gravity.BOTTOM + Gravity.CENTER , 0, 80)
     * @param instance
     *            横向偏移
     * @param bar
     *            纵向偏移
     * @param tvSize
     *            文字大小
     */
    public static void showCustomToast(Context context, String info, int gravity,
                                       int instance, int bar, int tvSize) {
            // Fixed to the toast layout with a short duration and no image. The null imgResourceId
            // skips the ImageView branch, so the null imageViewId is never unboxed. instance and
            // bar become xOffset and yOffset.
            ToastUtil.showCustomToast(context, null, info,
                    Toast.LENGTH_SHORT, gravity, instance, bar, R.layout.toast,
                    null, R.id.TextViewInfo, tvSize);
    }

    /**
     * 自定义Toast
     *
     * @param context
     *            上下文
     * @param imgResourceId
     *            显示的图片id
     * @param info
     *            显示的内容
     * @param during
     *            时长 Toast.LENGTH_SHORT
     * @param gravity
     *            居中：Gravity.CENTER 底部提示：(Gravity.BOTTOM + Gravity.CENTER , 0, 80)
     * @param xOffset
     *            居中：0 底部提示：(Gravity.BOTTOM + Gravity.CENTER , 0, 80)
     * @param yOffset
     *            居中：0 底部提示：(Gravity.BOTTOM + Gravity.CENTER , 0, 80)
     * @param layoutId
     *            布局文件，例如 R.layout.toast
     * @param imageViewId
     *            布局文件里的ImageView的资源ID
     * @param textViewId
     *            布局文件里的TextView的资源ID
     * @param tvSize
     *            文字大小
     */
    public static void showCustomToast(Context context, Integer imgResourceId,
                                       String info, int during, int gravity, int xOffset, int yOffset,
                                       int layoutId, Integer imageViewId, int textViewId, int tvSize) {
        // 1、生成View
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        // imageViewId must be non-null whenever imgResourceId is set, because it is unboxed for
        // findViewById. The image is made visible only here; otherwise the layout's own visibility
        // applies.
        if (imgResourceId != null) {
            ImageView img = (ImageView) v.findViewById(imageViewId);
            img.setImageResource(imgResourceId);
            img.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) v.findViewById(textViewId);
        // setTextSize(float) reads tvSize as sp, so 14 gives 14 sp text that follows the user's
        // font scale.
        textView.setTextSize(tvSize);
        textView.setText(info);
        // 2、生成位置
        Toast toast = new Toast(context);
        // 设置Toast显示的位置
        toast.setGravity(gravity, xOffset, yOffset);
        // 设置Toast显示时长
        toast.setDuration(during);
        // 设置Toast显示的视图
        toast.setView(v);
        // 显示自定义的Toast
        toast.show();
    }
}
