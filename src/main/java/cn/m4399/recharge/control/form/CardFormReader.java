/*
 * Reads the card serial and password typed into a form view and wraps them with the given order in
 * a new CardOrder. If either field is missing from the layout, that value is passed on as null.
 */
package cn.m4399.recharge.control.form;

import android.view.View;
import android.widget.EditText;

import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.FtnnRes;

public class CardFormReader {

	public Order readForm(Order order, View form) {
		String serial = null;
		String passwd = null;

		EditText serialView = (EditText) form.findViewById(FtnnRes.RId("serial"));
		if (serialView != null) {
			serial = serialView.getText().toString();
		}

		EditText passwdView = (EditText) form.findViewById(FtnnRes.RId("passwd"));
		if (passwdView != null) {
			passwd = passwdView.getText().toString();
		}

		return new CardOrder(order, serial, passwd);
	}

}
