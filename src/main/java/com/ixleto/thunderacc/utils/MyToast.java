/*
 * Shows long, centered toasts that use the z_custom_toast layout with an icon and text: show puts
 * the launcher icon beside the text, showWarn uses the ic_warning drawable. The resource-ID
 * overloads load the text with getText, which keeps any styling, and throw
 * Resources.NotFoundException for an unknown ID.
 */
package com.ixleto.thunderacc.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.ixleto.thunderacc.R;

public class MyToast {
    public static void show(Context context, @StringRes int strId) throws Resources.NotFoundException {
        show(context, context.getResources().getText(strId));
    }

    public static void showWarn(Context context, @StringRes int strId) throws Resources.NotFoundException {
        showWarn(context, context.getResources().getText(strId));
    }

    public static void show(Context context, CharSequence text) {
        // Inflated with no parent, so the root's own layout_width and layout_height attributes are
        // not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.z_custom_toast, null);

        ImageView imageView = layout.findViewById(R.id.toast_image);
        imageView.setImageResource(R.mipmap.ic_launcher);

        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(text);

        // A Toast built with its constructor needs a thread with a Looper, so call this from the
        // main thread.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public static void showWarn(Context context, CharSequence text) {
        View layout = LayoutInflater.from(context).inflate(R.layout.z_custom_toast, null);

        ImageView imageView = layout.findViewById(R.id.toast_image);
        imageView.setImageResource(R.drawable.ic_warning);

        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(text);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
