/*
 * Flat WeChat profile reply. Every field sits at the top level rather than under data, and Gson
 * fills them by name. Strings stay null when their keys are missing.
 */
package cn.selmedor.eyefocus.bean;

/**
 * WeChat user-info reply.
 */
public class WX2Bean extends Bean {

	private String city;
	private String country;
	private String headimgurl;
	private String nickname;
	private String openid;
	private String province;
	/**
	 * An int, unlike the other fields, so a missing value reads as 0 instead of null; the numbers
	 * are not interpreted here.
	 */
	private int sex;
	/**
	 * Kept beside openid as a separate string; nothing in this class relates the two.
	 */
	private String unionid;

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public String getProvince() {
		return province;
	}

	public int getSex() {
		return sex;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
