/*
 * Lists task rows whose open flag switches each row between a compact layout and an expanded
 * layout that adds the description. Each row shows the task's title, either its date range or a
 * text saying it has no time limit, and a button that toggles the row. selectedPosition tracks the
 * row last opened with its button, so opening another row first closes that one. Rows are changed
 * in place and redrawn through notifyItemChanged, which also switches the view type.
 */
package com.obmevio.android.home.tasks.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.utility.StringUtils;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {
    /**
     * Adapter position of the row last opened by its button, or -1 when none is recorded.
     */
    private int selectedPosition = -1;
    /**
     * The caller's list, stored as passed; the open flags set here change its TaskRow objects.
     */
    private List<TaskRow> items;

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView timeView;
        public final TextView descView;
        public final Button actionButton;

        TaskViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            actionButton = v.findViewById(R.id.btn_how_to_do);
            timeView = v.findViewById(R.id.tv_time);
            descView = v.findViewById(R.id.tv_desc);
        }
    }

    public TaskAdapter(List<TaskRow> items) {
        this.items = items;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // View type 0 gets the compact layout; any other type gets the open layout.
        if (viewType == 0){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_task_item, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_task_item_open, parent, false);
        }
        return new TaskViewHolder(v);
    }

    // Open rows use the expanded layout.
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isOpen()){
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final TaskViewHolder holder, int position) {
        final TaskRow row = items.get(position);
        // The description is filled only for open rows.
        if (row.isOpen()){
            holder.descView.setText(row.getTask().getDescription());
        }
        holder.titleView.setText(row.getTask().getTitle());

        if (row.getTask().getIs_time_limited()){
            // The start and end times are in seconds and are scaled to milliseconds; multiplying
            // by 1000L makes the product a long, so a value such as 2000000000 becomes
            // 2000000000000 without overflowing int.
            String startDate = StringUtils.getDateToString(row.getTask().getStart_at() * 1000L, "yyyy/MM/dd");
            String endDate = StringUtils.getDateToString(row.getTask().getEnd_at() * 1000L, "yyyy/MM/dd");
            holder.timeView.setText(holder.timeView.getContext().getResources().getString(
                    R.string.wgstring_time_limited_tasks, startDate, endDate));
        }else {
            holder.timeView.setText(R.string.wgstring_not_time_limited_tasks);
        }

        if (row.isOpen()) {
            holder.actionButton.setText(R.string.wgstring_task_open);
        } else {
            holder.actionButton.setText(R.string.wgstring_task_closed);
        }
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row again only toggles it; selectedPosition still points at it,
                // so the next tap reopens it through this same branch.
                if (selectedPosition == holder.getAdapterPosition()){
                    row.setOpen(!row.isOpen());
                    notifyItemChanged(holder.getAdapterPosition());
                    return;
                }
                // Closes the previously opened row and redraws it before this row is toggled, so
                // taps leave at most that one row expanded.
                if (selectedPosition > -1 && items.get(selectedPosition).isOpen()){
                    items.get(selectedPosition).setOpen(false);
                    notifyItemChanged(selectedPosition);
                }
                row.setOpen(!row.isOpen());

                if (row.isOpen()){
                    selectedPosition = holder.getAdapterPosition();
                }else {
                    selectedPosition = -1;
                }
                // Rebinding changes getItemViewType for this row, so RecyclerView gives it a view
                // built from the other layout.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
