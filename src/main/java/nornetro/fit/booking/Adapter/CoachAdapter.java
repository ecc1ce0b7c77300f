/*
 * Lists coaches in a RecyclerView, showing each coach's name, photo and profession. A tap on a row
 * passes its position and CoachData to an optional listener. That listener is attached at bind
 * time, so rows bound before setOnItemClickLitener stay unclickable until they are bound again,
 * for example through setData.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class CoachAdapter extends RecyclerView.Adapter<CoachAdapter.ViewHolder> {


    public interface OnItemClickLitener
    {
        void onItemClick(int position, CoachData coachData);
    }

    private OnItemClickLitener onItemClickLitener;


    private LayoutInflater mInflater;
    /**
     * Shared with the caller by reference; a null list shows zero rows.
     */
    private List<CoachData> mDatas;
    private Context context;

    public CoachAdapter(Context context, List<CoachData> mDatas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_coach_list,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // These views are found once per holder so rebinding skips the layout search.
        viewHolder.coach_name_tv = view.findViewById(R.id.coach_name_tv);
        viewHolder.coach_civ = view.findViewById(R.id.coach_civ);
        viewHolder.profession_tv = view.findViewById(R.id.profession_tv);
        viewHolder.item = view.findViewById(R.id.item);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CoachData data = mDatas.get(position);
        // nickName wins when present; fullName covers null or empty nicknames.
        if(TextUtils.isEmpty(data.nickName)){
            holder.coach_name_tv.setText(data.fullName);
        } else {
            holder.coach_name_tv.setText(data.nickName);
        }
        holder.coach_civ.setImageURI(Helper.getCoachImageUrl(data.imageFileName));
        holder.profession_tv.setText(data.profession);
        // The handler captures this bind's position and data, so any change to the list must be
        // followed by a notify call to keep taps pointing at the right coach.
        if (onItemClickLitener != null) {
            holder.item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClickLitener.onItemClick(position,data);
                }

            });
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    /**
     * Replaces the held list reference and redraws every row.
     */
    public void setData(List<CoachData> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    /**
     * Holds the row views found in onCreateViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView coach_name_tv;
        SimpleDraweeView coach_civ;
        TextView profession_tv;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
