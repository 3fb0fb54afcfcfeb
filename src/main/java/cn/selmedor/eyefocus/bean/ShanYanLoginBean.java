package cn.selmedor.eyefocus.bean;

/**
 * Login reply; the token sits beside msg and status, not in a data object.
 */
public class ShanYanLoginBean extends Bean {

	/**
	 * A null or empty token is a failed login; GetPhoneTool then shows msg.
	 */
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
