/*
 * Shows an editable list of remark entries, each either a text entry or a picture entry, and each
 * with a caption field and a delete icon. The entry's type picks one of two row layouts. While a
 * caption field has focus, a text watcher writes each edit back into that entry's content bean, so
 * the backing list holds the edited remarks. Delete icons carry their row position as a tag and
 * pass clicks to the registered list listener. moveItem reorders the shared list in place and
 * tells the RecyclerView about the move.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talveto.penzai.R;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.bean.ProductRemarkObjBean;

import java.util.List;

public class RemarkAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The caller's list: the adapter edits its beans while captions are typed and reorders it in
     * moveItem.
     */
    private List<ProductRemarkObjBean> mList;
    private LayoutInflater mInflater;
    /**
     * Optional; while it is null, delete clicks do nothing.
     */
    private IOnListClickListener mListClick;

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    public RemarkAdapter(Context context, List<ProductRemarkObjBean> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // A type of "txt" maps to view type 1, the text layout; any other type maps to 2, the
        // picture layout.
        if (mList.get(position).getType().equals("txt")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * One listener serves every row; it reads the row position from the tag set on the delete icon
     * during bind.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_delete) {
                int i = (int) v.getTag();
                if (mListClick != null) {
                    mListClick.onItemClick(i);
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Builds its own inflater from mContext, which hides the field of the same name inside
        // this method.
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder rtn;
        View v;
        if (viewType == 1) {
            v = mInflater.inflate(R.layout.item_remark_txt, parent, false);
            rtn = new TxtHolder(v);
        } else {
            v = mInflater.inflate(R.layout.item_remark_pic, parent, false);
            rtn = new ImgHolder(v);
        }
        return rtn;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Holders are never recycled, so each row keeps its own views and the listeners that
        // capture this position's model.
        holder.setIsRecyclable(false);
        final ProductRemarkObjBean model = mList.get(position);
        if (holder instanceof TxtHolder) {
            // Only a non-empty title is written into the field; otherwise the field keeps its
            // inflated text.
            if (model.getCon() != null) {
                String title = model.getCon().getTitle();
                if (!TextUtils.isEmpty(title)) {
                    ((TxtHolder) holder).tvTitle.setText(title);
                }
            }
            ((TxtHolder) holder).tvTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // Created once per bind. It is attached only while the field has focus, so setText
                // during bind runs with no watcher and writes nothing back.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Clearing the field clears the caption in the bean too.
                        if (!TextUtils.isEmpty(s)) {
                            // Non-empty text replaces the content with a fresh bean that holds
                            // only the title; typing "abc" leaves con with title "abc" and no
                            // other values.
                            ProductRemarkObjBean.ConBean conBean = new ProductRemarkObjBean.ConBean();
                            conBean.setTitle(s.toString());
                            model.setCon(conBean);
                        } else {
                            model.getCon().setTitle("");
                        }
                    }
                };

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Adding on focus gain and removing on focus loss keeps at most one watcher on
                    // the field.
                    if (hasFocus) {
                        ((TxtHolder) holder).tvTitle.addTextChangedListener(textWatcher);
                    } else {
                        ((TxtHolder) holder).tvTitle.removeTextChangedListener(textWatcher);
                    }
                }
            });
            ((TxtHolder) holder).ivDelete.setTag(position);
            ((TxtHolder) holder).ivDelete.setOnClickListener(mClick);
        } else {
            // The picture stays in its inflated visibility when the entry has no content bean.
            if (model.getCon() != null) {
                ((ImgHolder) holder).ivPicture.setVisibility(View.VISIBLE);
                String url = model.getCon().getImg();
                if (!TextUtils.isEmpty(url)) {
                    // Any path without "http" is treated as relative and prefixed with APIRoot;
                    // "/a.png" becomes APIRoot + "/a.png".
                    if (!url.contains("http")) {
                        url = GlobalVariableBean.APIRoot + url;
                    }
                    // Glide shows the placeholder while loading, the error drawable if the load
                    // fails, and skips the fade-in.
                    Glide.with(mContext)
                            .load(url)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.default_error)
                            .dontAnimate()
                            .into(((ImgHolder) holder).ivPicture);
                }
                String title = model.getCon().getTitle();
                if (!TextUtils.isEmpty(title)) {
                    ((ImgHolder) holder).tvTitle.setText(title);
                }
            }
            ((ImgHolder) holder).tvTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            ProductRemarkObjBean.ConBean conBean = new ProductRemarkObjBean.ConBean();
                            // Copies the image path into the new bean, so editing the caption
                            // keeps the picture.
                            conBean.setImg(model.getCon().getImg());
                            conBean.setTitle(s.toString());
                            model.setCon(conBean);
                        } else {
                            model.getCon().setTitle("");
                        }
                    }
                };

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((ImgHolder) holder).tvTitle.addTextChangedListener(textWatcher);
                    } else {
                        ((ImgHolder) holder).tvTitle.removeTextChangedListener(textWatcher);
                    }
                }
            });
            ((ImgHolder) holder).ivDelete.setTag(position);
            ((ImgHolder) holder).ivDelete.setOnClickListener(mClick);
            ((ImgHolder) holder).ivPicture.setBackgroundColor(0xFFF5F5F5);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 交换位置
     */
    public void moveItem(int form, int to) {
        // Removes the entry, then inserts it at the target index. For [A,B,C] and moveItem(0,2):
        // removal gives [B,C], insertion at 2 gives [B,C,A], then the RecyclerView is told item 0
        // moved to 2.
        ProductRemarkObjBean obj = mList.get(form);
        mList.remove(obj);
        mList.add(to, obj);
        this.notifyItemMoved(form, to);
    }

    /**
     * Holds the picture row's delete icon, caption field and picture.
     */
    private class ImgHolder extends RecyclerView.ViewHolder {
        View itemView;
        private ImageView ivDelete;
        private EditText tvTitle;
        private ImageView ivPicture;

        private ImgHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivPicture = itemView.findViewById(R.id.iv_picture);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holds the text row's delete icon and caption field.
     */
    private class TxtHolder extends RecyclerView.ViewHolder {
        View itemView;
        private ImageView ivDelete;
        private EditText tvTitle;

        private TxtHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
