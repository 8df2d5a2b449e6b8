/*
 * Builds a system notification for a finished recharge order, with wording chosen by whether the
 * order succeeded. build first checks that the context is a live Activity. It then fills a
 * NotificationCompat builder from localized resource strings, the app's own icon and a shared
 * running counter; the ticker is formatted with the game name and the text with the order subject.
 * Tapping the notification opens the host app's launch activity on success, or a view intent for
 * the after-sales page on failure.
 */
package cn.m4399.recharge.control.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Notification builder.
 *
 */
public class NotificationBuilder {
    /**
     * Shared by all builders in the process and never reset here, so each built notification shows
     * a number one higher than the last; the first one shows 1.
     */
    private static int notificationCount = 0;

    /**
     * Returns null instead of a notification when the context is not an Activity or the Activity
     * is finishing, so callers must check the result before posting it.
     */
    public Notification build(Context context, HistoryOrder order) {
        // Unsupported context, ignored.
        if (!(context instanceof Activity) || context == null) {
            return null;
        }
        // Activity-Context is exited, it can be not shown on the screen.
        if (((Activity) context).isFinishing()) {
            return null;
        }

        final boolean isSuccess = order.isSuccess();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setTicker(getTickerText(isSuccess))
            .setSmallIcon(FtnnRes.RDrawable("m4399_rec_small_ftnn_logo"))
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getAppIcon(context)))
            .setContentTitle(getContentTitle(isSuccess))
            .setContentText(getContentText(order.getSubject(), isSuccess))
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setNumber(++notificationCount);
        // Request code 0 is reused for every notification, and FLAG_CANCEL_CURRENT cancels an
        // existing matching PendingIntent before making the new one.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, createContentIntent(context, isSuccess),
            PendingIntent.FLAG_CANCEL_CURRENT));

        return builder.build();
    }

    /**
     * Looks up the resource id of this package's own application icon; on NameNotFoundException it
     * prints the trace and returns 0.
     */
    private int getAppIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String getTickerText(boolean isSuccess) {
        String name = RechargeSettings.getSettings().getGameName();
        name = String.format(getString(isSuccess ? "m4399_rec_ntf_ticker_text_success"
            : "m4399_rec_ntf_ticker_text_failed"), name);

        return name;
    }

    private String getContentTitle(boolean isSuccess) {
        return isSuccess ? getString("m4399_rec_ntf_content_title_success")
            : getString("m4399_rec_ntf_content_title_failed");
    }

    private String getContentText(String subject, boolean isSuccess) {
        // Every "+" in the subject becomes the localized conjunction before formatting, so a
        // subject such as "A+B" is shown as A, the conjunction word, then B.
        String name = subject.replace("+", getString("m4399_rec_ntf_content_and"));

        return String.format(
            getString(isSuccess ? "m4399_rec_ntf_content_success_text" : "m4399_rec_ntf_content_failed_text"),
            name);
    }

    private Intent createContentIntent(Context context, boolean success) {
        Intent intent = new Intent();
        Uri data;

        if (success) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            FtnnLog.v("InqNtfBuilder", "Success intent: [" + intent.getAction() + ", " + intent.getPackage() + "]");
        } else {
            String afterSaleUrl = RechargeSettings.getSettings().getAfterSalesUrl();
            // Uses a built-in forum address when no after-sales URL is configured.
            if (StringUtils.isEmpty(afterSaleUrl)) {
                afterSaleUrl = "http://forum.gamepay.example/forums-thread-tagid-81906-id-44627948.html";
            }
            data = Uri.parse(afterSaleUrl);
            intent = new Intent(Intent.ACTION_VIEW, data);
        }

        return intent;
    }

    private String getString(String key) {
        return FtnnRes.RStringStr(key);
    }
}
