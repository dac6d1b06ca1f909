/*
 * A plain View whose background becomes a coloured oval on each setStatus call. The constructor
 * starts it grey.
 */
package com.ixleto.thunderacc.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round mark in the colour of a node's English status: "Fast" green, "Busy" amber, "Full" red,
 * anything else grey.
 */
public class StatusView extends View {

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // null matches none of the names, so the mark starts in the fallback colour.
        setStatus(null);
    }

    public void setStatus(String statusEn) {
        int color;
        // Compared ignoring case, so "fast" and "FAST" also count. equalsIgnoreCase returns false
        // for null, so null needs no check.
        if ("Fast".equalsIgnoreCase(statusEn)) {
            color = 0xff16a34a;
        } else if ("Busy".equalsIgnoreCase(statusEn)) {
            color = 0xfff59e0b;
        } else if ("Full".equalsIgnoreCase(statusEn)) {
            color = 0xffdc2626;
        } else {
            color = 0xff9ca3af;
        }
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(color);
        setBackground(mark);
    }
}
