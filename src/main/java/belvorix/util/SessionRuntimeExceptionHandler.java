/*
 * Message-only subtype, letting callers catch session failures apart from other runtime errors.
 */
package belvorix.util;

/**
 * 会话异常类,没有会话或还没有登录时抛出
 */
public class SessionRuntimeExceptionHandler extends RuntimeExceptionHandler {
	private static final long serialVersionUID = 1L;

	public SessionRuntimeExceptionHandler(String message) {
		super(message);
	}
}
