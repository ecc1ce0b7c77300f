// Replacement for the expandable-RecyclerView library's list entry, written for this project:
// one group (group data, children, expanded flag) of the grouped list.
package drawthink.expandablerecyclerview.bean;

import java.util.List;

public class RecyclerViewData<T, S> {
    private final GroupItem<T, S> groupItem;

    public RecyclerViewData(T groupData, List<S> childDatas, boolean isExpand) {
        groupItem = new GroupItem<>(groupData, childDatas, isExpand);
    }

    public GroupItem<T, S> getGroupItem() {
        return groupItem;
    }
}
