/*
 * Serializable record of per-day step and money counters plus a phone string and a last_time long,
 * carrying a list of DataBean entries. Each entry repeats the id, left, money, sta and top ints of
 * FraMoneyBean and adds a reduce_money int. Nothing here computes or checks these values; they are
 * only stored and read back.
 */
package cn.selmedor.eyefocus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, together with its nested DataBean type.
 */
public class JBBean implements Serializable {

	private int add_step;
	private int last_system_step;
	/**
	 * The only long in the outer class; every other counter is an int.
	 */
	private long last_time;
	private String phone;
	private int today_display_money;
	private int today_reduce_money;
	private int today_step;
	/**
	 * The declared List interface is not itself Serializable, so writing a JBBean succeeds only
	 * when the concrete list assigned here (an ArrayList, for example) is serializable and every
	 * element is too.
	 */
	private List<DataBean> data;

	public int getAdd_step() {
		return add_step;
	}

	public List<DataBean> getData() {
		return data;
	}

	public int getLast_system_step() {
		return last_system_step;
	}

	public long getLast_time() {
		return last_time;
	}

	public String getPhone() {
		return phone;
	}

	public int getToday_display_money() {
		return today_display_money;
	}

	public int getToday_reduce_money() {
		return today_reduce_money;
	}

	public int getToday_step() {
		return today_step;
	}

	public void setAdd_step(int add_step) {
		this.add_step = add_step;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public void setLast_system_step(int last_system_step) {
		this.last_system_step = last_system_step;
	}

	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setToday_display_money(int today_display_money) {
		this.today_display_money = today_display_money;
	}

	public void setToday_reduce_money(int today_reduce_money) {
		this.today_reduce_money = today_reduce_money;
	}

	public void setToday_step(int today_step) {
		this.today_step = today_step;
	}

	/**
	 * Must implement Serializable because JBBean holds these entries in data; without it,
	 * serializing a JBBean with a non-empty list would throw NotSerializableException.
	 */
	public static class DataBean implements Serializable {

		private int id;
		private int left;
		private int money;
		/**
		 * The one field this entry has beyond the FraMoneyBean set; it is stored and returned
		 * unchanged.
		 */
		private int reduce_money;
		private int sta;
		private int top;

		public int getId() {
			return id;
		}

		public int getLeft() {
			return left;
		}

		public int getMoney() {
			return money;
		}

		public int getReduce_money() {
			return reduce_money;
		}

		public int getSta() {
			return sta;
		}

		public int getTop() {
			return top;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setLeft(int left) {
			this.left = left;
		}

		public void setMoney(int money) {
			this.money = money;
		}

		public void setReduce_money(int reduce_money) {
			this.reduce_money = reduce_money;
		}

		public void setSta(int sta) {
			this.sta = sta;
		}

		public void setTop(int top) {
			this.top = top;
		}
	}
}
