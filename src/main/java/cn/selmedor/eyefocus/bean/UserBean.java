/*
 * Holds a user-info reply with one nested object. GetPhoneTool.savePhone reads only its phone
 * field and treats null data or an empty phone as no number to store.
 */
package cn.selmedor.eyefocus.bean;

public class UserBean extends Bean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public static class DataBean {

		private String headimgurl;
		/**
		 * id is kept as a string, not a number, so no numeric parsing happens here.
		 */
		private String id;
		private String phone;

		public String getHeadimgurl() {
			return headimgurl;
		}

		public String getId() {
			return id;
		}

		public String getPhone() {
			return phone;
		}

		public void setHeadimgurl(String headimgurl) {
			this.headimgurl = headimgurl;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}
}
