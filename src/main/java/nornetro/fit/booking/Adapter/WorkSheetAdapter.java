/*
 * Shows WSData rows with a title, schedule date and time, a status and a count. It has two display
 * modes, picked by the isGclass flag passed to setData. In gclass mode the status is a check-in
 * label and the count is countNumber with its unit. Otherwise the status and count come from the
 * registered field and the state. Rows come only from setData, so nothing shows until it is
 * called, and addData appends to that same list.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import nornetro.fit.booking.Model.WSData;
import nornetro.fit.booking.R;

public class WorkSheetAdapter extends RecyclerView.Adapter<WorkSheetAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<WSData> mDatas;
    private Context context;

    private boolean isGclass;

    public WorkSheetAdapter( Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list means no rows, which is the case until setData runs.
        return mDatas != null ? mDatas.size() : 0;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = mInflater.inflate(R.layout.item_worksheet_data, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        holder.name_tv = view.findViewById(R.id.text1);
        holder.time_tv = view.findViewById(R.id.text2);
        holder.stage_tv = view.findViewById(R.id.text3);
        holder.cut_tv = view.findViewById(R.id.text4);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        WSData data = mDatas.get(position);
        holder.name_tv.setText(data.title);
        holder.time_tv.setText(data.scheduleDate + " " + data.scheduleAt);
        // isGclass applies to every row and changes only through setData.
        if (isGclass) {
            holder.stage_tv.setText(context.getString(R.string.check_in));
            // "0.##" keeps at most two decimals and drops trailing zeros, so 3.0 gives "3", 2.5
            // gives "2.5" and 1.256 gives "1.26".
            String value = new DecimalFormat("0.##").format(data.countNumber);
            // A countType other than point or gclass leaves the number with no unit.
            if (data.countType.equals("point"))
                value += " " + context.getString(R.string.point);
            else if (data.countType.equals("gclass"))
                value += " " + context.getString(R.string.cut_show_gclass);
            holder.cut_tv.setText(value);
        } else {
            // Only registered == 1 counts as registered and shows "1". Any other value shows the
            // open or closed state with a count of "0".
            if (data.registered == 1) {
                holder.stage_tv.setText(context.getString(R.string.registered));
                holder.cut_tv.setText("1");
            } else {
                // The constant is compared first so a null state does not throw, and anything
                // other than "closed" shows the open label.
                if ("closed".equals(data.state)) {
                    holder.stage_tv.setText(context.getString(R.string.pc_closed));
                } else {
                    holder.stage_tv.setText(context.getString(R.string.pc_open));
                }

                holder.cut_tv.setText("0");
            }

        }

    }

    public void setData(List<WSData> list, boolean isGclass) {
        this.mDatas = list;
        this.isGclass = isGclass;
        this.notifyDataSetChanged();
    }

    public void addData(List<WSData> list) {
        // Needs setData to have been called with a mutable list. The inserted range starts at the
        // old size.
        this.mDatas.addAll(list);
        this.notifyItemRangeInserted(this.mDatas.size() - list.size(), list.size());
    }

    public WSData getData(int position) {
        return mDatas.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        TextView name_tv, stage_tv, time_tv, cut_tv;
    }

}
