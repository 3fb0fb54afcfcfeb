/*
 * Extends Bean with a single nested DataBean holding a requestId, an int result, an smsMsg and a
 * verification_key, each only stored and returned.
 */
package cn.selmedor.eyefocus.bean;

public class PhoneCodeBean extends Bean {

	/**
	 * One object rather than a list, unlike most of the other beans; it stays null until setData
	 * is called.
	 */
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public static class DataBean {

		private String requestId;
		/**
		 * Kept as a raw int; no meaning is attached to its values in this class.
		 */
		private int result;
		private String smsMsg;
		private String verification_key;

		public String getRequestId() {
			return requestId;
		}

		public int getResult() {
			return result;
		}

		public String getSmsMsg() {
			return smsMsg;
		}

		public String getVerification_key() {
			return verification_key;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public void setSmsMsg(String smsMsg) {
			this.smsMsg = smsMsg;
		}

		public void setVerification_key(String verification_key) {
			this.verification_key = verification_key;
		}
	}
}
