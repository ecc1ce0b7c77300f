/*
 * Shows a member's booked group classes in a RecyclerView, one row per GymGroupWorkSheet, with
 * title, coach, class type, a coloured header and the date. Each bind decides which of the
 * check-in, confirmed, cancel and status buttons to show. That choice uses the item's rCf and rEd
 * flags, the adapter's check-in flag, and Helper time checks against the selected gym's cancel
 * limit. Taps go to three optional host listeners. The check-in and coach handlers are attached
 * only if their listener is already set when a row is bound. The list reference is shared with the
 * caller: setData swaps it, while addData and removeData change it in place.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.ViewHolder> {


    /**
     * Called from a row's cancel button with the bound position and item, only while
     * Helper.isCanCancel still allows cancelling at tap time.
     */
    public interface OnCancelButtonClickLitener
    {
        void onButtonClick(int position, GymGroupWorkSheet workSheet);
    }

    public interface OnCoachClickListener{
        void onClick(CoachData coachData);
    }

    public interface OnCardViewClickListener{
        void onClick(GymGroupWorkSheet workSheet);
    }

    private OnCoachClickListener onCoachClickListener;

    private OnCardViewClickListener onCardViewClickListener;
    private OnCancelButtonClickLitener onCancelButtonClickLitener;


    private LayoutInflater mInflater;
    private List<GymGroupWorkSheet> mDatas;
    /**
     * When true, rows whose rCf is not 1 show the check-in button; resetIsNear changes it and
     * rebinds every row.
     */
    private boolean isCanCheckIn;
    private Context context;

    public BookingHistoryAdapter(Context context, List<GymGroupWorkSheet> mDatas, boolean isCanCheckIn) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.isCanCheckIn = isCanCheckIn;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the view never calls onBindViewHolder against it.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_booking_history_list,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Views are looked up once per holder here, so each rebind of a recycled holder reuses
        // them without searching the layout again.
        viewHolder.name_tv = view.findViewById(R.id.name_tv);
        viewHolder.coach_name_tv = view.findViewById(R.id.coach_name_tv);
        viewHolder.date_tv = view.findViewById(R.id.date_tv);
        viewHolder.cancel_bt = view.findViewById(R.id.cancel_bt);
        viewHolder.class_no_cancel_bt = view.findViewById(R.id.class_no_cancel_bt);
        viewHolder.check_in_bt = view.findViewById(R.id.check_in_bt);
        viewHolder.coach_civ = view.findViewById(R.id.coach_civ);
        viewHolder.order_id_tv = view.findViewById(R.id.order_id_tv);
        viewHolder.type_color_view = view.findViewById(R.id.type_color_view);
        viewHolder.type_tv = view.findViewById(R.id.type_tv);
        viewHolder.title_bg = view.findViewById(R.id.title_bg);
        viewHolder.coach_ll = view.findViewById(R.id.coach_ll);
        viewHolder.has_comfin_bt = view.findViewById(R.id.has_comfin_bt);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GymGroupWorkSheet data = mDatas.get(position);
        holder.name_tv.setText(data.title);
        // Hidden first because a recycled holder may still show it from an earlier row; only the
        // rCf == 1 branch below shows it again.
        holder.has_comfin_bt.setVisibility(View.GONE);
        // TextUtils.isEmpty treats null and "" alike, so fullName is used whenever nickName is
        // missing; both go through the coach_g format string.
        if(TextUtils.isEmpty(data.coachData.nickName)) holder.coach_name_tv.setText(context.getString(R.string.coach_g, data.coachData.fullName));
        else holder.coach_name_tv.setText(context.getString(R.string.coach_g, data.coachData.nickName));
        holder.coach_civ.setImageURI(Helper.getCoachImageUrl(data.coachData.imageFileName));
        // The string resource name is built from countType, e.g. "proclass" gives
        // product_type_proclass, so every countType in the data needs a matching string resource.
        holder.type_tv.setText(context.getString(context.getResources().getIdentifier("product_type_" + data.countType, "string", context.getPackageName())));
        try {
            // A color value of 3 looks up class3; when no such colour exists getIdentifier returns
            // 0, ContextCompat.getColor throws, and the catch falls back to class1.
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, context.getResources().getIdentifier("class" + data.color, "color", context.getPackageName())));
        } catch (Exception e) {
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class1));
        }
        // The weekday label from Helper.getWeek replaces the raw date when available; a null
        // result shows scheduleDate unchanged.
        String weekDay = Helper.getWeek(data.scheduleDate);
        if (weekDay != null) {
            holder.date_tv.setText(String.format("%s/ %s", weekDay, data.scheduleAt));
        } else {
            holder.date_tv.setText(String.format("%s / %s", data.scheduleDate, data.scheduleAt));
        }
        // Three cases: not confirmed with check-in allowed shows check-in; rCf == 1 shows the
        // confirmed button whatever isCanCheckIn is; anything else hides check-in.
        if (data.rCf != 1 && isCanCheckIn) {
            holder.check_in_bt.setVisibility(View.VISIBLE);
            if (onCardViewClickListener != null) {
                holder.check_in_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardViewClickListener.onClick(data);
                    }
                });
            }
        } else if(data.rCf == 1){
            holder.has_comfin_bt.setVisibility(View.VISIBLE);
            holder.check_in_bt.setVisibility(View.GONE);
        } else {
            holder.check_in_bt.setVisibility(View.GONE);
        }
        // Cancel is offered only for non-"proclass" types with rEd == 1, and only while
        // Helper.isCanCancel accepts the "date time" start against cancelLimit. The limit is
        // converted from minutes to milliseconds, e.g. 120 gives 7,200,000.
        // NorneTroApplication.getSelectGym() must return a gym here.
        if (!data.countType.equals("proclass") && Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit*60*1000) && data.rEd == 1) {
            holder.cancel_bt.setVisibility(View.VISIBLE);
            holder.class_no_cancel_bt.setVisibility(View.GONE);
            holder.cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The limit is checked again at tap time because the row may have been bound
                    // before it passed. Once past, a timeout dialog appears instead. If cancelling
                    // is still allowed but no listener is set, the tap does nothing.
                    if (onCancelButtonClickLitener != null && Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit*60*1000)) {
                        onCancelButtonClickLitener.onButtonClick(position, data);
                    } else if(!Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit*60*1000)){
                        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                                .setMessage(R.string.timeout)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            });
        } else {
            // The status button starts as "booked". It becomes "in class" while
            // Helper.isCanCheckIn sees now between start and start plus duration (60 minutes gives
            // 3,600,000 ms). It becomes "end class" once that end has passed. It is hidden
            // otherwise when rEd != 1.
            holder.cancel_bt.setVisibility(View.GONE);
            holder.class_no_cancel_bt.setVisibility(View.VISIBLE);
            holder.class_no_cancel_bt.setText(R.string.booked);
            if (Helper.isCanCheckIn(data.scheduleDate + " " + data.scheduleAt, 0, data.duration * 60 * 1000)) {
                holder.class_no_cancel_bt.setText(R.string.in_class);
            } else if (Helper.isTimeOut(data.scheduleDate + " " + data.scheduleAt, data.duration * 60 * 1000)) {
                holder.class_no_cancel_bt.setText(R.string.end_class);
            } else if(data.rEd != 1) {
                holder.class_no_cancel_bt.setVisibility(View.GONE);
            }
        }
        if (onCoachClickListener != null) {
            holder.coach_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCoachClickListener.onClick(data.coachData);
                }

            });
        }
    }

    public void setOnCancelButtonClickLitener(OnCancelButtonClickLitener onCancelButtonClickLitener) {
        this.onCancelButtonClickLitener = onCancelButtonClickLitener;
    }

    /**
     * Replaces the held list reference and redraws every row.
     */
    public void setData(List<GymGroupWorkSheet> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list in place, so that list must be mutable and non-null. Inserting 5
     * items after 10 notifies the range starting at 10 with count 5.
     */
    public void addData(List<GymGroupWorkSheet> data) {
        mDatas.addAll(data);
        notifyItemRangeInserted(mDatas.size() - data.size(), data.size());
    }

    public GymGroupWorkSheet getData(int index){
        return mDatas.get(index);
    }

    /**
     * A full refresh is needed because every row's click handlers captured its old position;
     * rebinding gives the rows after the removed one their new indexes.
     */
    public void removeData(int position){
        mDatas.remove(position);
        notifyDataSetChanged();
        notifyItemRangeChanged(0,mDatas.size());
    }

    /**
     * Rebinding all rows makes check-in buttons appear or disappear to match the new flag.
     */
    public void resetIsNear(boolean isNear){
        this.isCanCheckIn = isNear;
        notifyDataSetChanged();
    }

    public void setOnCoachClickListener(OnCoachClickListener onCoachClickListener) {
        this.onCoachClickListener = onCoachClickListener;
    }
    
    public void setOnCardViewClickListener(OnCardViewClickListener onCardViewClickListener) {
        this.onCardViewClickListener = onCardViewClickListener;
    }

    /**
     * Fields are filled by onCreateViewHolder and read in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView name_tv;
        TextView coach_name_tv;
        TextView date_tv;
        SimpleDraweeView coach_civ;
        TextView order_id_tv;
        TextView type_tv;
        MaterialButton confirm_bt;
        MaterialButton cancel_bt;
        MaterialButton class_no_cancel_bt;
        MaterialButton check_in_bt;
        MaterialButton has_comfin_bt;
        View type_color_view;
        View title_bg;
        View coach_ll;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
