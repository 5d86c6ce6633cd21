/*
 * Presents a menu of shop-management rows, each opening its own screen, plus a badge with a
 * pending-order count fetched from the server. onCreateView inflates the layout and init registers
 * this fragment as the click listener for all ten rows. init then binds the badge view and sends
 * the count request through the inherited requestHttp helper with the session id. onClick maps the
 * clicked row's id to an activity and starts it without extras. Only the publish row changes
 * shared state before leaving, by clearing a static flag on the application class.
 */
package com.talveto.penzai.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.PenzaiApplication;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseFragment;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.activity.shopbg.AdvertisementActivity;
import com.talveto.penzai.ui.activity.shopbg.BindWxActivity;
import com.talveto.penzai.ui.activity.shopbg.ConsumerOrderListActivity;
import com.talveto.penzai.ui.activity.shopbg.FirstClassActivity;
import com.talveto.penzai.ui.activity.shopbg.ManagePlatformProductsActivity;
import com.talveto.penzai.ui.activity.shopbg.ManagePriceActivity;
import com.talveto.penzai.ui.activity.shopbg.ManageProductsActivity;
import com.talveto.penzai.ui.activity.shopbg.OnlineDeliveryDescriptionActivity;
import com.talveto.penzai.ui.activity.shopbg.OnlineShopInfoActivity;
import com.talveto.penzai.ui.activity.shopbg.WxQrCodeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class OnlineShopFragment extends BaseFragment implements View.OnClickListener {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_online_shop, container, false);
        init(mView);
        return mView;
    }

    private void init(View view) {
        view.findViewById(R.id.base_info_layout).setOnClickListener(this);
        view.findViewById(R.id.advertisement_layout).setOnClickListener(this);
        view.findViewById(R.id.wx_qrcode_layout).setOnClickListener(this);
        view.findViewById(R.id.publish_products_layout).setOnClickListener(this);
        view.findViewById(R.id.manage_products_layout).setOnClickListener(this);
        view.findViewById(R.id.manage_platform_products_layout).setOnClickListener(this);
        view.findViewById(R.id.manage_price_layout).setOnClickListener(this);
        view.findViewById(R.id.bind_wx_mini_layout).setOnClickListener(this);
        view.findViewById(R.id.consumer_order_layout).setOnClickListener(this);
        view.findViewById(R.id.delivery_layout).setOnClickListener(this);
        // The badge must be bound before requestData, because the success callback writes to it.
        consumerOrderCount = view.findViewById(R.id.consumer_order_count);
        requestData();
    }


    /**
     * The badge keeps its layout visibility unless a positive count arrives.
     */
    TextView consumerOrderCount;

    private void requestData() {
        requestHttp(new IHttpProcess() {
            @Override
            public String processUrl(int what) {
                // The endpoint path is appended to the shared API root.
                return GlobalVariableBean.APIRoot + "/appcg/order/getUserUnRealOrderCount";
            }

            @Override
            public boolean processResponseSucceed(String result, int what) {

                JsonElement element = GsonJsonUtil.parse(result);
                JsonObject jo = GsonJsonUtil.optJsonObject(element);
                // The result is read as a string, falling back to "0" when missing, and then parsed
                // as an int. The same string is the text shown on the badge, for example "3".
                String orderCount = GsonJsonUtil.optString(jo.get("result"),"0");
                // Integer.parseInt throws on a non-numeric value. For a count of "0" or below, the
                // badge is neither hidden nor changed, so a stale number would stay if this ran
                // again.
                if (Integer.parseInt(orderCount) > 0) {
                    consumerOrderCount.setVisibility(View.VISIBLE);
                    consumerOrderCount.setText(orderCount);
                }
                // True is returned for any parsed count, including zero.
                return true;
            }

            @Override
            public void processParams(Map<String, Object> params, int what) {
                // The only request parameter is the stored session id.
                params.put("sessionId", MemberUtils.getSessionId(getActivity()));
            }

            @Override
            public boolean processResponseFailed(String result, int what) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case starts its activity with a plain Intent built from getActivity() and waits for
        // no result.
        switch (v.getId()) {

            case R.id.base_info_layout: {
                Intent intent = new Intent(getActivity(), OnlineShopInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.advertisement_layout: {
                Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.wx_qrcode_layout: {
                Intent intent = new Intent(getActivity(), WxQrCodeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.publish_products_layout: {
                // The static flag is shared across the app, so it is cleared here so that a value
                // left by another flow does not carry into the category screen.
                PenzaiApplication.isCopy = false;
                Intent intent = new Intent(getActivity(), FirstClassActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.manage_products_layout: {
                Intent intent = new Intent(getActivity(), ManageProductsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.manage_platform_products_layout: {
                Intent intent = new Intent(getActivity(), ManagePlatformProductsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.manage_price_layout: {
                Intent intent = new Intent(getActivity(), ManagePriceActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.bind_wx_mini_layout: {
                Intent intent = new Intent(getActivity(), BindWxActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.consumer_order_layout: {
                Intent intent = new Intent(getActivity(), ConsumerOrderListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.delivery_layout: {
                Intent intent = new Intent(getActivity(), OnlineDeliveryDescriptionActivity.class);
                startActivity(intent);
                break;
            }
        }

    }
}
