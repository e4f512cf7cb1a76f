package belvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.junit.Test;

import belvorix.handlerProcess.AutoProcess;
import belvorix.util.StaticFunction;

/**
 * W3 权限和登录信息验证,W4 安全模式和签名模式,W9 AutoProcess,W11 存储过程查询
 */
public class ServletJobsTest extends WebTestBase {
	private static final String EXPORT = "%23%23%23%23exportfilename%23%23%23%23=x";

	private String exportContentType(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path + "?" + EXPORT))).headers().firstValue("Content-Type").get();
	}

	@Test
	public void permissionAndLoginInforValidate() throws Exception {
		login("guest", "123456");
		assertEquals("{'success':false,'msg':'没有权限访问此URL[/FileUpload.do]'}", post("/FileUpload.do", "a=1"));
		assertTrue(get("/CustomerList.do").startsWith("{'success':true,"));
		@SuppressWarnings("unchecked")
		Map<String, Boolean> vurl = (Map<String, Boolean>) context.getServletContext().getAttribute("VURL");
		assertEquals(Boolean.TRUE, vurl.get("FileUpload.do"));
		assertEquals(Boolean.FALSE, vurl.get("CustomerList.do"));
		//访客只在CustomerList.do上验证登录信息
		assertEquals("{'success':false,'msg':'访客不能导出数据'}", get("/CustomerList.do?" + EXPORT));
		assertEquals("application/vnd.ms-excel", exportContentType("/UserList.sec"));

		newClient();
		login("admin", "123456");
		assertTrue(post("/FileUpload.do", "a=1").contains("没有上传文件"));
		assertEquals("application/vnd.ms-excel", exportContentType("/CustomerList.do"));
	}

	@Test
	public void securityAndSignatureModes() throws Exception {
		login("admin", "123456");
		assertEquals("{'success':true,'data':[{'UserID':'admin','UserName':'管理员'},{'UserID':'guest','UserName':'访客'}]}", get("/UserList.sec"));

		newClient();
		String sign = StaticFunction.MD5("AppID=app1&Name=C&wrong");
		assertEquals("{'success':false,'msg':'签名验证失败'}", get("/CustomerList.sign?AppID=app1&Name=C&sign=" + sign));
		sign = StaticFunction.MD5("AppID=app1&Name=李&secret1");
		assertTrue(get("/CustomerList.sign?AppID=app1&Name=%E6%9D%8E&sign=" + sign).contains("'CustomerID':'C002'"));
		assertEquals("{'success':false,'msg':'签名验证失败'}", get("/CustomerList.sign?AppID=app2&Name=C&sign=" + sign));
	}

	@Test
	public void autoProcess() throws Exception {
		assertEquals("1", queryDB("business", "select count(*) from TaskLog where TaskName='AutoOnce' and UserID='auto'"));
		Thread.sleep(2500);
		assertTrue(Integer.parseInt(queryDB("business", "select count(*) from TaskLog where TaskName='AutoPeriod'")) >= 2);
		assertInitFails("Auto.period", "0", "还没有在web.xml文件中的Auto.period参数必须是大于零");
		assertInitFails("Auto.delay", "25:00:00", "在web.xml文件中的Auto.delay参数只能配置正整数或时间[HH:MM:SS]");
	}

	private void assertInitFails(String name, String value, String message) {
		try {
			new AutoProcess().init(new ServletConfig() {
				public String getServletName() {
					return "bad";
				}

				public ServletContext getServletContext() {
					return context.getServletContext();
				}

				public String getInitParameter(String n) {
					return n.equals(name) ? value : n.equals("Business.path") ? "belvorix.businessProcess" : n.equals("Auto.class") ? "AutoTask" : null;
				}

				public Enumeration<String> getInitParameterNames() {
					return null;
				}
			});
			fail();
		} catch (ServletException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void procedureGrid() throws Exception {
		login("admin", "123456");
		String json = get("/CustomerGrid.proc?P1=%E5%BC%A0");
		assertTrue(json, json.startsWith("{'success':true,'total':1,'data':[{'rowlinenumber':'1','客户编号':'C001','名称':'张三','金额':100.5,'Vip':true,'rowendlinenumber':'1'}],'fields':["));
		assertTrue(json, json.contains("{'text':'金额','dataIndex':'金额','format':'0.00','xtype':'numbercolumn','align':'right'}"));
		assertEquals("{'success':false,'msg':'存储过程[NoSuch]不存在'}", get("/NoSuch.proc?P1=x"));
		assertEquals("{'success':false,'msg':'不能没有设置任何条件的情况下查询数据'}", get("/CustomerGrid.proc"));
	}
}
