/*
 * Shows the group class sessions for one date as booking cards, reading them from the shared
 * static MainActivity.dataMap under the date given at construction rather than from a list of its
 * own. Binding fills the title, subtitle, a start-time line with free places, the coach name and
 * photo, the header color and the type label. It then picks one action button: cancel for a
 * reserved session still inside the gym's cancel window, book or alternate for a bookable session
 * inside the reservation window, or a status button otherwise. The customer's day-off period is
 * checked last and hides all three buttons. Click handlers recheck the time window when tapped and
 * show a timeout dialog once it has passed; the three listener interfaces hand the session or its
 * coach to the caller.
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

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.CustomerData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.Helper;

public class NewBookingAdapter extends RecyclerView.Adapter<NewBookingAdapter.ViewHolder>{
    private OnBookingButtomClickListener onBookingButtomClickListener;
    private OnCoachClickListener onCoachClickListener;
    private OnCancelButtonClickLitener onCancelButtonClickLitener;
    private LayoutInflater mInflater;
    /**
     * Key into MainActivity.dataMap; getItemCount and onBindViewHolder both read the list stored
     * under it, so that map entry must be filled before the RecyclerView lays out.
     */
    private String date;
    /**
     * Read from the gym selected at construction and kept for the adapter's life; only the day-off
     * check in onBindViewHolder uses it.
     */
    private CustomerData customerData;
    private Context ctx;

    public NewBookingAdapter(Context context , String date) {
        this.mInflater = LayoutInflater.from(context);
        customerData = NorneTroApplication.getSelectGym().customerData;
        this.ctx = context;
        this.date = date;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coach_civ;
        TextView order_id_tv;
        TextView name_tv;
        TextView context_tv;
        TextView startTime_tv;
        TextView type_tv;
        TextView date_tv;
        View coach_ll;
        TextView coach_name_tv;
        MaterialButton cancel_bt;
        MaterialButton booking_bt;
        MaterialButton class_other_type_mb;
        View title_bg;
        View type_color_view;

        ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        // A date with no entry in the map gives an empty list. Positions index the same entry in
        // onBindViewHolder, so the list under this key must not change without notifying the
        // adapter.
        return (MainActivity.dataMap.get(date) != null ) ? MainActivity.dataMap.get(date).size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_booking_body,
                parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.date_tv = view.findViewById(R.id.date_tv);
        holder.coach_civ = view.findViewById(nornetro.fit.engym.R.id.coach_civ);
        holder.coach_name_tv = view.findViewById(nornetro.fit.engym.R.id.coach_name_tv);
        holder.cancel_bt = view.findViewById(R.id.cancel_bt);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.context_tv = view.findViewById(R.id.context_tv);
        holder.startTime_tv = view.findViewById(R.id.startTime_tv);
        holder.booking_bt = view.findViewById(R.id.booking_bt);
        holder.class_other_type_mb = view.findViewById(R.id.class_other_type_mb);
        holder.coach_ll = view.findViewById(R.id.coach_ll);
        holder.order_id_tv = view.findViewById(R.id.order_id_tv);
        holder.type_color_view = view.findViewById(R.id.type_color_view);
        holder.type_tv = view.findViewById(R.id.type_tv);
        holder.title_bg = view.findViewById(R.id.title_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GymGroupWorkSheet childData = MainActivity.dataMap.get(date).get(position);

        holder.name_tv.setText(childData.title);
        holder.context_tv.setText(childData.subTitle);

        // Free places are the limit minus current reservations, floored at zero: cusLimit 10 with
        // rCustNow 12 shows 0 rather than -2.
        int rUseNow = childData.cusLimit - childData.rCustNow;

        rUseNow = rUseNow < 0 ? 0 : rUseNow;

        // countType is upper-cased and resolved with Enum.valueOf, which throws for a name not in
        // ProductType. POINT and GCLASS also show countNumber through the shared formatter, and
        // PROCLASS shows only the time.
        if(MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.POINT.value){
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_point, childData.scheduleAt, Integer.toString(rUseNow), NorneTroApplication.formatter.format(childData.countNumber)));
        }else if(MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.GCLASS.value){
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_g_class, childData.scheduleAt, Integer.toString(rUseNow), NorneTroApplication.formatter.format(childData.countNumber)));
        }else if(MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.PROCLASS.value){
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_pc, childData.scheduleAt));
        }else {
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt, childData.scheduleAt, Integer.toString(rUseNow)));
        }
        // The nickname is preferred, and the full name is used when the nickname is null or empty.
        if(!TextUtils.isEmpty(childData.coachData.nickName)){
            holder.coach_name_tv.setText(ctx.getString(R.string.coach_g , childData.coachData.nickName));
        }else {
            holder.coach_name_tv.setText(ctx.getString(R.string.coach_g , childData.coachData.fullName));
        }
        holder.coach_civ.setImageURI(Helper.getCoachImageUrl(childData.coachData.imageFileName));
        // The session's color number selects a resource named "class" plus that number; when none
        // exists, getIdentifier returns 0 and getColor throws, so the header falls back to class1.
        try {
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(ctx, ctx.getResources().getIdentifier("class"+childData.color, "color", ctx.getPackageName())));
        }catch (Exception e){
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(ctx, R.color.class1));
        }
        // Unlike the header color, this lookup has no fallback, so every countType needs a
        // matching product_type_ string resource.
        holder.type_tv.setText(ctx.getString(ctx.getResources().getIdentifier("product_type_"+childData.countType, "string", ctx.getPackageName())));

        // Cancel is offered only for a reserved session (rEd 1) that is not proclass and whose
        // start is still within the cancel limit. cancelLimit is in minutes and is converted to
        // milliseconds before Helper.isCanCancel gets the "date time" string: 30 becomes
        // 1,800,000.
        if(childData.rEd == 1 && !childData.countType.equals("proclass") && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt , (NorneTroApplication.getSelectGym().gymData.cancelLimit * 60 * 1000))) {
            // All three buttons get an explicit visibility in every branch, since a reused holder
            // may still show the buttons of the row it held before.
            holder.cancel_bt.setVisibility(View.VISIBLE);
            holder.booking_bt.setVisibility(View.GONE);
            holder.class_other_type_mb.setVisibility(View.GONE);
            holder.cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is checked again at tap time because the card may have been bound
                    // well before. With no listener set and the window still open, the tap does
                    // nothing.
                    if(onCancelButtonClickLitener != null && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt , (NorneTroApplication.getSelectGym().gymData.cancelLimit * 60 * 1000))) {
                        onCancelButtonClickLitener.onClick(childData);
                    }else if(!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt , (NorneTroApplication.getSelectGym().gymData.cancelLimit * 60 * 1000))){
                        new AlertDialog.Builder(ctx , R.style.AlertDialogCustom)
                                .setMessage(R.string.timeout)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                }
            });
        }else{
            // Reached when cancel is not offered; booking is offered when the session accepts
            // reservations (rOk 1) and the reservation limit, also minutes converted to
            // milliseconds, has not passed.
            if(childData.rOk == 1 && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt , (NorneTroApplication.getSelectGym().gymData.reservLimit * 60 * 1000))) {
                holder.booking_bt.setVisibility(View.VISIBLE);
                holder.class_other_type_mb.setVisibility(View.GONE);
                holder.cancel_bt.setVisibility(View.GONE);
                // A lock value other than 0 shows the alternate text instead; the same booking
                // listener receives both cases.
                if(childData.lock == 0) {
                    holder.booking_bt.setText(ctx.getString(R.string.booking));
                }else {
                    holder.booking_bt.setText(ctx.getString(R.string.alternate));
                }
                holder.booking_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with cancel, the reservation window is rechecked when tapped, and a
                        // timeout dialog is shown if it closed in the meantime.
                        if(onBookingButtomClickListener != null && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt , (NorneTroApplication.getSelectGym().gymData.reservLimit * 60 * 1000))) {
                            onBookingButtomClickListener.onClick(childData);
                        }else if(!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt , (NorneTroApplication.getSelectGym().gymData.reservLimit * 60 * 1000))){
                            new AlertDialog.Builder(ctx , R.style.AlertDialogCustom)
                                    .setMessage(R.string.timeout)
                                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        }
                    }
                });
            }else{
                // Two cases remain here. rOk other than 1 hides every button, and rOk 1 means the
                // reservation window has already closed, so the status button shows the timeout
                // text.
                holder.booking_bt.setVisibility(View.GONE);
                holder.class_other_type_mb.setVisibility(View.VISIBLE);
                holder.cancel_bt.setVisibility(View.GONE);
                if(childData.rOk != 1){
                    holder.class_other_type_mb.setVisibility(View.GONE);
                }else if(!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt , (NorneTroApplication.getSelectGym().gymData.reservLimit * 60 * 1000))){
                    holder.class_other_type_mb.setText(ctx.getString(R.string.time_out_by_booking_list));
                }
            }
        }

        // Runs after the button choice, so a session on a date inside the customer's day-off
        // period shows no action button whatever its booking state.
        if(customerData.dayOff == 1 && Helper.checkDayOff(customerData.dayOffObj.dayOffStart , childData.scheduleDate , customerData.dayOffObj.dayOffEnd)){
            holder.booking_bt.setVisibility(View.GONE);
            holder.class_other_type_mb.setVisibility(View.GONE);
            holder.cancel_bt.setVisibility(View.GONE);
        }
        // Attached only when a coach listener was set before binding.
        if(onCoachClickListener != null) {
            holder.coach_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoachClickListener.onClick(childData.coachData);
                }
            });
        }
    }

    /**
     * Receives the session whose book or alternate button was tapped within the reservation
     * window.
     */
    public interface OnBookingButtomClickListener {
        void onClick(GymGroupWorkSheet groupWorkSheet);
    }
    public interface OnCoachClickListener {
        void onClick(CoachData coachData);
    }
    /**
     * Receives the reserved session whose cancel button was tapped within the cancel window.
     */
    public interface OnCancelButtonClickLitener {
        void onClick(GymGroupWorkSheet groupWorkSheet);
    }

    public void setOnBookingButtomClickListener(OnBookingButtomClickListener onBookingButtomClickListener) {
        this.onBookingButtomClickListener = onBookingButtomClickListener;
    }

    public void setOnCancelButtonClickLitener(OnCancelButtonClickLitener onCancelButtonClickLitener) {
        this.onCancelButtonClickLitener = onCancelButtonClickLitener;
    }

    public void setOnCoachClickListener(OnCoachClickListener onCoachClickListener) {
        this.onCoachClickListener = onCoachClickListener;
    }
}
