/*
 * Edits a list of ProductPpAttrBean key/value pairs. Each row has a label numbered from the bean's
 * num, two EditTexts and a delete button. Typing writes back into the bound bean through
 * TextWatchers, so the list passed in holds the user's edits. A delete tap reports the row
 * position to the IOnListClickListener and leaves any removal to that listener. Each EditText
 * keeps its current watcher in its tag, so a recycled row can drop that watcher before it is
 * rebound.
 */
package com.talveto.penzai.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.bean.ProductPpAttrBean;

import java.util.List;

public class PpAttrAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ProductPpAttrBean> mList;
    private IOnListClickListener mListClick;

    public PpAttrAdapter(Context context, List<ProductPpAttrBean> mList) {
        this.mContext = context;
        this.mList = mList;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListClick(IOnListClickListener onListClick) {
        this.mListClick = onListClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(mInflater.inflate(R.layout.item_ppattr,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoHeadItem((ListViewHolder) holder, position);
    }

    private void bindNoHeadItem(ListViewHolder holder, final int position) {
        final ProductPpAttrBean productPpAttrBean = mList.get(position);
        holder.ppattrProperty.setText("规格属性" + productPpAttrBean.getNum());
        // The position stored in the tag tells the shared mClick listener which row's delete
        // button was tapped.
        holder.deleteBtn.setTag(position);
        holder.deleteBtn.setOnClickListener(mClick);
        // The old watcher must be removed before setText. Otherwise setText would fire the watcher
        // of the previously bound bean and copy this bean's key into it.
        if (holder.ppattrName.getTag() instanceof TextWatcher) {
            holder.ppattrName.removeTextChangedListener((TextWatcher) holder.ppattrName.getTag());
        }
        // A null or empty key is shown as an empty field.
        holder.ppattrName.setText(TextUtils.isEmpty(productPpAttrBean.getKey()) ? "" : productPpAttrBean.getKey());
        // A new watcher is made on each bind and captures this row's bean, so edits reach only the
        // bean at the current position.
        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field clears the bean's key too.
                if (TextUtils.isEmpty(editable)) {
                    productPpAttrBean.setKey("");
                } else {
                    productPpAttrBean.setKey(editable.toString());
                }
            }
        };
        holder.ppattrName.addTextChangedListener(nameWatcher);
        // Storing the watcher in the tag lets the next bind find it and remove it.
        holder.ppattrName.setTag(nameWatcher);
        // The same rule applies to the value field: the old watcher is dropped before setText so
        // the previous bean is not overwritten.
        if (holder.ppattrValue.getTag() instanceof TextWatcher) {
            holder.ppattrValue.removeTextChangedListener((TextWatcher) holder.ppattrValue.getTag());
        }
        holder.ppattrValue.setText(TextUtils.isEmpty(productPpAttrBean.getValue())?"":productPpAttrBean.getValue());
        TextWatcher valueWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // As with the name field, an emptied value field clears the bean's value.
                if (TextUtils.isEmpty(editable)) {
                    productPpAttrBean.setValue("");
                } else {
                    productPpAttrBean.setValue(editable.toString());
                }
            }
        };
        holder.ppattrValue.addTextChangedListener(valueWatcher);
        holder.ppattrValue.setTag(valueWatcher);
    }

    /**
     * Shared by all delete buttons. mListClick is called without a check, so setListClick must
     * come before any delete tap.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            mListClick.onItemClick(position);
        }
    };

    @Override
    public int getItemCount() {
        // The count follows mList as it stands; this adapter never adds or removes beans itself.
        return mList.size();
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView ppattrProperty;
        EditText ppattrName, ppattrValue;
        Button deleteBtn;

        private ListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ppattrProperty = (TextView) itemView.findViewById(R.id.ppattr_property);
            ppattrName = (EditText) itemView.findViewById(R.id.ppattr_name);
            ppattrValue = (EditText) itemView.findViewById(R.id.ppattr_value);
            deleteBtn = (Button) itemView.findViewById(R.id.delete_btn);
        }
    }
}
