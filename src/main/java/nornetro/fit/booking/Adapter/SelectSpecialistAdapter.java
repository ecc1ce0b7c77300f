/*
 * Lists CoachData entries by full name and narrows them with a Filter on a search text. mDatas
 * holds the whole list and filterData holds the rows on screen. Both start as the same list,
 * setData resets both, and item count and binding read only filterData. The filter keeps coaches
 * whose name contains the text, ignoring case. publishResults then swaps filterData and refreshes
 * the list. A tap passes the position within the filtered list to the OnItemClickLitener.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.R;

public class SelectSpecialistAdapter extends
        RecyclerView.Adapter<SelectSpecialistAdapter.ViewHolder> implements Filterable {
    private Context context;
    private final LayoutInflater mInflater;
    /**
     * mDatas is the source the filter searches. filterData is what getItemCount and
     * onBindViewHolder show.
     */
    private List<CoachData> mDatas, filterData;
    private SpecialistFilter specialistFilter;

    public void setOnItemClickLitener(
            OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    private OnItemClickLitener onItemClickLitener;

    public SelectSpecialistAdapter(Context context, List<CoachData> data) {

        mInflater = LayoutInflater.from(context);
        mDatas = data;
        filterData = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return filterData != null ? filterData.size() : 0;
    }

    @NonNull
    @Override
    public SelectSpecialistAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_select_specialist,
                parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.item = view.findViewById(R.id.item);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectSpecialistAdapter.ViewHolder holder, final int position) {
        // The position indexes filterData, so the listener gets the position and coach as they are
        // after filtering, not their index in mDatas.
        final CoachData data = filterData.get(position);
        holder.name_tv.setText(data.fullName);

        // The listener is checked at bind time. If it is set later, only rows bound afterwards
        // react to taps, and a recycled holder keeps any handler it already had.
        if (onItemClickLitener != null)
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickLitener.onItemClick(position, data);
                }
            });
    }

    public void setData(List<CoachData> list) {
        this.mDatas = list;
        this.filterData = list;
        this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so every caller shares the same filter instance.
        if (specialistFilter == null) {
            specialistFilter = new SpecialistFilter();
        }
        return specialistFilter;
    }

    private class SpecialistFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android's Filter runs this on a worker thread and hands the result to publishResults
            // on the main thread.
            FilterResults filterResults = new FilterResults();
            List<CoachData> temp = new ArrayList<>();
            int total = 0;

            // An empty text returns all of mDatas and leaves count at 0. publishResults reads only
            // values.
            if ("".contentEquals(constraint)) {
                temp = mDatas;
            } else {

                for (int i = 0, count = mDatas.size(); i < count; i++) {

                    // Both sides are lowercased, so the text "an" matches "Anna".
                    if (mDatas.get(i).fullName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        temp.add(mDatas.get(i));
                    }
                }

                total = temp.size();
            }

            filterResults.values = temp;
            filterResults.count = total;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An unchecked cast of the list built in performFiltering.
            filterData = (List<CoachData>) results.values;
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(int position, CoachData data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }

        TextView name_tv;
        View item;
    }
}
