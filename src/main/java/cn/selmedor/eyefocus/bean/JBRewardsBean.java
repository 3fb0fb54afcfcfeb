/*
 * Extends Bean with a list of DataBean records, each holding a convert_time, fname, gname and an
 * int lid, all exposed through plain getters and setters.
 */
package cn.selmedor.eyefocus.bean;

import java.util.List;

public class JBRewardsBean extends Bean {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {

		/**
		 * Kept as a String, so no date parsing or validation happens in this class.
		 */
		private String convert_time;
		private String fname;
		private String gname;
		private int lid;

		public String getConvert_time() {
			return convert_time;
		}

		public String getFname() {
			return fname;
		}

		public String getGname() {
			return gname;
		}

		public int getLid() {
			return lid;
		}

		public void setConvert_time(String convert_time) {
			this.convert_time = convert_time;
		}

		public void setFname(String fname) {
			this.fname = fname;
		}

		public void setGname(String gname) {
			this.gname = gname;
		}

		public void setLid(int lid) {
			this.lid = lid;
		}
	}
}
