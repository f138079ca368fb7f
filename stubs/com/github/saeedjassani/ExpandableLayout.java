// Stand-in for ExpandableLayout (com.github.saeedjassani, not served here): the first child is a header whose tap shows or hides the rest.
package com.github.saeedjassani;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stacks children vertically; tapping the first child calls the listener before flipping the
 * state, then shows or hides every later child, and each child added later starts in that state.
 */
public class ExpandableLayout extends LinearLayout {
    private boolean expanded;
    private OnHeaderClickListener headerClickListener;

    /** Header-click listener. */
    public interface OnHeaderClickListener {
        void onHeaderClick(View headerView);
    }

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    /** The listener reads the state from before its tap. */
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (indexOfChild(child) == 0) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View header) {
                    if (headerClickListener != null) headerClickListener.onHeaderClick(header);
                    expanded = !expanded;
                    for (int i = 1; i < getChildCount(); i++) {
                        getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
                    }
                }
            });
        } else {
            child.setVisibility(expanded ? VISIBLE : GONE);
        }
    }
}
