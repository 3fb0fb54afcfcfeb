/*
 * Extends Bean with a list of DataBean entries, each holding an id, img_src, h5_url,
 * activity_name, an int status and a uv string. Both levels override toString so a whole response
 * can be printed in one call, with the list expanding into each entry's own text.
 */
package cn.selmedor.eyefocus.bean;

import java.util.List;

public class MainFourBean extends Bean {

	@Override
	public String toString() {
		// msg and status are not declared here, so they come from Bean and must be visible to this
		// subclass; data prints through List.toString, which calls DataBean.toString for each
		// element, or prints null when the list was never set.
		return "MainFourBean{" +
				"data=" + data +
				", msg='" + msg + '\'' +
				", status=" + status +
				'}';
	}

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {

		private int id;
		private String img_src;
		private String h5_url;
		private String activity_name;
		/**
		 * Separate from the status printed by the outer toString, which belongs to Bean.
		 */
		private int status;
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

		public String getImg_src() {
			return img_src;
		}

		public int getStatus() {
			return status;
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

		public void setImg_src(String img_src) {
			this.img_src = img_src;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setUv(String uv) {
			this.uv = uv;
		}

		@Override
		public String toString() {
			// String fields are wrapped in single quotes and a null one prints as 'null'; for id 3
			// with only h5_url set to "x" the result begins DataBean{id=3, img_src='null',
			// h5_url='x'.
			return "DataBean{" +
					"id=" + id +
					", img_src='" + img_src + '\'' +
					", h5_url='" + h5_url + '\'' +
					", activity_name='" + activity_name + '\'' +
					", status=" + status +
					", uv='" + uv + '\'' +
					'}';
		}
	}
}
