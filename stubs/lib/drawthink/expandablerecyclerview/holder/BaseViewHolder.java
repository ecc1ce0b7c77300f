// Replacement for the expandable-RecyclerView library's view holder, written for this project:
// one holder class for group and child rows, told apart by viewType.
package drawthink.expandablerecyclerview.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE_PARENT = 1;
    public static final int VIEW_TYPE_CHILD = 2;

    public BaseViewHolder(Context ctx, View itemView, int viewType) {
        super(itemView);
    }

    /** Id of the view in a group row that expands / collapses the group when tapped. */
    public abstract int getGroupViewResId();

    /** Id of the view in a child row. */
    public abstract int getChildViewResId();
}
