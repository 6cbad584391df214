package com.galretro.wear_file_explorer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts in three looks: a plain message shown for a given time, a success and a failure.
 */
public class ToastCustom {

    public static void message(Context context, String text, int milliseconds) {
        show(context, text, R.color.toast_message, milliseconds);
    }

    public static void success_message(Context context, String text) {
        show(context, text, R.color.toast_success, 2000);
    }

    public static void failure_message(Context context, String text) {
        show(context, text, R.color.toast_failure, 3500);
    }

    /**
     * A toast lasts at most LENGTH_LONG (3.5 s), so it is shown that long and taken down once
     * milliseconds have passed.
     */
    private static void show(Context context, String text, int colorId, int milliseconds) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(context.getColor(colorId));
        view.setPadding(24, 16, 24, 16);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(milliseconds > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, milliseconds);
    }
}
