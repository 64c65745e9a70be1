/*
 * Base adapter that keeps its own list of T. refresh replaces the list, addData appends with an
 * insert notice, and removeItem deletes one row. Subclasses supply the row layout and fill each
 * row in bindData. Clicks report the row's current position and item to the listener, and
 * BaseViewHolder caches its findViewById results per id.
 */
package com.selbelor.heartbeat.ui.base;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbelor.heartbeat.ui.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T: rows inflate getLayoutId() and are filled by bindData;
 * a click on a row goes to the OnItemClickListener with its position and item.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleAdapter.BaseViewHolder> {

    protected Context context;
    /**
     * refresh and addData copy elements into this list, but getDatas returns the list itself, so
     * edits made from outside need a notify call.
     */
    protected List<T> datas = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecycleAdapter(Context context) {
        this.context = context;
    }

    protected abstract void bindData(BaseViewHolder holder, int position, T bean);

    public abstract int getLayoutId();

    /**
     * Replaces the rows; null empties the list.
     */
    public void refresh(List<T> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        // notifyDataSetChanged rebinds every row, since the old and new lists are never compared.
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Example: 10 rows plus 5 new ones gives notifyItemRangeInserted(10, 5).
        int start = datas.size();
        datas.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void removeItem(int position) {
        if (position < 0 || position >= datas.size()) {
            return;
        }
        datas.remove(position);
        notifyItemRemoved(position);
        // All remaining rows are rebound so that positions captured in bindData match the list
        // again; removing row 3 of 6 rebinds rows 0 to 4.
        notifyItemRangeChanged(0, datas.size());
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        final T bean = datas.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time so the item matches the row's current place;
                // clicks during a removal, which give NO_POSITION, are ignored.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos, datas.get(pos));
                }
            }
        });
        bindData(holder, position, bean);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Row holder that caches its view lookups; getView returns null for an id the row lacks.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(@IdRes int id) {
            View view = views.get(id);
            // A missing id is not cached, so each later call searches the row again and again
            // returns null.
            if (view == null) {
                view = itemView.findViewById(id);
                if (view != null) {
                    views.put(id, view);
                }
            }
            return view;
        }
    }
}
