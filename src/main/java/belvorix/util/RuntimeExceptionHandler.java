/*
 * Unchecked exception whose constructors build the message directly, from a wrapped cause, or by
 * joining class, method, cause and processed content.
 */
package belvorix.util;

/**
 * 系统运行时异常类<br/>
 * 信息以"!"开头时,错误信息直接返回给用户;包装另一个异常时,信息为"类名:信息"
 */
public class RuntimeExceptionHandler extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RuntimeExceptionHandler(String message) {
		super(message);
	}

	public RuntimeExceptionHandler(Throwable cause) {
		super(cause);
	}

	public RuntimeExceptionHandler(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param className 出错的类名
	 * @param methodName 出错的方法名
	 * @param detail 出错时处理的内容(SQL语句或JSON字符串等)
	 * @param cause 原始异常
	 */
	public RuntimeExceptionHandler(String className, String methodName, String detail, Throwable cause) {
		// The detail follows a CRLF, so it starts on its own line after the cause text.
		super("类[" + className + "]方法[" + methodName + "]出错:" + cause + "\r\n" + detail, cause);
	}
}
