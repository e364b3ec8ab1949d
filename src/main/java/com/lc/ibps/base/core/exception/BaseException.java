/*
 * Runtime exception that carries a status code and message arguments.
 */
package com.lc.ibps.base.core.exception;

/**
 * <pre>
 * 描述：带状态码与提示参数的运行时异常
 * </pre>
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = -1180958364791830744L;

	private final int code;
	private final Object[] args;

	public BaseException(int code, String msg) {
		// Stores an empty argument array rather than null.
		this(code, msg, new Object[0]);
	}

	public BaseException(int code, String msg, Object... args) {
		super(msg);
		this.code = code;
		this.args = args;
	}

	/**
	 * Calls that pass a Throwable third bind here, because Throwable is more specific than Object,
	 * so it becomes the cause.
	 */
	public BaseException(int code, String msg, Throwable cause, Object... args) {
		super(msg, cause);
		this.code = code;
		this.args = args;
	}

	public int getCode() {
		return code;
	}

}
