/*
 * Wraps a list of DataBean entries on top of Bean, each entry holding an activity_name, an h5_url,
 * an int id and a uv value kept as a String.
 */
package cn.selmedor.eyefocus.bean;

import java.util.List;

public class H5AllBean extends Bean {

	/**
	 * Null until setData is called; getData returns this list itself rather than a copy.
	 */
	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {

		private String activity_name;
		private String h5_url;
		private int id;
		private String uv;

		public String getActivity_name() {
			return activity_name;
		}

		public String getH5_url() {
			return h5_url;
		}

		public int getId() {
			return id;
		}

		public String getUv() {
			return uv;
		}

		public void setActivity_name(String activity_name) {
			this.activity_name = activity_name;
		}

		public void setH5_url(String h5_url) {
			this.h5_url = h5_url;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setUv(String uv) {
			this.uv = uv;
		}
	}
}
