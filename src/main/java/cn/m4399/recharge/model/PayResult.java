/*
 * A Parcelable record of one payment's outcome: channel id, result code, message, order id,
 * channel name and flag. A static table maps result codes to string-resource names, which
 * getResultMessage resolves to text, and isSuccess counts two codes as paid. The write and read
 * order of the parcel methods must stay in step.
 */
package cn.m4399.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * The result of a payment.
 */
public class PayResult implements Parcelable {

	/**
	 * This holds resource names rather than text; they are resolved through FtnnRes only when a
	 * message is asked for, so the text follows the context's locale.
	 */
	static SparseArray<String> resultMessages = new SparseArray<String>();
	static {
		resultMessages.put(9000, "m4399_rec_result_success");
		resultMessages.put(9001, "m4399_rec_result_delay");
		resultMessages.put(5003, "m4399_rec_result_console_success");
		resultMessages.put(5004, "m4399_rec_result_console_unpaid");
		resultMessages.put(5005, "m4399_rec_result_console_sign_error");
		resultMessages.put(7001, "m4399_rec_result_pay_failed");
		resultMessages.put(7002, "m4399_rec_result_exchange_failed");
		resultMessages.put(7003, "m4399_rec_result_backend_error");
		resultMessages.put(3002, "m4399_rec_result_no_result");
		resultMessages.put(3003, "m4399_rec_result_network_error");
		resultMessages.put(7020, "m4399_rec_result_unknown");
	}

	/** The pay channel. */
	private int id;
	private int code;
	private String msg;
	private String orderId;
	private String channelName;
	private int flag;

	public PayResult(int id, int code, String msg, String orderId, String channelName, int flag) {
		this.id = id;
		this.code = code;
		this.msg = msg;
		this.orderId = orderId;
		this.channelName = channelName;
		this.flag = flag;
	}

	/**
	 * The text of a result code, a generic failure for a code without its own.
	 */
	public static String getResultMessage(Context context, int code) {
		// Code 3003 resolves "m4399_rec_result_network_error"; a code missing from the table, such
		// as 1234, falls back to "m4399_rec_result_failed_pay_online".
		return context.getString(FtnnRes.RString(resultMessages.get(code, "m4399_rec_result_failed_pay_online")));
	}

	public boolean isSuccess() {
		// Only plain success and console success count; 9001 (delayed) has a message of its own
		// but is not a success.
		return code == 9000 || code == 5003;
	}

	public int getId() {
		return id;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOrderId() {
		return orderId;
	}

	@Override
	public String toString() {
		return "PayResult [id=" + id + ", code=" + code + ", msg=" + msg + ", orderId=" + orderId
				+ ", channelName=" + channelName + ", flag=" + flag + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written in the order id, code, msg, orderId, channelName, flag, and
		// createFromParcel reads them in that same order, so adding a field means changing both.
		dest.writeInt(id);
		dest.writeInt(code);
		dest.writeString(msg);
		dest.writeString(orderId);
		dest.writeString(channelName);
		dest.writeInt(flag);
	}

	public static final Parcelable.Creator<PayResult> CREATOR = new Parcelable.Creator<PayResult>() {

		@Override
		public PayResult createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so the reads follow writeToParcel's
			// order, which is also the constructor's parameter order.
			return new PayResult(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
					in.readInt());
		}

		@Override
		public PayResult[] newArray(int size) {
			return new PayResult[size];
		}
	};
}
