/*
 * Holds a reply whose data is a list of entries with four string fields each. Gson fills fields by
 * name. A reply without a data key leaves getData null rather than an empty list, so callers must
 * check before iterating.
 */
package cn.selmedor.eyefocus.bean;

import java.util.List;

public class GZHBean extends Bean {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * word and img describe the official account, url and title one of its articles.
	 */
	public static class DataBean {

		/**
		 * All four fields stay null when their keys are absent; nothing here supplies defaults.
		 */
		private String img;
		private String title;
		private String url;
		private String word;

		public String getImg() {
			return img;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getWord() {
			return word;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setWord(String word) {
			this.word = word;
		}
	}
}
