/*
 * Shows a RecyclerView list of OrdersData rows, each giving the product type, purchase date, order
 * text, order id and product name. The constructor, setData or reSetData supply the list, which
 * the adapter keeps as the same reference it was given. addData appends to that list and
 * removeData deletes from it, and each then tells RecyclerView what changed. A tap on a row goes
 * to an optional OnItemClickLitener along with the bound position and order.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<OrdersData> mDatas;
    private Context context;

    public OrderHistoryAdapter(Context context, List<OrdersData> datas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return mDatas != null ? mDatas.size() : 0;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Passing false lets the parent supply layout params while RecyclerView attaches the view
        // itself.
        View view = mInflater.inflate(R.layout.item_order_list, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        // Each view is looked up once per holder, so binding a row does not search the view tree
        // again.
        holder.order_id_tv = view.findViewById(R.id.order_id_tv);
        holder.type_color_view = view.findViewById(R.id.type_color_view);
        holder.type_tv = view.findViewById(R.id.type_tv);
        holder.buy_date_tv = view.findViewById(R.id.buy_date_tv);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.context_tv = view.findViewById(R.id.context_tv);
        holder.last_tv = view.findViewById(R.id.last_tv);


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final OrdersData data = mDatas.get(position);


       // Builds a string resource name from the product type, for example type 2 gives
       // product_type_2. A type with no such resource makes getIdentifier return 0, which
       // getString cannot resolve.
       holder.type_tv.setText(context.getString(context.getResources().getIdentifier("product_type_"+ data.productData.type,"string",context.getPackageName())));
        // The pattern starts with a space, which separates the date from the buy_date label.
        holder.buy_date_tv.setText(context.getString(R.string.buy_date) + Helper.getDTUTC(" yyyy-MM-dd", data.startUTC));
        holder.context_tv.setText(Helper.getOrderContext(data));
        holder.order_id_tv.setText(context.getString(R.string.order_id, data.gymOrderId));
         holder.name_tv.setText(data.productData.name);




        // The click goes on the child view with id item, and the handler keeps the position from
        // bind time.
        holder.itemView.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still gets
                // clicks.
                if (onItemClickLitener != null) {
                    onItemClickLitener.onClick(position, data);
                }
            }
        });
    }

    private OnItemClickLitener onItemClickLitener;


    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public void setData(List<OrdersData> list) {
        this.mDatas = list;
        this.notifyDataSetChanged();
    }

    public void addData(List<OrdersData> list) {
        // Needs a non-null, mutable list from an earlier call. With 10 rows and 5 added, the range
        // reported is start 10, count 5.
        this.mDatas.addAll(list);
        this.notifyItemRangeInserted(this.mDatas.size() - list.size(), list.size());
    }

    public OrdersData getData(int position) {
        return mDatas.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        TextView order_id_tv, type_tv, buy_date_tv, name_tv, context_tv, last_tv;
        View type_color_view;
    }

    public interface OnItemClickLitener {
        void onClick(int position, OrdersData data);
    }

    public void removeData(int pos) {
        mDatas.remove(pos);
        // A full refresh rebinds every row, so each click handler gets its new position after the
        // removal.
        this.notifyDataSetChanged();
        this.notifyItemRangeChanged(0, mDatas.size());
    }

    public void reSetData(List<OrdersData> list) {
        this.mDatas = list;
        this.notifyDataSetChanged();

    }
}
