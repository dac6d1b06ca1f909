/*
 * setStatus swaps the button's background and label together. The constructor applies
 * DISCONNECTED, so the connect label shows before any status arrives.
 */
package com.ixleto.thunderacc.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ixleto.thunderacc.R;

/**
 * The round connect control: each status has its own colour and word.
 */
public class ConnectButton extends AppCompatButton {

    public enum STATUS {
        CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING
    }

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setStatus(STATUS.DISCONNECTED);
    }

    /**
     * Each call builds a new oval drawable, because the colour is part of the drawable, and
     * replaces the button's background with it.
     */
    public void setStatus(STATUS status) {
        int color;
        int text;
        switch (status) {
            case CONNECTED:
                color = 0xff16a34a;
                text = R.string.connected;
                break;
            case CONNECTING:
                color = 0xffd97706;
                text = R.string.connecting;
                break;
            case DISCONNECTING:
                color = 0xff6b7280;
                text = R.string.disconnecting;
                break;
            // DISCONNECTED lands here, showing the connect label.
            default:
                color = 0xff2563eb;
                text = R.string.connect;
                break;
        }
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        setBackground(background);
        setText(text);
    }
}
