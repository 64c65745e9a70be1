/*
 * Binds a list of picture paths into a grid and treats each ADD_TAG entry as an add tile rather
 * than a picture. The adapter keeps the caller's list reference and never changes it, so the
 * caller edits the list and sends the notify calls. Taps go to onMyItemClickListener: the add tile
 * reports how many more pictures fit, a picture reports its position, and a delete badge reports
 * the position to remove.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.util.GlideUtils;

import java.util.List;

/**
 * Grid of picked pictures (local paths) for a form. The entry "-9" is the add tile; a tap on it
 * asks for up to maxCount minus the pictures already there. Each picture has a delete badge.
 * The cell layout holds an ImageView @id/grid_img and a badge @id/grid_delete.
 */
public class GridImgAdapter extends RecyclerView.Adapter<GridImgAdapter.ViewHolder> {

    /**
     * Compared with equals, so the add entry must be exactly this string.
     */
    public static final String ADD_TAG = "-9";

    private Context context;
    private int layoutId;
    private List<String> data;
    private int maxCount;
    private onMyItemClickListener listener;

    public GridImgAdapter(Context context, @LayoutRes int layoutId, List<String> data, int maxCount) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
        this.maxCount = maxCount;
    }

    public void setOnMyItemClickListener(onMyItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        String path = data.get(position);
        if (ADD_TAG.equals(path)) {
            // A recycled holder may still have a picture load pending; clearing it keeps Glide
            // from drawing that picture over the add icon.
            Glide.with(context).clear(holder.img);
            holder.img.setImageResource(android.R.drawable.ic_input_add);
            // The scale type is set on every bind because one holder can be reused for both the
            // tile and pictures.
            holder.img.setScaleType(ImageView.ScaleType.CENTER);
            holder.delete.setVisibility(View.GONE);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Example: maxCount 9 with 4 pictures plus the tile gives onAdd(5); a full
                        // grid gives 0.
                        listener.onAdd(maxCount - pictureCount());
                    }
                }
            });
        } else {
            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtils.loadImg(path, holder.img);
            holder.delete.setVisibility(View.VISIBLE);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at click time, so it reflects inserts and
                        // removals made since binding; it is NO_POSITION (-1) while the item is
                        // being removed.
                        listener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Counts every entry except add tiles, wherever they sit in the list.
     */
    private int pictureCount() {
        int count = 0;
        for (String path : data) {
            if (!ADD_TAG.equals(path)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        View delete;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.grid_img);
            delete = itemView.findViewById(R.id.grid_delete);
        }
    }

    public interface onMyItemClickListener {
        void onPermissionRequest();

        void onItemClick(View view, int position);

        void onAdd(int surplusNum);

        void onDelete(int position);
    }
}
