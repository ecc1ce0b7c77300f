/*
 * Shows a list of ProductData as product cards, each with a colored header, a type label, a body
 * listing gifts and the price, and an optional buy button. The list is held by reference and is
 * replaced or edited through setData, reSetData, addData and removeData, each of which tells the
 * RecyclerView what changed. onCreateViewHolder looks up the card's views once and stores them in
 * the holder, and onBindViewHolder fills them from the item at that position. The buy listener and
 * isCanBuy are read only during binding, so the listener must be set before rows are bound.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.List;

import nornetro.fit.booking.Model.AppendProductData;
import nornetro.fit.booking.Model.ProductData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class ItemDataAdapter extends RecyclerView.Adapter<ItemDataAdapter.ViewHolder>{
    private List<ProductData> mDatas;
    private LayoutInflater mInflater;
    /**
     * Fixed at construction; when false, no row gets a buy click handler even if a listener is
     * set.
     */
    private boolean isCanBuy;
    private OnBuyClickListener onBuyClickListener;
    private Context context;

    public ItemDataAdapter(Context context , List<ProductData> mDatas , boolean isCanBuy) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.isCanBuy = isCanBuy;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_tv;
        TextView type_tv;
        TextView context_tv;
        MaterialButton buy_bt;
        View title_bg;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return (mDatas != null) ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_item_list,
                parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.type_tv = view.findViewById(R.id.type_tv);
        holder.context_tv = view.findViewById(R.id.context_tv);
        holder.buy_bt = view.findViewById(R.id.buy_bt);
        holder.title_bg = view.findViewById(R.id.title_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductData productData = mDatas.get(position);

        holder.name_tv.setText(productData.name);
        // Type strings must match these cases exactly, including letter case, to get a header
        // color. Any other type gets no header color, as a new row has.
        switch (productData.type){
            case "month":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context , R.color.class1));
                break;
            case "ee_point":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context , R.color.class2));
                break;
            case "point":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context , R.color.class3));
                break;
            case "gclass":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context , R.color.class4));
                break;
            case "tk_point":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context , R.color.class5));
                break;
            case "class":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context , R.color.class6));
                break;
            case "proclass":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context , R.color.class7));
                break;
            case "splan":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context , R.color.class8));
                break;
            default:
                holder.title_bg.setBackground(null);
        }

        // getIdentifier returns 0 when no product_type_ string exists for the type, and getString
        // then throws, so the label is hidden instead; for type "month" the lookup is
        // product_type_month.
        try {
            holder.type_tv.setText(context.getString(context.getResources().getIdentifier("product_type_"+productData.type, "string", context.getPackageName())));
            holder.type_tv.setVisibility(View.VISIBLE);
        }catch (Exception e){
            holder.type_tv.setVisibility(View.GONE);
        }

        // The body text is built as a gift heading, one gift name per line and a blank line, then
        // one price line; with no gifts only the price line appears.
        StringBuilder context_tv_str = new StringBuilder();
        if(productData.appendProductData != null && productData.appendProductData.size() > 0){
            context_tv_str.append(context.getString(R.string.gift));
            context_tv_str.append("\n");
            for (AppendProductData appendProductData : productData.appendProductData){
                context_tv_str.append(appendProductData.name);
                context_tv_str.append("\n");
            }
            context_tv_str.append("\n");
        }
        // Durations of 666 or more use the no-limit text with only the price. Below that, the
        // price and the duration are both shown: a duration of 30 passes "30" into the format, and
        // durationType picks which of the two format strings is used.
        if(productData.duration < 666){
            if(productData.durationType != 0){
                context_tv_str.append(context.getString(R.string.show_item_price1 ,Helper.numberFormat(productData.unitPrice) , Integer.toString(productData.duration)));
            }else{
                context_tv_str.append(context.getString(R.string.show_item_price ,Helper.numberFormat(productData.unitPrice) , Integer.toString(productData.duration)));
            }
        }else {
            context_tv_str.append(context.getString(R.string.show_item_price_no_limit ,Helper.numberFormat(productData.unitPrice)));
        }
        holder.context_tv.setText(context_tv_str.toString());

        // A row bound before setOnBuyClickListener is called gets no handler until it is bound
        // again.
        if(onBuyClickListener != null && isCanBuy) {
            holder.buy_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClickListener.onClick(productData);
                }
            });
        }
    }

    public void setData(List<ProductData> list){
        this.mDatas = list;
        this.notifyDataSetChanged();
    }

    /**
     * The list must be non-null and must allow addAll. The inserted range begins at the old size:
     * with 5 items and 3 added, the size becomes 8 and rows 5 to 7 are announced.
     */
    public void addData(List<ProductData> list){
        this.mDatas.addAll(list);
        notifyItemRangeInserted(this.mDatas.size() - list.size(), list.size());
    }

    /**
     * The index must be below getItemCount.
     */
    public ProductData getData(int i){
        return this.mDatas.get(i);
    }

    public interface OnBuyClickListener {
        void onClick(ProductData productData);
    }

    /**
     * Removes the item at that index and then refreshes every row rather than announcing a single
     * removal.
     */
    public void removeData(int i){
        mDatas.remove(i);
        this.notifyDataSetChanged();
        notifyItemRangeChanged(0,this.mDatas.size());
    }

    public void setOnBuyClickListener(OnBuyClickListener onBuyClickListener) {
        this.onBuyClickListener = onBuyClickListener;
    }

    /**
     * Same as setData: the new list replaces the old one and every row is redrawn.
     */
    public void reSetData(List<ProductData> list){
        this.mDatas = list;
        this.notifyDataSetChanged();
    }
}
