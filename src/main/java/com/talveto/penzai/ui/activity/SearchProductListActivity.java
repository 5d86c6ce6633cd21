/*
 * Search screen whose history lives in the local "records" SQLite table reached through
 * RecordSQLiteOpenHelper. Typing filters the history with a LIKE query. Enter or the confirm
 * button runs doSearch, which stores a new term once and opens SearchProductListResultActivity
 * with search_key and area before closing. Tapping a history row searches it the same way without
 * storing it again; its delete link removes that name, and the clear link empties the table. After
 * each change queryData rebuilds the adapter so the list shows the table's current state.
 */
package com.talveto.penzai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.db.RecordSQLiteOpenHelper;
import com.talveto.penzai.tools.ToastUtil;
import com.talveto.penzai.view.NoScrollListView;

public class SearchProductListActivity extends BaseActivity {
    private EditText et_search;
    private TextView tv_tip;
    private MyAdapter adapter;
    /**
     * Holds only the last writable handle; each write method reassigns and closes it, and queries
     * do not use it.
     */
    private SQLiteDatabase db;
    private NoScrollListView listView;
    private TextView tv_clear;
    /**
     * Built at field init with the activity as context; SQLiteOpenHelper opens the database lazily
     * on the first getWritableDatabase or getReadableDatabase call, which happens from init
     * onward.
     */
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_product_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.navBack)).setOnClickListener(this);
        ((TextView) findViewById(R.id.delete_edt)).setOnClickListener(this);
        ((Button) findViewById(R.id.search_confirm)).setOnClickListener(this);


        // Must run before the listeners below, since tv_clear and et_search stay null until
        // initView assigns them.
        initView();


        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empties the table, then reloads with "", which becomes LIKE '%%' and matches
                // every row, so the list shows empty.
                deleteData();
                queryData("");
            }
        });

        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts to ACTION_DOWN only, so one Enter press searches once; returning false
                // lets the key continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    doSearch();

                }
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label and the field's clear button follow whether the trimmed text is blank.
                if (s.toString().trim().length() == 0) {
                    tv_tip.setText("搜索历史");
                    ((TextView) findViewById(R.id.delete_edt)).setVisibility(View.GONE);

                } else {
                    tv_tip.setText("搜索结果");
                    ((TextView) findViewById(R.id.delete_edt)).setVisibility(View.VISIBLE);
                }
                // The query uses the untrimmed text, so surrounding spaces take part in the LIKE
                // match even though the check above trims.
                String tempName = et_search.getText().toString();

                queryData(tempName);
            }
        });
        // The initial list shows every stored record, newest first.
        queryData("");

    }


    /**
     * Write methods close the database after each statement; queryData leaves its cursor open for
     * the adapter.
     */
    private void insertData(String tempName) {
        // The name is bound as a parameter; doSearch passes the trimmed text.
        db = helper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});

        db.close();
    }

    /**
     * Builds a new adapter on each call, newest first (id desc), and closes the cursor of the one
     * it replaces. The term is wrapped in %, so % or _ typed by the user act as wildcards.
     */
    private void queryData(String tempName) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ", new String[]{"%" + tempName + "%"});
        // Captured before the adapter is replaced so its cursor can be closed once the new one is
        // in place.
        Cursor old = adapter == null ? null : adapter.getCursor();
        adapter = new MyAdapter(SearchProductListActivity.this,
                R.layout.item_search_record_list, cursor, new String[]{"name"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    public void deleteOneData(String name) {

        db = helper.getWritableDatabase();
        // Removes every row whose name matches exactly; doSearch stores a term only when no exact
        // match exists.
        db.execSQL("delete from records where name=?", new Object[]{name});

        db.close();
    }


    private boolean hasData(String tempName) {
        // try-with-resources closes the cursor; moveToNext is true exactly when at least one row
        // has that name.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?",
                new String[]{tempName})) {
            return cursor.moveToNext();
        }

    }

    private void deleteData() {
        db = helper.getWritableDatabase();
        // No where clause, so every row goes.
        db.execSQL("delete from records");

        db.close();
    }

    private void initView() {
        et_search = (EditText) findViewById(R.id.search_edt);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        listView = (NoScrollListView) findViewById(R.id.listView);
        tv_clear = (TextView) findViewById(R.id.tv_clear);

    }


    /**
     * bindView is overridden without calling super, so the from/to mapping passed to the
     * constructor is not what fills the row; bindView sets item_name itself.
     */
    private class MyAdapter extends SimpleCursorAdapter {

        private Context m_context;
        private Cursor m_cursor;//Cursor指向一个数据库的记录集合
        private LayoutInflater miInflater;

        public MyAdapter(Context context, int layout, Cursor c, String[] from,
                         int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (view == null) {
                view = miInflater.inflate(R.layout.item_search_record_list, null);
            }
            // Final so the click listeners read the row's text at click time.
            final TextView name = (TextView) view.findViewById(R.id.item_name);

            // 从Cursor里取出名称
            name.setText(cursor.getString(cursor.getColumnIndex("name")));

            TextView Delete = (TextView) view.findViewById(R.id.item_delete);
            // Listeners are attached on every bind because a recycled view may now show another
            // record.
            Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After deleting, the list reloads with "", showing all records even if a term
                    // is typed.
                    deleteOneData(name.getText().toString());
                    queryData("");
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String tempName = name.getText().toString();
                    // Setting the text fires the TextWatcher, which runs one more query before the
                    // screen leaves.
                    et_search.setText(tempName);

                    Intent intent = new Intent(SearchProductListActivity.this,SearchProductListResultActivity.class);
                    intent.putExtra("search_key",tempName);
                    intent.putExtra("area",getIntent().getStringExtra("area"));
                    startActivity(intent);
                    // Finishing means back from the results skips this screen.
                    finish();
                }
            });
        }
    }


    private void doSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // 如果输入为空
        if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
            ToastUtil.show(SearchProductListActivity.this, new String[]{"请输入产品名称！"});
        } else {
            // 如果表中没有这个数据才添加
            if (!hasData(et_search.getText().toString().trim())) {
                insertData(et_search.getText().toString().trim());
            }
            Intent intent = new Intent(SearchProductListActivity.this,SearchProductListResultActivity.class);
            // Passes the trimmed text and the incoming area on to the results screen, then this
            // screen closes.
            intent.putExtra("search_key", et_search.getText().toString().trim());
            intent.putExtra("area", getIntent().getStringExtra("area"));
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.delete_edt) {
            // Clearing the text fires the TextWatcher, which restores the history label and list
            // and hides this button.
            et_search.setText("");
        } else if (i == R.id.navBack) {
            finish();
        } else if (i == R.id.search_confirm) {
            doSearch();
        }
    }
}
