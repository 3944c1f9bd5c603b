/* Stand-in for the expandable-recyclerview library (see README). */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnChildClickListener;
import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Shows groups as rows, each followed by its children while expanded. Rows are counted in one
 * flat sequence; a click on a group row expands or collapses it. Subclasses say which view types
 * are children and create and bind the holders.
 */
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener, OnChildClickListener {
    public static final int GROUP_VIEW_TYPE = 2;

    private final List<? extends ExpandableGroup> groups;
    private final boolean[] expanded;

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract int getChildViewType(int position, ExpandableGroup group, int childIndex);

    public abstract boolean isChild(int viewType);

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expanded[groups.indexOf(group)];
    }

    /** Expands a collapsed group or collapses an expanded one. */
    public void toggleGroup(ExpandableGroup group) {
        int index = groups.indexOf(group);
        int flatPos = flatPositionOfGroup(index);
        int count = group.getItemCount();
        expanded[index] = !expanded[index];
        // Only the child rows are announced as inserted or removed here; the group row itself is
        // not refreshed, whereas the library's adapter also notifies a change on the group row and
        // returns whether the group ended up expanded.
        if (expanded[index]) {
            notifyItemRangeInserted(flatPos + 1, count);
        } else {
            notifyItemRangeRemoved(flatPos + 1, count);
        }
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        if (flatPos == RecyclerView.NO_POSITION) {
            return false;
        }
        toggleGroup(groups.get(locate(flatPos)[0]));
        return true;
    }

    @Override
    public boolean onChildClick(int flatPos) {
        return flatPos != RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? GROUP_VIEW_TYPE : getChildViewType(position, groups.get(at[0]), at[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isChild(viewType)) {
            CVH holder = onCreateChildViewHolder(parent, viewType);
            holder.setOnChildClickListener(this);
            return holder;
        }
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.setOnGroupClickListener(this);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, groups.get(at[0]));
        } else {
            onBindChildViewHolder((CVH) holder, position, groups.get(at[0]), at[1]);
        }
    }

    private int flatPositionOfGroup(int index) {
        int pos = 0;
        for (int i = 0; i < index; i++) {
            pos += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
        }
        return pos;
    }

    /** The group index and the child index (-1 for the group row) at a flat position. */
    private int[] locate(int flatPos) {
        int pos = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (flatPos == pos) {
                return new int[] {i, -1};
            }
            int children = expanded[i] ? groups.get(i).getItemCount() : 0;
            if (flatPos <= pos + children) {
                return new int[] {i, flatPos - pos - 1};
            }
            pos += 1 + children;
        }
        throw new IndexOutOfBoundsException("position " + flatPos);
    }
}
