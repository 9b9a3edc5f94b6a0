// Stand-in for StickyDecoration's OnGroupClickListener (com.gavin.com.library.listener).
package com.gavin.com.library.listener;

public interface OnGroupClickListener {
    /** position: first adapter position of the group; id: id of the tapped view in the header. */
    void onClick(int position, int id);
}
