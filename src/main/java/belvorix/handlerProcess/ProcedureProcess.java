/*
 * Servlet that runs a stored procedure named by the request path. For each request it reads the
 * session's JDBC map, asks the configured OperationJDBCMapKey class for a key and resolves the
 * JDBC name. It then passes a ProcessEntrance and a DynamicQueryProcedure to doProcess. Failures
 * go to exceptionProcess, and the connection is closed in finally.
 */
package belvorix.handlerProcess;

import belvorix.util.RuntimeExceptionHandler;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 存储过程查询(会话模式),/<存储过程名>.<扩展名> 执行DynamicQueryProcedure
 * 在web.xml配置
 * OperationJDBCMapKey.Imp--通过实现OperationJDBCMapKey在Session X_JDBC中找出JDBCKey
 */
public class ProcedureProcess extends AbstractProcess {
	private String OperationJDBCMapKeyPath;//提取JDBCKey的类名称，必须实现OperationJDBCMapKey

	@Override
	public void init(ServletConfig conf) throws ServletException {
		super.init(conf);
		// A missing init parameter stops servlet startup, because every request needs this class.
		this.OperationJDBCMapKeyPath = conf.getInitParameter("OperationJDBCMapKey.Imp");
		if (this.OperationJDBCMapKeyPath == null)
			throw new ServletException("还没有在web.xml文件设置OperationJDBCMapKey.Imp参数");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void process(HttpServletRequest request, HttpServletResponse response, Map<String, String> params, List<UploadFile> fileParams) {
		ProcessEntrance pe = null;
		try {
			String processPath = request.getServletPath();
			// Strips the leading slash and everything from the last dot, so /CustomerGrid.do gives
			// CustomerGrid.
			String procedureName = processPath.substring(1, processPath.lastIndexOf("."));
			HttpSession session = getSession(request);
			Map<String, String> jdbc = (Map<String, String>) session.getAttribute(StaticConstant._JDBC_Name);
			// A null map stops the request before any database work is done.
			if (jdbc == null)
				throw new RuntimeExceptionHandler("在session中还没有设定能操作的业务数据库,不能做任何操作");
			OperationJDBCMapKey operationDBKey = getOperationJDBCMapKey(this.OperationJDBCMapKeyPath);
			if (operationDBKey == null)
				throw new RuntimeExceptionHandler("找不到提取JDBCKey的类名称[" + this.OperationJDBCMapKeyPath + "]");
			String jdbcKey = operationDBKey.getKey(params);
			String jdbcname = jdbc.get(jdbcKey);
			if (jdbcname == null)
				throw new RuntimeExceptionHandler("在Session中的JDBCMap找不到Key[" + jdbcKey + "]的JDBC名称");
			pe = new ProcessEntrance(getLoginUser(session), getPageInfo(request), jdbcname, request);
			doProcess(response.getWriter(), new DynamicQueryProcedure(pe, procedureName), pe, params);
		} catch (Exception ex) {
			exceptionProcess(response, ex);
		} finally {
			// pe stays null when an earlier step throws, so only an entrance that was created gets
			// closed.
			if (pe != null)
				pe.closeConnection();
		}
	}
}
