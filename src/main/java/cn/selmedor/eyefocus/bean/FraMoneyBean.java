/*
 * Plain Serializable record of five int fields (id, left, money, sta, top) with getters and
 * setters.
 */
package cn.selmedor.eyefocus.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java serialization, such as into a Bundle;
 * every field is a primitive int, so nothing else has to be serializable.
 */
public class FraMoneyBean implements Serializable {

	private int id;
	private int left;
	private int money;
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

	public void setSta(int sta) {
		this.sta = sta;
	}

	public void setTop(int top) {
		this.top = top;
	}
}
