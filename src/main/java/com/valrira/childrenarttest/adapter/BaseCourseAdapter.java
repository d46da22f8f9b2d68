/*
 * Generic RecyclerView adapter for any course type. Each row inflates item_course, shows the
 * item's title and loads its cover through ImageManager, and a tap goes to onItemClick, which
 * subclasses override to open the matching screen. The list may be null, and updateData replaces
 * it whole.
 */
package com.valrira.childrenarttest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrira.childrenarttest.R;
import com.valrira.childrenarttest.bean.MajiaIndexBean;
import com.valrira.childrenarttest.utils.ImageManager;

import java.util.List;

/**
 * A list of courses, each shown as its cover image and title.
 */
public class BaseCourseAdapter<T extends MajiaIndexBean.CourseBean> extends RecyclerView.Adapter<BaseCourseAdapter.Holder> {

    protected final Context context;
    private final ImageManager imageManager;
    /**
     * The caller's list is kept by reference, not copied, and may be null.
     */
    private List<T> data;

    protected BaseCourseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        this.imageManager = new ImageManager(context);
    }

    /**
     * Called when an item is tapped; nothing by default.
     */
    protected void onItemClick(T item) {
    }

    /**
     * Replaces the list and shows it.
     */
    public void updateData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Made final so the click listener captures the item bound here; when a recycled holder is
        // bound again, it gets a new listener for its new item.
        final T item = data.get(position);
        holder.title.setText(item.getTitle());
        // 160x100 is in dp, and ImageManager multiplies it by the screen density, e.g. 480x300 px
        // at density 3.
        imageManager.loadImage(item.getImg(), holder.cover, 160, 100);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so an adapter built before the data arrives draws
        // nothing instead of failing.
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_course_cover);
            title = itemView.findViewById(R.id.tv_course_title);
        }
    }
}
