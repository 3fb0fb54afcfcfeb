package cn.selmedor.eyefocus.bean;

public class TxBindBean extends Bean {

	/**
	 * Null here also means no bound account, so check it before calling getAlipayAccount.
	 */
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

		public String getAlipayAccount() {
			return alipayAccount;
		}

		public void setAlipayAccount(String alipayAccount) {
			this.alipayAccount = alipayAccount;
		}
	}
}
