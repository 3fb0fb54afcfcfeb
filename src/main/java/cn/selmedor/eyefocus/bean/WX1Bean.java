/*
 * Flat WeChat reply: these fields sit at the top level beside msg and status, not under a data
 * object.
 */
package cn.selmedor.eyefocus.bean;

/**
 * WeChat access-token reply; errmsg is set only on failure.
 */
public class WX1Bean extends Bean {

	private String access_token;
	private String errmsg;
	/**
	 * Absent keys stay null; nothing here validates that openid is present.
	 */
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public String getOpenid() {
		return openid;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
