/*
 * Holds the order table name: "porder_" followed by the configured game union.
 */
package cn.m4399.recharge.provider.order;

import android.provider.BaseColumns;

import cn.m4399.recharge.RechargeSettings;

public final class OrderTable implements BaseColumns {
    public static final String tableName = "porder_" + RechargeSettings.getSettings().getGameUnion();
}
