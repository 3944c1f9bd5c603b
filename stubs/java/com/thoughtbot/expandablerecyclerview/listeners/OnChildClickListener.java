/* Stand-in for the expandable-recyclerview library (see README). */
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnChildClickListener {
    /** A click on the child row at this flat position; true when it was handled. */
    boolean onChildClick(int flatPos);
}
