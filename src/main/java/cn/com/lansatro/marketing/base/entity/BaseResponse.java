package cn.com.lansatro.marketing.base.entity;

/**
 * The platform's answer: code "1" for success, msg, and the value asked for.
 */
public class BaseResponse<T> {
	private String code;
	private String msg;
	private T value;

	public boolean isSuccess() {
		return "1".equals(code);
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getValue() {
		return value;
	}
}
