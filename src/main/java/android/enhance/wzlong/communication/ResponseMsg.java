/*
 * Holds one reply from the service as a mutable bean: an integer code, a data string and a session
 * id string, each read and written through its own getter and setter.
 */
package android.enhance.wzlong.communication;

/**
 * The service's answer envelope: {"code":..,"data":..,"jsessionid":..}.
 */
public class ResponseMsg {
	private int code;
	private String data;
	private String jsessionid;

	public ResponseMsg() {}

	/**
	 * Sets code and data only; jsessionid stays null until setJsessionid is called.
	 */
	public ResponseMsg(Object source, int code, String data) {
		this.code = code;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getJsessionid() {
		return jsessionid;
	}

	public void setJsessionid(String jsessionid) {
		this.jsessionid = jsessionid;
	}
}
