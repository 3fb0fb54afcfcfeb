package cn.selmedor.eyefocus.bean;

/**
 * WeChat access-token reply; errcode and errmsg are set only on failure.
 */
public class WX1Bean extends Bean {

	private String access_token;
	private int errcode;
	private String errmsg;
	private int expires_in;
	private String openid;
	private String refresh_token;
	private String scope;
	private String unionid;

	public String getAccess_token() {
		return access_token;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public String getOpenid() {
		return openid;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getScope() {
		return scope;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
