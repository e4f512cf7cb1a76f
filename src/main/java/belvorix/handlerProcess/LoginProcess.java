/*
 * Handles login requests, which need no existing login session. init reads the security pool name
 * and the login-information class name from the servlet config, and fails startup if the pool name
 * is missing or the factory returns null for the class. It then publishes the pool name, the
 * optional permission class and an empty URL validation cache in the servlet context. Each request
 * either clears the stored captcha, or checks the one-time captcha and the password through the
 * login-information class. After a successful check it rotates the session ID and stores the user,
 * the connection map and a fresh permission cache in the session.
 */
package belvorix.handlerProcess;

import belvorix.util.RuntimeExceptionHandler;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录处理
 * 在web.xml配置
 * SecurityJDBC.name--安全数据库的连接池名称,登录信息从这个数据库读取
 * LoginInforAction.Imp--登录信息处理类,必须实现LoginInforAction
 * ValidatePermission.Imp--可选配置，URL权限验证类,必须实现ValidatePermission
 * 参数processMethod=initVCode时清除验证码,下次请求验证码图片时重新生成
 */
public class LoginProcess extends AbstractProcess {
	private String LoginInforActionPath;//登录信息处理类
	private String SecurityJDBC;//安全数据库的连接池名称

	@Override
	public void init(ServletConfig conf) throws ServletException {
		super.init(conf);
		this.SecurityJDBC = conf.getInitParameter("SecurityJDBC.name");
		if (this.SecurityJDBC == null)
			throw new ServletException("还没有在web.xml文件设置SecurityJDBC.name参数");
		this.LoginInforActionPath = conf.getInitParameter("LoginInforAction.Imp");
		// The class is created here only to prove it can be; process asks the factory again on
		// every request.
		if (BusinessLogicalFactory.createLoginInforAction(this.LoginInforActionPath) == null)
			throw new ServletException("找不到登录信息处理类[" + this.LoginInforActionPath + "],请在web.xml文件设置LoginInforAction.Imp参数");
		getServletContext().setAttribute(StaticConstant._Security_JDBC_Name, this.SecurityJDBC);
		String validateClass = conf.getInitParameter("ValidatePermission.Imp");
		if (validateClass != null)
			getServletContext().setAttribute(StaticConstant._Validate_Class, validateClass);
		getServletContext().setAttribute(StaticConstant._Validate_URL, new ConcurrentHashMap<String, Boolean>());
	}

	@Override
	protected boolean mustUseSession() {
		return false;
	}

	@Override
	protected void process(HttpServletRequest request, HttpServletResponse response, Map<String, String> params, List<UploadFile> fileParams) {
		ProcessEntrance pe = null;
		try {
			HttpSession session = request.getSession();
			if (StaticConstant._CAPTCHA_Method.equals(request.getParameter(StaticConstant._Process_Method_Name))) {
				// This path runs none of the login checks and still answers with the success
				// reply.
				session.removeAttribute("KAPTCHA_SESSION_KEY");//清除验证码,重新生成
			} else {
				String vcode = (String) session.getAttribute("KAPTCHA_SESSION_KEY");
				// The code is removed before the comparison, so a wrong guess also uses it up and
				// the next attempt needs a new image.
				session.removeAttribute("KAPTCHA_SESSION_KEY");//验证码只能使用一次
				if (vcode == null || !vcode.equals(params.get(StaticConstant._CAPTCHA_Parameter_Name)))
					throw new RuntimeExceptionHandler("!验证码错误");
				String loginCode = params.get(StaticConstant._LoginUser_Parameter_Name);
				LoginInforAction lia = BusinessLogicalFactory.createLoginInforAction(this.LoginInforActionPath);
				pe = new ProcessEntrance(this.SecurityJDBC, request);
				DBEntranceInterface db = pe.getDBEntranceInterface();
				String password = lia.getPassword(loginCode, db);
				String input = params.get(StaticConstant._LoginPassword_Parameter_Name);
				// The stored password is compared with the encrypted input. A null from
				// getPassword or a missing password field gives the same message as a wrong
				// password, so an unknown user is not told apart from a known one.
				if (password == null || input == null || !password.equals(lia.getPasswordEncryptor().encryptPassword(input)))
					throw new RuntimeExceptionHandler("!用户名或密码错误");
				// changeSessionId keeps the same session object under a new ID, so the attributes
				// set below still land on this session.
				request.changeSessionId();//登录后换新的会话ID
				session.setAttribute(StaticConstant._Login_Session_Name, lia.getLoginUser(loginCode, db));
				session.setAttribute(StaticConstant._JDBC_Name, lia.getOperationJDBCMap(loginCode, db));
				session.setAttribute(StaticConstant._Permission_URL, new ConcurrentHashMap<String, Boolean>());
				lia.markLoginTime(loginCode, db);
			}
			PrintWriter pw = response.getWriter();
			pw.print("{'success':true}");
			pw.close();
		} catch (Exception ex) {
			// Every exception, including the two refusals above, goes to exceptionProcess instead
			// of the success reply.
			exceptionProcess(response, ex);
		} finally {
			// pe stays null on the captcha-reset path and when a check fails before it is created,
			// so the connection is closed only when a ProcessEntrance exists.
			if (pe != null)
				pe.closeConnection();
		}
	}
}
