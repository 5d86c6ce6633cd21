/*
 * Shows a supplier picker: a header row at position 0 with product counts and two buttons, then
 * one row per group map in mapList, each a label and a three-column grid of suppliers. The header
 * buttons post their view id to the default EventBus. Tapping a supplier in a grid returns that
 * supplier's map to the hosting SelectSupplierActivity with RESULT_OK and finishes it. sort and
 * getAssort build an index list from the group keys.
 */
package com.talveto.penzai.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.ui.activity.SelectSupplierActivity;
import com.talveto.penzai.ui.fragment.ProductFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectSupplierListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Each map's key is a group label mapped to its suppliers, each supplier a map of strings.
     */
    private List<Map<String, List<Map<String, String>>>> mapList;
    private LayoutInflater mInflater;
    /**
     * Public; each sort() call rebuilds it, and it stays empty when mapList is null.
     */
    public List<String> firstList;
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    private ItemSupplierNameAdapter itemSupplierNameAdapter;
    /**
     * Product counts kept as strings; the header parses them.
     */
    private String originSupplierNum, cloudWarehouseNum;



    public SelectSupplierListAdapter(Context mContext, List<Map<String, List<Map<String, String>>>> mapList, String originSupplierNum,
                                     String cloudWarehouseNum) {
        this.mContext = mContext;
        this.mapList = mapList;
        this.originSupplierNum = originSupplierNum;
        this.cloudWarehouseNum = cloudWarehouseNum;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 获取索引列表
     */
    public List<String> getAssort() {
        sort();
        return firstList;
    }

    /**
     * Order follows mapList, then each map's key iteration; "其它" and "全部" shorten to one
     * character. [{"全部":…},{"A":…},{"其它":…}] gives ["全","A","其"].
     */
    public void sort() {
        firstList = new ArrayList<>();
        if (mapList == null) {
            return;
        }
        for (Map<String, List<Map<String, String>>> map : mapList) {
            for (String key : map.keySet()) {
                if (key.equals("其它")) {
                    firstList.add("其");
                } else if (key.equals("全部")) {
                    firstList.add("全");
                } else {
                    firstList.add(key);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.item_supplier_header, parent, false));
        }
        return new ListViewHolder(mInflater.inflate(R.layout.item_select_supplier_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeadItem(((HeaderViewHolder) holder), position);
        } else {
            // Shifted by one for the header: adapter position 1 binds mapList index 0.
            bindNoHeadItem(((ListViewHolder) holder), position - 1);
        }
    }

    /**
     * item绑定
     */
    private void bindHeadItem(final HeaderViewHolder holder, int position) {
        // The cloud warehouse part is hidden when its count is empty or "0".
        if (TextUtils.isEmpty(cloudWarehouseNum) || cloudWarehouseNum.equals("0")) {
            holder.cloudWareLayout.setVisibility(View.GONE);
        } else {
            holder.cloudWareLayout.setVisibility(View.VISIBLE);
        }
        // The origin count must parse as an integer, or this throws NumberFormatException; an
        // empty cloud count, whose row is hidden above, adds 0.
        holder.supplierOriginNumTv.setText("供应商列表（" + (Integer.parseInt(originSupplierNum) + (TextUtils.isEmpty(cloudWarehouseNum) ? 0 : Integer.parseInt(cloudWarehouseNum))) +  "个产品）");
        // Shows the cloud count string as given.
        holder.supplierCloudWareNumTv.setText("（" + cloudWarehouseNum + "个产品）");
        holder.allSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the button's id as an Integer; subscribers tell the two buttons apart by
                // that value.
                EventBus.getDefault().post(R.id.select_supplier_all);
            }
        });
        holder.cloudWare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(R.id.select_supplier_cloud_ware);
            }
        });
    }

    private void bindNoHeadItem(ListViewHolder holder, int position) {
        final Map<String, List<Map<String, String>>> map = mapList.get(position);
        final List<Map<String, String>> suppilerNameList = new ArrayList<>();
        // Every key in the group adds its suppliers to one grid and the label shows the last key;
        // the "全部" group hides its label, and the other groups show it again on a reused holder.
        for (String key : map.keySet()) {
            if (key.equals("全部")) {
                holder.itemPinYin.setVisibility(View.GONE);
            } else {
                holder.itemPinYin.setVisibility(View.VISIBLE);
            }
            holder.itemPinYin.setText(key);
            suppilerNameList.addAll(map.get(key));
        }
        // A new grid adapter is built on every bind; the field keeps only the last one built.
        itemSupplierNameAdapter = new ItemSupplierNameAdapter(mContext, suppilerNameList);
        holder.itemSupplierRv.setLayoutManager(new GridLayoutManager(mContext, 3));
        holder.itemSupplierRv.setFocusable(false);
        // With nested scrolling off, the grid moves with the outer list instead of scrolling on
        // its own.
        holder.itemSupplierRv.setNestedScrollingEnabled(false);
        holder.itemSupplierRv.setHasFixedSize(true);
        holder.itemSupplierRv.setAdapter(itemSupplierNameAdapter);
        itemSupplierNameAdapter.setListClick(new OnListClickListener() {
            @Override
            public void onItemClick(int position) {
                super.onItemClick(position);
                // The cast throws unless the context is a SelectSupplierActivity.
                SelectSupplierActivity supplierActivity = (SelectSupplierActivity) mContext;
                Intent intent = new Intent();
                intent.setClass(mContext, ProductFragment.class);
                // position indexes the combined list of all keys in this group; the cast only
                // succeeds if that supplier's map is Serializable, as a HashMap is.
                intent.putExtra("supplierName", ((Serializable) suppilerNameList.get(position)));
                supplierActivity.setResult(Activity.RESULT_OK, intent);
                supplierActivity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty mapList still shows the header row.
        return mapList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // ITEM_TYPE_HEADER is 0, so only position 0 gets the header type.
        if (position == ITEM_TYPE_HEADER) {
            return ITEM_TYPE_HEADER;
        }
        return ITEM_TYPE_CONTENT;
    }

    private static class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private TextView itemPinYin;
        private RecyclerView itemSupplierRv;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemPinYin = (TextView) itemView.findViewById(R.id.item_pinyin);
            itemSupplierRv = (RecyclerView) itemView.findViewById(R.id.item_supplier_name_rv);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        Button allSupplier;
        Button cloudWare;
        TextView supplierOriginNumTv, supplierCloudWareNumTv;
        LinearLayout cloudWareLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            allSupplier = itemView.findViewById(R.id.select_supplier_all);
            cloudWare = itemView.findViewById(R.id.select_supplier_cloud_ware);
            cloudWareLayout = itemView.findViewById(R.id.select_supplier_cloud_ware_layout);
            supplierOriginNumTv = itemView.findViewById(R.id.select_supplier_origin_num_tv);
            supplierCloudWareNumTv = itemView.findViewById(R.id.select_supplier_cloud_ware_num);
        }
    }
}
