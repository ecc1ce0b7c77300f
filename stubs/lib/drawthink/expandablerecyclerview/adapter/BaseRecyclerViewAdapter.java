// Replacement for the expandable-RecyclerView library's adapter, written for this project:
// groups and their children in one RecyclerView; tapping a group row expands or collapses it.
package drawthink.expandablerecyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import drawthink.expandablerecyclerview.bean.GroupItem;
import drawthink.expandablerecyclerview.bean.RecyclerViewData;
import drawthink.expandablerecyclerview.holder.BaseViewHolder;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseRecyclerViewAdapter<T, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context ctx;
    protected List<RecyclerViewData> allDatas;

    public BaseRecyclerViewAdapter(Context ctx, List<RecyclerViewData> datas) {
        this.ctx = ctx;
        this.allDatas = datas;
    }

    public abstract void onBindGroupHolder(VH groupHolder, int position, int groupPosition, T groupData);

    public abstract void onBindChildpHolder(VH childHolder, int position, int groupPosition, int childPosition, S childData);

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    /** true: several groups may be open at once; false: opening a group closes the others. */
    public abstract boolean canExpandAll();

    public abstract VH createRealViewHolder(Context ctx, View view, int viewType);

    /** Shows the given groups (the list is kept, not copied, so the caller may refill it). */
    public void setAllDatas(List<RecyclerViewData> datas) {
        this.allDatas = datas;
        notifyDataSetChanged();
    }

    private GroupItem<T, S> group(int groupPosition) {
        return allDatas.get(groupPosition).getGroupItem();
    }

    private int childCount(GroupItem<T, S> g) {
        return g.isExpand() && g.getChildDatas() != null ? g.getChildDatas().size() : 0;
    }

    /** {groupPosition, childPosition} of an adapter position; childPosition -1 for a group row. */
    private int[] locate(int position) {
        for (int g = 0; g < allDatas.size(); g++) {
            if (position == 0) return new int[]{g, -1};
            int n = childCount(group(g));
            if (position <= n) return new int[]{g, position - 1};
            position -= n + 1;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < allDatas.size(); g++) count += 1 + childCount(group(g));
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? BaseViewHolder.VIEW_TYPE_PARENT : BaseViewHolder.VIEW_TYPE_CHILD;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == BaseViewHolder.VIEW_TYPE_PARENT ? getGroupView(parent) : getChildView(parent);
        return createRealViewHolder(ctx, view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        int[] at = locate(position);
        final GroupItem<T, S> g = group(at[0]);
        if (at[1] >= 0) {
            onBindChildpHolder(holder, position, at[0], at[1], g.getChildDatas().get(at[1]));
            return;
        }
        onBindGroupHolder(holder, position, at[0], g.getGroupData());
        View target = holder.itemView.findViewById(holder.getGroupViewResId());
        (target != null ? target : holder.itemView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = !g.isExpand();
                if (expand && !canExpandAll()) {
                    for (int i = 0; i < allDatas.size(); i++) group(i).setExpand(false);
                }
                g.setExpand(expand);
                notifyDataSetChanged();
            }
        });
    }
}
