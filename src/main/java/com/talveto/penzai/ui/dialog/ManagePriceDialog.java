/*
 * Shows a price editor for one product, with its picture, name, base price, a markup the user
 * types and the resulting total. setData fills the fields from a JSON object and writes the stored
 * markup into the edit field, which fires afterTextChanged to compute the total from orgPrice and
 * unit. The confirm button packs the product id and the typed markup into a ManagePriceBean,
 * attaches it as the clicked view's tag and passes the view to the listener set with
 * setDialogClick. The clear button empties the field and the cancel button dismisses the dialog.
 */
package com.talveto.penzai.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.bean.ManagePriceBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.tools.MoneyInputFilter;
import com.talveto.penzai.ui.adapter.IOnListClickListener;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

public class ManagePriceDialog extends Dialog implements View.OnClickListener, TextWatcher {
    private Activity mActivity;
    private IOnListClickListener mDialogClick;
    private ImageView produceIv;
    private TextView productName;
    private TextView originPriceTv;
    private TextView newPriceTv;
    private TextView descriptionTv;
    private EditText priceEdt;

    /**
     * This handler does not dismiss the dialog, and it sends the markup as the trimmed text from
     * the field, not as a number.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ManagePriceBean bean = new ManagePriceBean();
            bean.setProductId(productId);
            bean.setAddPrice(priceEdt.getText().toString().trim());
            v.setTag(bean);
            mDialogClick.onDialogClick(v);
        }
    };

    private String productId;
    private float orgPrice;
    private String unit;
    public ManagePriceDialog(Activity activity) {

        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps don't close the dialog, so the cancel button's dismiss
        // call is the dialog's own way out.
        setCancelable(false);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_manage_price, null);
        LinearLayout loginLayout = (LinearLayout) view.findViewById(R.id.login_view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the inner login_view layout becomes the content, sized to wrap its children; the
        // buttons below are looked up through the dialog, which finds them only after this call.
        setContentView(loginLayout, layoutParams);

        Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(mClick);
        Button clearBtn = (Button) findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(this);
        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        produceIv = (ImageView) view.findViewById(R.id.product_img);
        productName = (TextView) view.findViewById(R.id.product_name);
        originPriceTv = (TextView) view.findViewById(R.id.origin_price_tv);
        newPriceTv = (TextView) view.findViewById(R.id.new_price_tv);
        descriptionTv = (TextView) view.findViewById(R.id.description_tv);
        priceEdt = (EditText) view.findViewById(R.id.add_price_edt);
        priceEdt.addTextChangedListener(this);

        //控制输入两位小数
        MoneyInputFilter moneyInputFilter = new MoneyInputFilter();
        moneyInputFilter.setDecimalLength(2);
        InputFilter[] filters = {moneyInputFilter};
        priceEdt.setFilters(filters);
    }

    public void setData(JsonObject jsonObject){
        productId = GsonJsonUtil.optString(jsonObject.get("id"),"");
        String image = GsonJsonUtil.optString(jsonObject.get("pics"),"http://test.shop.example/uploads/");

        // strEnd ends up as the lowercased text after the last dot, so a path ending in .PNG gives
        // png and is loaded with Glide, while any other ending shows the default image.
        String[] split = image.split("\\.");
        String  strEnd = "";
        for (int j = 0; j<split.length;j++){
            strEnd = split[split.length-1].toLowerCase();
        }
        if(!(strEnd.equals("jpg")||strEnd.equals("png")||strEnd.equals("jpeg"))){
            produceIv.setImageResource(R.mipmap.ic_default_adimage);
        }else {
            Glide.with(mActivity).load(image).into(produceIv);
        }
        productName.setText(GsonJsonUtil.optString(jsonObject.get("productName"),""));
        orgPrice = Float.parseFloat(GsonJsonUtil.optString(jsonObject.get("addedPrice"),""));
        unit = GsonJsonUtil.optString(jsonObject.get("unit"),"");
        String markupPrice = GsonJsonUtil.optString(jsonObject.get("shop_markup_price"),"");
        // Setting the text fires afterTextChanged, which reads orgPrice and unit; both are
        // assigned above, so the total shown belongs to this product.
        priceEdt.setText(markupPrice);
        float platformPrice = Float.parseFloat(GsonJsonUtil.optString(jsonObject.get("platformPrice"),""));
        if(!TextUtils.isEmpty(unit)){
            // With base price 12.5 and unit kg this shows "12.5元/kg + ".
            originPriceTv.setText(orgPrice+"元/"+unit+" + ");
            descriptionTv.setText("【平台方式的零售定价是"+platformPrice+"元/"+unit+"】");
        }else {
            originPriceTv.setText(orgPrice+"元 + ");
            descriptionTv.setText("【平台方式的零售定价是"+platformPrice+"元】");
        }

    }


    public void setDialogClick(IOnListClickListener dialogClick) {
        mDialogClick = dialogClick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_btn:
                dismiss();
                break;

            case R.id.clear_btn:
                // Clearing also fires afterTextChanged, which resets the total to the base price.
                priceEdt.setText("");
                break;
            default:
                break;
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty or blank field counts as a markup of 0, so the total then equals the base
        // price.
        float price = !TextUtils.isEmpty(editable.toString().trim())?
                Float.parseFloat(editable.toString().trim()):0;

        // Both floats go through String.valueOf into BigDecimal, so the sum is done in decimal:
        // base 12.5 plus a typed 3.25 shows " = 15.75元", or " = 15.75元/kg" when the unit is kg.
        BigDecimal newPrice = new BigDecimal(String.valueOf(orgPrice)).add(new BigDecimal(String.valueOf(price)));
        if(!TextUtils.isEmpty(unit)){

            newPriceTv.setText(" = "+newPrice+"元/"+unit);
        }else {
            newPriceTv.setText(" = "+newPrice+"元");
        }
    }

}
