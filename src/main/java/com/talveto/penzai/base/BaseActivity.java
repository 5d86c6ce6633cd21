package com.talveto.penzai.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talveto.penzai.base.event.BindEventBus;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens. onCreate sets the layout from getLayoutId (none when 0), registers
 * the screen on EventBus when its class carries @BindEventBus, then calls init. The screen stays
 * registered until onDestroy, so it also receives events while another screen is on top.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called twice, so an override must return the same id both times.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        if (getClass().isAnnotationPresent(BindEventBus.class)) {
            // EventBus throws here when the annotated class has no @Subscribe method.
            EventBus.getDefault().register(this);
        }
        // Runs after the layout is set and the screen is registered, so init can find views and
        // post events.
        init(savedInstanceState);
    }

    /**
     * 布局资源 id，0 表示不设置布局
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * 布局设置后调用，初始化界面
     */
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * POST 请求，请求期间显示进度框
     */
    protected void requestHttp(IHttpProcess process) {
        HttpRequestFacade.requestHttp(this, process, 0, "POST", true);
    }

    @Override
    protected void onDestroy() {
        // Only annotated screens were registered; the check skips the rest.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
