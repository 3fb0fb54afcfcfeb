/*
 * Extends Bean with one nested DataBean holding three long amounts (balance, tgold, total) and a
 * double cashBalance.
 */
package cn.selmedor.eyefocus.bean;

public class WalletBean extends Bean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public static class DataBean {

		private long balance;
		/**
		 * The only floating-point amount; the other three are whole longs, so mixing them in
		 * arithmetic promotes the result to double.
		 */
		private double cashBalance;
		private long tgold;
		private long total;

		public long getBalance() {
			return balance;
		}

		public double getCashBalance() {
			return cashBalance;
		}

		public long getTgold() {
			return tgold;
		}

		public long getTotal() {
			return total;
		}

		public void setBalance(long balance) {
			this.balance = balance;
		}

		public void setCashBalance(double cashBalance) {
			this.cashBalance = cashBalance;
		}

		public void setTgold(long tgold) {
			this.tgold = tgold;
		}

		public void setTotal(long total) {
			this.total = total;
		}
	}
}
