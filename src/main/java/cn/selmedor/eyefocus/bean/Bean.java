package cn.selmedor.eyefocus.bean;

/**
 * Envelope of every reply. The fields are protected because subclasses such as MainFourBean read
 * them directly.
 */
public class Bean {

	/**
	 * msg is null and status 0 until they are set or filled from a reply.
	 */
	protected String msg;
	protected int status;

	public String getMsg() {
		return msg;
	}

	public int getStatus() {
		return status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
