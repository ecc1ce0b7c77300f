/*
 * Holds the views of one row of an expandable booking list. Each view is looked up once in the
 * constructor, so binders can set it directly through a public field. The two overrides give
 * BaseViewHolder the ids R.id.group and R.id.child for the group and child sections.
 */
package nornetro.fit.booking.Adapter.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;

import drawthink.expandablerecyclerview.holder.BaseViewHolder;

import nornetro.fit.booking.R;

public class BookingViewHolder extends BaseViewHolder {
    public TextView date_tv, coach_name_tv, name_tv, context_tv, startTime_tv,type_tv,order_id_tv;
    public MaterialButton   cancel_bt, class_other_type_mb;
    public MaterialButton booking_bt;
    public SimpleDraweeView coach_civ;
    public View coach_ll,type_color_view,title_bg;

    /**
     * context, view and viewType go unchanged to BaseViewHolder before any lookup.
     */
    public BookingViewHolder(Context context, View view, int viewType) {
        super(context, view, viewType);

        // findViewById returns null for an id that is not in the inflated layout, so binders
        // should only use fields whose views exist in that row's layout.
        date_tv = view.findViewById(R.id.date_tv);
        // The coach views use ids from nornetro.fit.engym.R, not this package's R.
        coach_civ = view.findViewById(nornetro.fit.engym.R.id.coach_civ);
        coach_name_tv = view.findViewById(nornetro.fit.engym.R.id.coach_name_tv);
        cancel_bt = view.findViewById(R.id.cancel_bt);
        name_tv = view.findViewById(R.id.name_tv);
        context_tv = view.findViewById(R.id.context_tv);
        startTime_tv = view.findViewById(R.id.startTime_tv);
        booking_bt = view.findViewById(R.id.booking_bt);
        class_other_type_mb = view.findViewById(R.id.class_other_type_mb);
        coach_ll = view.findViewById(R.id.coach_ll);
        order_id_tv = view.findViewById(R.id.order_id_tv);
        type_color_view = view.findViewById(R.id.type_color_view);
        type_tv = view.findViewById(R.id.type_tv);
        title_bg = view.findViewById(R.id.title_bg);


    }

    @Override
    public int getGroupViewResId() {
        // Id of the container for the group section of the row.
        return R.id.group;
    }

    @Override
    public int getChildViewResId() {
        // Id of the container for the child section of the row.
        return R.id.child;
    }
}
