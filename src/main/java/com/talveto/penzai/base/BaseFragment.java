package com.talveto.penzai.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talveto.penzai.base.event.BindEventBus;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments. A fragment whose class carries @BindEventBus is registered on
 * EventBus from onCreate to onDestroy, so it receives events while its activity is stopped.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onStart, so the fragment also needs at least one
        // @Subscribe method.
        if (getClass().isAnnotationPresent(BindEventBus.class)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * POST 请求，请求期间显示进度框；页面移除后不再回调
     */
    protected void requestHttp(IHttpProcess process) {
        // Replies arriving after the fragment is removed are dropped, not delivered.
        HttpRequestFacade.requestHttp(this, process, 0, "POST", true);
    }

    @Override
    public void onDestroy() {
        // Only annotated fragments were registered; the check skips the rest.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
