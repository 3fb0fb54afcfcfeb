/*
 * Holds a reply with a second status nested under data, separate from the inherited one; Gson
 * fills both by field name.
 */
package cn.selmedor.eyefocus.bean;

public class CsjSwitchBean extends Bean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	/**
	 * status 1 switches the ads on.
	 */
	public static class DataBean {

		/**
		 * Read with getData().getStatus(), not getStatus(), which returns the envelope's own
		 * status.
		 */
		private int status;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
