/* Stand-in for the expandable-recyclerview library (see README). */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnChildClickListener;

/** Holder of a child row; a click on the row goes to onClick, which subclasses override. */
public class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected OnChildClickListener listener;

    public ChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onChildClick(getAdapterPosition());
        }
    }
}
