/*
 * Adds an int days count and an int isSign value to the fields inherited from Bean.
 */
package cn.selmedor.eyefocus.bean;

public class DailyBean extends Bean{

	private int days;
	private int isSign;

	public int getDays() {
		return days;
	}

	public int getIsSign() {
		return isSign;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}
}
