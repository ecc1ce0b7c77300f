// Replacement for the expandable-RecyclerView library's group bean, written for this project:
// one group's data, its children and whether it is expanded.
package drawthink.expandablerecyclerview.bean;

import java.util.List;

public class GroupItem<T, S> {
    private final T groupData;
    private final List<S> childDatas;
    private boolean expand;

    public GroupItem(T groupData, List<S> childDatas, boolean expand) {
        this.groupData = groupData;
        this.childDatas = childDatas;
        this.expand = expand;
    }

    public T getGroupData() {
        return groupData;
    }

    public List<S> getChildDatas() {
        return childDatas;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
