package com.talveto.penzai.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.talveto.penzai.bean.ProductRemarkObjBean;

import java.util.List;

/**
 * Lets the user reorder the remark rows: a long press picks a row up, and dragging it up or down
 * moves it through the list.
 */
public class MyItemTouchHelper {

    /**
     * @param list the list shown by the adapter; RemarkAdapter.moveItem moves the rows within it,
     *             so it is always in the order on screen
     */
    public static void initItemTouchHelper(RecyclerView recyclerView, final RemarkAdapter adapter, List<ProductRemarkObjBean> list) {
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            private boolean moved;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows can only be dragged up or down. The swipe flags are 0, so onSwiped is never
                // called.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // A holder that is being removed or not yet laid out reports NO_POSITION. The move
                // is refused so that moveItem never receives -1.
                if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                    return false;
                }
                adapter.moveItem(from, to);
                // This flag lets clearView rebind only after a drop that actually moved a row. A
                // press and release without a move leaves the bindings as they are.
                moved = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (!moved) {
                    return;
                }
                // The flag is reset before the rebind is posted, so the next drag starts from
                // false.
                moved = false;
                // The rows' delete buttons carry the position they were bound at; binding again
                // after the drop gives them their new positions. Posted, as the drop may end
                // inside a layout pass.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        helper.attachToRecyclerView(recyclerView);
    }
}
