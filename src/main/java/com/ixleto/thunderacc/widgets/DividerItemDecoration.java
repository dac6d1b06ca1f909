/*
 * Fixes the orientation to VERTICAL so callers pass only a Context. The line itself comes from the
 * theme's list divider.
 */
package com.ixleto.thunderacc.widgets;

import android.content.Context;

/**
 * A line between the rows of a vertical list.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
