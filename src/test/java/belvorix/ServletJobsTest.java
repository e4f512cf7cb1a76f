/*
 * Drives the web app started by WebTestBase over HTTP to check URL permissions, the guest export
 * refusal, the .sec and .sign request modes, AutoProcess start-up jobs and init checks, and .proc
 * grid queries. Tests log in through the captcha-backed login helper and call newClient to drop
 * the session when a step must run as another user or with no login. Some checks look past HTTP:
 * they read servlet context attributes and the app's in-memory H2 tables, or capture
 * BusinessProcess log output. NoDBTask and binaryGrid are reached by name, through an AutoProcess
 * config and an H2 alias.
 */
package belvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.net.http.HttpRequest;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import belvorix.handlerProcess.AutoProcess;
import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.BusinessProcess;
import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;
import belvorix.util.StaticFunction;

/**
 * W3 权限和登录信息验证,W4 安全模式和签名模式,W9 AutoProcess,W11 存储过程查询
 */
public class ServletJobsTest extends WebTestBase {
	/**
	 * Export marker query parameter, kept percent-encoded so it can be appended to a URL as is.
	 */
	private static final String EXPORT = "%23%23%23%23exportfilename%23%23%23%23=x";

	/**
	 * Requests the path with the export marker and returns the Content-Type header; Optional.get
	 * throws NoSuchElementException if the server sends none.
	 */
	private String exportContentType(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path + "?" + EXPORT))).headers().firstValue("Content-Type").get();
	}

	@Test
	public void permissionAndLoginInforValidate() throws Exception {
		login("guest", "123456");
		// A guest may not post to FileUpload.do, while CustomerList.do answers with success.
		assertEquals("{'success':false,'msg':'没有权限访问此URL[/FileUpload.do]'}", post("/FileUpload.do", "a=1"));
		assertTrue(get("/CustomerList.do").startsWith("{'success':true,"));
		//信息中请求带来的文字要转义
		assertTrue(get("/A'B.do").startsWith("{'success':false,'msg':'找不到处理事件的方法名称[A\\'B]"));
		// The app keeps a VURL map in the servlet context; the test expects FileUpload.do mapped
		// to TRUE and CustomerList.do to FALSE.
		@SuppressWarnings("unchecked")
		Map<String, Boolean> vurl = (Map<String, Boolean>) context.getServletContext().getAttribute("VURL");
		assertEquals(Boolean.TRUE, vurl.get("FileUpload.do"));
		assertEquals(Boolean.FALSE, vurl.get("CustomerList.do"));
		//访客只在CustomerList.do上验证登录信息
		assertEquals("{'success':false,'msg':'访客不能导出数据'}", get("/CustomerList.do?" + EXPORT));
		// The same guest session still gets the Excel content type when exporting UserList.sec.
		assertEquals("application/vnd.ms-excel", exportContentType("/UserList.sec"));

		// A fresh cookie store drops the guest session, so the admin login starts a new one.
		newClient();
		login("admin", "123456");
		// Admin passes the permission check and reaches the upload handler, which reports that no
		// file was sent.
		assertTrue(post("/FileUpload.do", "a=1").contains("没有上传文件"));
		assertEquals("application/vnd.ms-excel", exportContentType("/CustomerList.do"));
	}

	@Test
	public void securityAndSignatureModes() throws Exception {
		login("admin", "123456");
		// A logged-in admin gets the .sec URL's rows as JSON.
		assertEquals("{'success':true,'data':[{'UserID':'admin','UserName':'管理员'},{'UserID':'guest','UserName':'访客'}]}", get("/UserList.sec"));

		// Signature requests run without any login session.
		newClient();
		StringWriter logged = new StringWriter();
		// Captures BusinessProcess log lines in memory so the last assertion can inspect what was
		// logged.
		Logger.getLogger(BusinessProcess.class).addAppender(new WriterAppender(new SimpleLayout(), logged));
		// Signs the parameters with a wrong trailing value, so the server's check must fail.
		String sign = StaticFunction.MD5("AppID=app1&Name=C&wrong");
		assertEquals("{'success':false,'msg':'签名验证失败'}", get("/CustomerList.sign?AppID=app1&Name=C&sign=" + sign));
		sign = "230d3c5e2ea97c98a3b353cf3280b921";//echo -n 'AppID=app1&Name=李&secret1' | md5sum
		// Name is sent percent-encoded as UTF-8 while the signature covers the plain text in the
		// comment above, so the server checks the decoded value.
		assertTrue(get("/CustomerList.sign?AppID=app1&Name=%E6%9D%8E&sign=" + sign).contains("'CustomerID':'C002'"));
		// The same valid signature fails once AppID changes.
		assertEquals("{'success':false,'msg':'签名验证失败'}", get("/CustomerList.sign?AppID=app2&Name=C&sign=" + sign));
		//日志中只有参数名
		assertTrue(logged.toString(), logged.toString().contains("[AppID, sign, Name]") && !logged.toString().contains(sign));
	}

	@Test
	public void autoProcess() throws Exception {
		// AutoOnce has already run once at web app start-up and written its TaskLog row as user
		// auto.
		assertEquals("1", queryDB("business", "select count(*) from TaskLog where TaskName='AutoOnce' and UserID='auto'"));
		// Gives the periodic task time to log at least twice.
		Thread.sleep(2500);
		assertTrue(Integer.parseInt(queryDB("business", "select count(*) from TaskLog where TaskName='AutoPeriod'")) >= 2);
		// Each bad init parameter must make init throw ServletException with the given message;
		// 25:00:00 is rejected as a time.
		assertInitFails("Auto.period", "0", "还没有在web.xml文件中的Auto.period参数必须是大于零");
		assertInitFails("Auto.delay", "25:00:00", "在web.xml文件中的Auto.delay参数只能配置正整数或时间[HH:MM:SS]");
		assertInitFails("Auto.parameter", "{x", "在web.xml文件中的Auto.parameter参数必须是JSON对象");

		//没有Auto.jdbc时业务类也执行:一次,或按周期执行到destroy为止
		autoProcess("belvorix", "ServletJobsTest$NoDBTask", null);
		// Checked right after init returns, so the single run has finished by then; the counter is
		// static and keeps counting across the later calls.
		assertEquals(1, NoDBTask.runs.get());
		// With period 50 the total, the run above included, must exceed 3 within the 300 ms sleep.
		AutoProcess period = autoProcess("belvorix", "ServletJobsTest$NoDBTask", "50");
		Thread.sleep(300);
		// After destroy and a short pause for a run already under way, the count must stay fixed
		// for another 200 ms.
		period.destroy();
		Thread.sleep(100);
		int runs = NoDBTask.runs.get();
		assertTrue(runs > 3);
		Thread.sleep(200);
		assertEquals(runs, NoDBTask.runs.get());
	}

	/**
	 * Business class that only counts calls; AutoProcess gets just its class name, so the test
	 * reads results through the static counter.
	 */
	public static class NoDBTask implements BusinessLogicalInterface {
		static AtomicInteger runs = new AtomicInteger();

		/**
		 * Ignores its arguments and always reports success.
		 */
		public boolean process(Map<String, String> params, DBEntranceInterface dbEntrance, LoginUser loginUser) {
			runs.incrementAndGet();
			return true;
		}

		public String getResultString() {
			return null;
		}
	}

	/**
	 * fail() throws AssertionError, which the catch does not take, so an init that returns
	 * normally fails the test.
	 */
	private void assertInitFails(String name, String value, String message) {
		try {
			// Business.path and Auto.class name the app's AutoTask; only the named parameter
			// varies.
			new AutoProcess().init(config(name, value, "belvorix.businessProcess", "AutoTask"));
			fail();
		} catch (ServletException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * A null period leaves Auto.period unset, which the test expects to mean a single run.
	 */
	private AutoProcess autoProcess(String path, String autoClass, String period) throws ServletException {
		AutoProcess auto = new AutoProcess();
		auto.init(config("Auto.period", period, path, autoClass));
		return auto;
	}

	/**
	 * The tested name is checked first, so it wins even if it equals Business.path or Auto.class;
	 * every other name gives null.
	 */
	private ServletConfig config(String name, String value, String path, String autoClass) {
		return new ServletConfig() {
			public String getServletName() {
				return "bad";
			}

			// Shares the running web app's context, so AutoProcess sees the same attributes as the
			// servlets.
			public ServletContext getServletContext() {
				return context.getServletContext();
			}

			public String getInitParameter(String n) {
				return n.equals(name) ? value : n.equals("Business.path") ? path : n.equals("Auto.class") ? autoClass : null;
			}

			public Enumeration<String> getInitParameterNames() {
				return null;
			}
		};
	}

	/**
	 * Bound to H2 as the BinaryGrid alias in procedureGrid; returns one row whose column B is
	 * binary, which the test expects as the string AB.
	 */
	public static ResultSet binaryGrid(Connection conn, String p) throws SQLException {
		return conn.createStatement().executeQuery("select X'4142' B");
	}

	@Test
	public void procedureGrid() throws Exception {
		login("admin", "123456");
		// P1 is percent-encoded UTF-8; exactly one customer matches.
		String json = get("/CustomerGrid.proc?P1=%E5%BC%A0");
		// Rows come wrapped in rowlinenumber and rowendlinenumber fields, and the field metadata
		// follows the data.
		assertTrue(json, json.startsWith("{'success':true,'total':1,'data':[{'rowlinenumber':'1','客户编号':'C001','名称':'张三','金额':100.5,'Vip':true,'rowendlinenumber':'1'}],'fields':["));
		// The numeric column gets a number format, numbercolumn type and right alignment in its
		// field description.
		assertTrue(json, json.contains("{'text':'金额','dataIndex':'金额','format':'0.00','xtype':'numbercolumn','align':'right'}"));
		// A missing procedure gives an error with the quote in its name escaped.
		assertEquals("{'success':false,'msg':'存储过程[No\\'Such]不存在'}", get("/No'Such.proc?P1=x"));
		//二进制列按字符串输出
		queryDB("business", "create alias if not exists BinaryGrid for 'belvorix.ServletJobsTest.binaryGrid'");
		json = get("/BinaryGrid.proc?P1=x");
		assertTrue(json, json.contains("'data':[{'rowlinenumber':'1','B':'AB','rowendlinenumber':'1'}]"));
		// With no parameters the server refuses to query.
		assertEquals("{'success':false,'msg':'不能没有设置任何条件的情况下查询数据'}", get("/CustomerGrid.proc"));
	}
}
