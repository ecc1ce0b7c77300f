/*
 * Lists CoachWS class entries in a RecyclerView. Each row shows the title, coach name and photo, a
 * coloured header and a start-to-end time range, with the end computed by
 * Helper.getCoachClassEndTime from the start time and duration. Each bind shows at most one of
 * three buttons: check-in, done, or add-to-calendar. The choice depends on the entry's state, on
 * Helper.isCoachCanCheck, and on MainActivity.canChangeEvent. Button and coach taps go to optional
 * listeners, which are attached only if already set when the row binds.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.CoachWS;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.Helper;

public class CoachBookingAdapter  extends RecyclerView.Adapter<CoachBookingAdapter.ViewHolder> {


    public interface OnCheckButtonClickLitener
    {
        void onButtonClick(int position, CoachWS coachWS);
    }

    public interface OnCoachClickListener{
        void onClick(CoachData coachData);
    }

    /**
     * Receives the tapped calendar button itself along with the entry, so the listener can change
     * that button.
     */
    public interface OnAddCalenderlickListener{
        void onButtonClick(MaterialButton bt, CoachWS coachWs);
    }


    private OnCheckButtonClickLitener onCheckButtonClickLitener;
    private OnAddCalenderlickListener onAddCalenderlickListener;
    private OnCoachClickListener onCoachClickListener;

    private LayoutInflater mInflater;
    private List<CoachWS> mDatas;
    private Context context;

    /**
     * The context must be a MainActivity, because onBindViewHolder casts it when an open entry is
     * outside the check window; any other context throws ClassCastException there.
     */
    public CoachBookingAdapter(Context context, List<CoachWS> mDatas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_coach_booking_list,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Views are looked up once per holder; rebinding reuses them.
        viewHolder.name_tv = view.findViewById(R.id.name_tv);
        viewHolder.coach_name_tv = view.findViewById(R.id.coach_name_tv);
        viewHolder.date_tv = view.findViewById(R.id.date_tv);
        viewHolder.check_done_bt = view.findViewById(R.id.check_done_bt);
        viewHolder.calender_bt = view.findViewById(R.id.calender_bt);
        viewHolder.check_in_bt = view.findViewById(R.id.check_in_bt);
        viewHolder.coach_civ= view.findViewById(R.id.coach_civ);
        viewHolder.order_id_tv= view.findViewById(R.id.order_id_tv);
        viewHolder.title_bg = view.findViewById(R.id.title_bg);
        viewHolder.coach_ll = view.findViewById(R.id.coach_ll);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CoachWS coachWs = mDatas.get(position);
        holder.name_tv.setText(coachWs.title);
        // fullName is shown when nickName is null or empty, both through the coach_g format.
        if(TextUtils.isEmpty(coachWs.coachData.nickName)) holder.coach_name_tv.setText(context.getString(R.string.coach_g, coachWs.coachData.fullName));
        else holder.coach_name_tv.setText(context.getString(R.string.coach_g, coachWs.coachData.nickName));
        holder.coach_civ.setImageURI(Helper.getCoachImageUrl(coachWs.coachData.imageFileName));
        try {
            // A color of 2 looks up class2; a missing colour resource makes ContextCompat.getColor
            // throw, and the catch falls back to class1.
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, context.getResources().getIdentifier("class" + coachWs.color, "color", context.getPackageName())));
        } catch (Exception e) {
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class1));
        }
        // Helper.getWeek's label replaces the raw date when it is non-null; otherwise scheduleDate
        // is shown.
        String weekDay = Helper.getWeek(coachWs.scheduleDate);
        if (weekDay != null) {
            holder.date_tv.setText(String.format("%s/ %s - %s", weekDay, coachWs.scheduleAt, Helper.getCoachClassEndTime(coachWs.scheduleAt, coachWs.duration)));
        } else {
            holder.date_tv.setText(String.format("%s / %s - %s", coachWs.scheduleDate, coachWs.scheduleAt, Helper.getCoachClassEndTime(coachWs.scheduleAt, coachWs.duration)));
        }
        // All three buttons are hidden first, because a recycled holder may still show one from
        // its previous row and only one branch below shows a button again.
        holder.check_done_bt.setVisibility(View.GONE);
        holder.check_in_bt.setVisibility(View.GONE);
        holder.calender_bt.setVisibility(View.GONE);
        // An open entry inside the window that Helper.isCoachCanCheck computes from start and
        // duration gets check-in; 45 minutes becomes 2,700,000 ms. A non-open entry gets done. An
        // open entry outside the window gets the calendar button only when canChangeEvent is true,
        // and otherwise no button.
        if (coachWs.state.equals("open") && Helper.isCoachCanCheck(coachWs.scheduleDate + " " + coachWs.scheduleAt, coachWs.duration * 60 * 1000)) {
            holder.check_in_bt.setVisibility(View.VISIBLE);
            if (onCheckButtonClickLitener != null) {
                holder.check_in_bt.setOnClickListener(view -> onCheckButtonClickLitener.onButtonClick(position, coachWs));
            }
        } else  if (!coachWs.state.equals("open")) {
            holder.check_done_bt.setVisibility(View.VISIBLE);
        } else if (((MainActivity)context).canChangeEvent) {
            holder.calender_bt.setVisibility(View.VISIBLE);
            if (onAddCalenderlickListener != null) {
                // Passing holder.calender_bt gives the listener the exact button on this row.
                holder.calender_bt.setOnClickListener(view -> onAddCalenderlickListener.onButtonClick(holder.calender_bt, coachWs));
            }
        }
        if (onCoachClickListener != null) {
            // The coach area forwards the entry's CoachData, the same object used to fill the name
            // and photo.
            holder.coach_ll.setOnClickListener(view -> onCoachClickListener.onClick(coachWs.coachData));
        }
    }

    public void setOnCheckButtonClickLitener(OnCheckButtonClickLitener onCheckButtonClickLitener) {
        this.onCheckButtonClickLitener = onCheckButtonClickLitener;
    }

    public void setOnAddCalenderlickListener(OnAddCalenderlickListener onAddCalenderlickListener) {
        this.onAddCalenderlickListener = onAddCalenderlickListener;
    }

    /**
     * Replaces the held list reference and redraws every row.
     */
    public void setData(List<CoachWS> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    public void setOnCoachClickListener(OnCoachClickListener onCoachClickListener) {
        this.onCoachClickListener = onCoachClickListener;
    }


    /**
     * Fields are assigned in onCreateViewHolder and read during bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_tv;
        TextView coach_name_tv;
        TextView date_tv;
        SimpleDraweeView coach_civ;
        TextView order_id_tv;
        MaterialButton calender_bt;
        MaterialButton check_done_bt;
        MaterialButton check_in_bt;
        View title_bg;
        View coach_ll;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
