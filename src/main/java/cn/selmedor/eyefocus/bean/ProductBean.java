/*
 * Holds a reply listing products. Each entry has an int id and four strings: image, introduction,
 * title and link. Gson maps the JSON keys to these field names. getData returns the parsed list as
 * is, or null when data is missing.
 */
package cn.selmedor.eyefocus.bean;

import java.util.List;

public class ProductBean extends Bean {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {

		/**
		 * A primitive int, so a missing or null id reads as 0 rather than null.
		 */
		private int id;
		private String img;
		private String introduce;
		private String title;
		private String url;

		public int getId() {
			return id;
		}

		public String getImg() {
			return img;
		}

		public String getIntroduce() {
			return introduce;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public void setIntroduce(String introduce) {
			this.introduce = introduce;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
