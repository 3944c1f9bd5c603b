/* Stand-in for the expandable-recyclerview library (see README). */
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /** A click on the group row at this flat position; true when it was handled. */
    boolean onGroupClick(int flatPos);
}
