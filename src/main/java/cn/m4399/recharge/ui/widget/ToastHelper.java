/*
 * Maps a wanted duration onto the two toast lengths: above 2000 ms gives LENGTH_LONG, so 3000 is
 * long while exactly 2000 is short.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast for about the given milliseconds.
 * 
 */
public class ToastHelper {

	public static void show(Context context, String text, int millis) {
		Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId, int millis) {
		show(context, context.getString(resId), millis);
	}
}
