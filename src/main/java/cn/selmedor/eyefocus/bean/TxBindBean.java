package cn.selmedor.eyefocus.bean;

public class TxBindBean extends Bean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	/**
	 * Null data or an empty account means no Alipay account is bound.
	 */
	public static class DataBean {

		private String alipayAccount;
		private String alipayName;

		public String getAlipayAccount() {
			return alipayAccount;
		}

		public String getAlipayName() {
			return alipayName;
		}

		public void setAlipayAccount(String alipayAccount) {
			this.alipayAccount = alipayAccount;
		}

		public void setAlipayName(String alipayName) {
			this.alipayName = alipayName;
		}
	}
}
