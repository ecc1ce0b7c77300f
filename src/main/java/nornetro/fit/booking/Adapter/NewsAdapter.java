/*
 * Shows a list of NewsData as news cards, each with an optional image, a title, an optional type
 * and text, and a modification time. setData swaps the list and redraws all rows.
 * onCreateViewHolder builds a NewsViewHolder, which finds its views in its constructor, and
 * onBindViewHolder fills it from the item at that position. When an item listener has been set,
 * tapping a card passes its position and item to it.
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

import nornetro.fit.booking.Model.NewsData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NewsData> mData;
    private LayoutInflater mInflater;
    private OnItemClickLitener onItemClickLitener;

    public NewsAdapter(Context context , List<NewsData> mData){
        this.mData = mData;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<NewsData> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mData != null) ? mData.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_news_list,
                parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
        // An empty or null image URL hides the image view; otherwise the URL is trimmed of
        // surrounding whitespace before loading.
        if(!TextUtils.isEmpty(mData.get(position).imgUrl)){
            newsViewHolder.imageView.setVisibility(View.VISIBLE);
            newsViewHolder.imageView.setImageURI(mData.get(position).imgUrl.trim());
        }else{
            newsViewHolder.imageView.setVisibility(View.GONE);
        }
        newsViewHolder.title_tv.setText(mData.get(position).title);
        // Empty type and text fields hide their views, so the card collapses around the title.
        if(!TextUtils.isEmpty(mData.get(position).type)){
            newsViewHolder.type_tv.setVisibility(View.VISIBLE);
            newsViewHolder.type_tv.setText(mData.get(position).type);
        }else{
            newsViewHolder.type_tv.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(mData.get(position).text)){
            newsViewHolder.context_tv.setVisibility(View.VISIBLE);
            newsViewHolder.context_tv.setText(mData.get(position).text);
        }else{
            newsViewHolder.context_tv.setVisibility(View.GONE);
        }
        newsViewHolder.context_tv.setText(mData.get(position).text);
        // modifyDTUTC is formatted by Helper.getDTUTC with the pattern "yyyy-MM-dd HH:mm".
        newsViewHolder.time_tv.setText(Helper.getDTUTC("yyyy-MM-dd HH:mm" , mData.get(position).modifyDTUTC));
        if(onItemClickLitener != null) {
            // The position is captured at bind time, so if rows shift without a rebind, the tap
            // reports the old index and reads whatever item now sits at it.
            newsViewHolder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLitener.onItemClick(position, mData.get(position));
                }
            });
        }
    }

    //自定義OnItemClickLitener介面
    public interface OnItemClickLitener {
        /**
         * Receives the tapped card's position and its NewsData.
         */
        void onItemClick(int postion , NewsData mData);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    /**
     * Finds all its views once in the constructor, so binding only sets their content.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView title_tv;
        TextView context_tv;
        TextView type_tv;
        TextView time_tv;
        View list_item;

        NewsViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView);
            this.title_tv = view.findViewById(R.id.title_tv);
            this.context_tv = view.findViewById(R.id.context_tv);
            this.time_tv = view.findViewById(R.id.time_tv);
            this.type_tv = view.findViewById(R.id.type_tv);
            this.list_item = view.findViewById(R.id.list_item);

        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


}
