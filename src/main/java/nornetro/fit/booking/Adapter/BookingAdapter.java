/*
 * Binds an expandable list of gym class schedules, where each group row shows a date title and
 * each child row shows one GymGroupWorkSheet with its time, free seats, coach, colour and product
 * type, plus one of three action states. The library base adapter calls getGroupView and
 * getChildView to inflate rows, createRealViewHolder to wrap them, and then onBindGroupHolder and
 * onBindChildpHolder to fill them. Clicks go out through three optional listener interfaces set by
 * the caller. The booking and cancel time windows come from NorneTroApplication.getSelectGym(), so
 * a selected gym must be loadable whenever rows are bound.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import drawthink.expandablerecyclerview.adapter.BaseRecyclerViewAdapter;
import drawthink.expandablerecyclerview.bean.RecyclerViewData;

import java.util.List;

import nornetro.fit.booking.Adapter.viewHolder.BookingViewHolder;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.Helper;

public class BookingAdapter extends BaseRecyclerViewAdapter<String, GymGroupWorkSheet, BookingViewHolder> {

    /**
     * Created once from the constructor context and reused by both row factories.
     */
    private LayoutInflater mInflater;
    /**
     * Used for strings, colours, resource-name lookups and as the context of the timeout dialogs.
     */
    private Context ctx;
    /**
     * Listener fields stay null until their setters run; the booking and cancel listeners are
     * checked at click time, and the coach listener at bind time.
     */
    private OnBookingButtomClickListener onBookingButtomClickListener;
    private OnCancelButtonClickLitener onCancelButtonClickLitener;
    private OnCoachClickListener onCoachClickListener;


    /**
     * The list entries carry String group titles and GymGroupWorkSheet children, matching the
     * adapter's type parameters.
     */
    public BookingAdapter(Context context, List<RecyclerViewData> dataList) {
        super(context, dataList);
        this.mInflater = LayoutInflater.from(context);
        ctx = context;
    }

    @Override
    public void onBindGroupHolder(BookingViewHolder groupHolder, int position, int groupPosition, String title) {
        // When Helper.getWeek returns null, the raw title is shown unchanged.
        String week = Helper.getWeek(title);
        if (week != null) {
            groupHolder.date_tv.setText(week);
        } else {
            groupHolder.date_tv.setText(title);
        }

    }

    @Override
    public void onBindChildpHolder(BookingViewHolder childpHolder, int position, final int groupPosition, int childPosition, final GymGroupWorkSheet childData) {
        childpHolder.name_tv.setText(childData.title);
        childpHolder.context_tv.setText(childData.subTitle);

        // Free seats are the limit minus current customers, floored at zero. For example, a limit
        // of 10 with 12 booked gives -2, which is shown as 0.
        int nowCustCount = childData.cusLimit - childData.rCustNow;
        if (nowCustCount < 0) {
            nowCustCount = 0;
        }
        // valueOf throws if the upper-cased countType matches no ProductType constant. POINT and
        // GCLASS show countNumber through "#.#", so 1.0 is shown as "1".
        if (MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.POINT.value) {
            // POINT and GCLASS rows add the cost to the time and seat count, PROCLASS rows show
            // only the time, and every other type shows time and seats.
            childpHolder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_point, childData.scheduleAt, Integer.toString(nowCustCount), NorneTroApplication.formatter.format(childData.countNumber)));
        } else if (MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.GCLASS.value) {
            childpHolder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_g_class, childData.scheduleAt, Integer.toString(nowCustCount), NorneTroApplication.formatter.format(childData.countNumber)));
        } else if (MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.PROCLASS.value) {
            childpHolder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_pc, childData.scheduleAt));
        } else {
            childpHolder.startTime_tv.setText(ctx.getString(R.string.scheduleAt, childData.scheduleAt, Integer.toString(nowCustCount)));
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing nickname falls back to the full
        // name.
        if (TextUtils.isEmpty(childData.coachData.nickName)) {

            childpHolder.coach_name_tv.setText(ctx.getString(R.string.coach_g, childData.coachData.fullName));
        } else {
            childpHolder.coach_name_tv.setText(ctx.getString(R.string.coach_g, childData.coachData.nickName));
        }
        childpHolder.coach_civ.setImageURI(Helper.getCoachImageUrl(childData.coachData.imageFileName));
        try {
            // The colour is looked up by name, so color 3 resolves to "class3". An unknown name
            // gives id 0, getColor then throws, and the catch paints the class1 colour instead.
            childpHolder.title_bg.setBackgroundColor(ContextCompat.getColor(ctx, ctx.getResources().getIdentifier("class" + childData.color, "color", ctx.getPackageName())));
        } catch (Exception e) {
            childpHolder.title_bg.setBackgroundColor(ContextCompat.getColor(ctx, R.color.class1));
        }
        // Here the name uses countType as stored, not upper-cased, so "point" becomes
        // product_type_point. A name with no matching resource gives id 0, and getString throws.
        childpHolder.type_tv.setText(ctx.getString(
                ctx.getResources().getIdentifier("product_type_" + childData.countType, "string", ctx.getPackageName())
        ));

        // The three branches are exclusive. A booked, non-proclass row inside its cancel window
        // gets the cancel button, a bookable row inside its reservation window gets the booking
        // button, and any other row gets the info label. Limits are in minutes and are converted
        // to milliseconds, so 30 becomes 1,800,000. Every branch sets all three visibilities
        // because holders are recycled, and a row would otherwise keep another row's buttons.
        if (childData.rEd == 1 && (!childData.countType.equals("proclass")) && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60 * 1000)) {
            childpHolder.cancel_bt.setVisibility(View.VISIBLE);
            childpHolder.booking_bt.setVisibility(View.GONE);
            childpHolder.class_other_type_mb.setVisibility(View.GONE);
            // The listener is rebuilt on each bind so that the captured childData is the one for
            // the current row.
            childpHolder.cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is checked again at click time because time passes after binding.
                    // If it has closed, a timeout dialog replaces the callback. If it is still
                    // open and no listener is set, the click does nothing.
                    if (onCancelButtonClickLitener != null && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60 * 1000)) {
                        onCancelButtonClickLitener.onClick(childData);
                    } else if (!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60 * 1000)) {
                        new AlertDialog.Builder(ctx, R.style.AlertDialogCustom)
                                .setMessage(R.string.timeout)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });
        } else if (childData.rOk == 1 && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60 * 1000)) {
            childpHolder.booking_bt.setVisibility(View.VISIBLE);
            childpHolder.class_other_type_mb.setVisibility(View.GONE);
            childpHolder.cancel_bt.setVisibility(View.GONE);
            // Only lock 0 gets the booking label; any other value gets the alternate label.
            if (childData.lock == 0) {
                childpHolder.booking_bt.setText(ctx.getString(R.string.booking));
            } else {
                childpHolder.booking_bt.setText(ctx.getString(R.string.alternate));
            }
            // Follows the same click-time recheck as the cancel button, but against reservLimit.
            childpHolder.booking_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBookingButtomClickListener != null && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60 * 1000)) {
                        onBookingButtomClickListener.onClick(childData);
                    } else if (!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60 * 1000)) {
                        new AlertDialog.Builder(ctx, R.style.AlertDialogCustom)
                                .setMessage(R.string.timeout)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });
        } else {

            // In this branch an rOk of 1 always means the reservation window has closed, so the
            // label is visible only for such rows and carries the time-out text. Rows without rOk
            // hide it.
            childpHolder.booking_bt.setVisibility(View.GONE);
            childpHolder.class_other_type_mb.setVisibility(View.VISIBLE);
            childpHolder.cancel_bt.setVisibility(View.GONE);
            if (childData.rOk != 1) {
                childpHolder.class_other_type_mb.setVisibility(View.GONE);
            } else if (!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60 * 1000)) {
                childpHolder.class_other_type_mb.setText(ctx.getString(R.string.time_out_by_booking_list));
            }
        }
        // Coach taps are wired only if a listener was set before this row was bound.
        if (onCoachClickListener != null) {
            childpHolder.coach_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoachClickListener.onClick(childData.coachData);
                }
            });
        }


    }

    @Override
    public View getGroupView(ViewGroup parent) {
        // Passing the parent with attachToRoot false gives correct layout params and leaves
        // attaching to the RecyclerView.
        return mInflater.inflate(R.layout.item_booking_title_layout, parent, false);
    }

    @Override
    public View getChildView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_booking_body, parent, false);
    }

    @Override
    public boolean canExpandAll() {
        return true;
    }

    @Override
    public BookingViewHolder createRealViewHolder(Context context, View view, int viewType) {
        return new BookingViewHolder(context, view, viewType);
    }


    public void setOnBookingButtomClickListener(OnBookingButtomClickListener onBookingButtomClickListener) {
        this.onBookingButtomClickListener = onBookingButtomClickListener;
    }

    /**
     * Receives the row's GymGroupWorkSheet when booking is tapped inside the reservation window.
     */
    public interface OnBookingButtomClickListener {
        void onClick(GymGroupWorkSheet gymGroupWorkSheet);

    }

    public void setOnCancelButtonClickLitener(OnCancelButtonClickLitener onCancelButtonClickLitener) {
        this.onCancelButtonClickLitener = onCancelButtonClickLitener;
    }

    public void setOnCoachClickListener(OnCoachClickListener onCoachClickListener) {
        this.onCoachClickListener = onCoachClickListener;
    }

    /**
     * Receives the row's GymGroupWorkSheet when cancel is tapped inside the cancel window.
     */
    public interface OnCancelButtonClickLitener {
        void onClick(GymGroupWorkSheet gymGroupWorkSheet);

    }

    public interface OnCoachClickListener {
        void onClick(CoachData coachData);

    }
}
