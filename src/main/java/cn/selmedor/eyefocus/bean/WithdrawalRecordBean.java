/*
 * Holds a reply listing past withdrawals. Each entry has three strings, and getData returns the
 * list as Gson built it, or null when the reply has no data.
 */
package cn.selmedor.eyefocus.bean;

import java.util.List;

public class WithdrawalRecordBean extends Bean {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * out_type is "wechat" or "alipay".
	 */
	public static class DataBean {

		/**
		 * Amount and time are stored exactly as received, so any number or date parsing is left to
		 * the caller.
		 */
		private String cash;
		private String create_time;
		private String out_type;

		public String getCash() {
			return cash;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getOut_type() {
			return out_type;
		}

		public void setCash(String cash) {
			this.cash = cash;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setOut_type(String out_type) {
			this.out_type = out_type;
		}
	}
}
