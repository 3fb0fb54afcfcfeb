package cn.selmedor.eyefocus.bean;

import java.util.List;

/**
 * data stays null until set. Each entry is one option the user can pick.
 */
public class TxItemBean extends Bean {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * One withdrawal option: id is sent as opid, cash is the amount in yuan.
	 */
	public static class DataBean {

		/**
		 * Both are strings, so cash such as "0.3" must be parsed before any sum.
		 */
		private String cash;
		private String id;

		public String getCash() {
			return cash;
		}

		public String getId() {
			return id;
		}

		public void setCash(String cash) {
			this.cash = cash;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
