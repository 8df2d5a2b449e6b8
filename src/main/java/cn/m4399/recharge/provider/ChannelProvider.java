/*
 * Loads the pay channels from a raw JSON array resource on the first getChannel call and caches
 * them as a map from channel id to PayOrder for all later lookups. Because getChannel is
 * synchronized, concurrent first calls load the table only once.
 */
package cn.m4399.recharge.provider;

import android.util.SparseArray;

import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay channels, read once from the raw resource m4399_rec_channels.
 */
public class ChannelProvider {

	private static SparseArray<PayOrder> channels;

	public static synchronized PayOrder getChannel(int channelId) {
		if (channels == null) {
			channels = loadChannels();
		}
		// SparseArray.get returns null for an id that is not in the table.
		return channels.get(channelId);
	}

	private static SparseArray<PayOrder> loadChannels() {
		SparseArray<PayOrder> result = new SparseArray<PayOrder>();
		InputStream in = ContextProvider.getAppContext().getResources()
				.openRawResource(FtnnRes.RRaw("m4399_rec_channels"));
		try {
			// The "\A" delimiter makes the Scanner return the whole stream as a single token.
			JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				PayOrder channel = new PayOrder();
				channel.detail.name = json.getString("name");
				channel.config.inputRule = json.getString("input_rule");
				channel.config.notice = json.getString("notice");
				// Every entry needs name, input_rule, notice, maintenance and id. A missing key
				// throws, which ends the loop, and the entries parsed before it stay cached.
				channel.config.maintenance = json.getBoolean("maintenance");
				result.put(json.getInt("id"), channel);
			}
		} catch (JSONException e) {
			FtnnLog.e("ChannelProvider", "Bad channel data: " + e.getMessage());
		}
		return result;
	}
}
