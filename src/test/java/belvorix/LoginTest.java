/*
 * Web tests of the login flow through WebTestBase helpers. One test fetches the captcha image,
 * logs in with its code, checks that the session ID changes, pages through the customer list and
 * logs out. The other checks the refusals: no login, wrong captcha, wrong password, unknown user,
 * reused captcha, and a captcha cleared by processMethod=initVCode.
 */
package belvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * W1 登录/退出,W2 会话模式的业务请求,W10 验证码图片
 */
public class LoginTest extends WebTestBase {
	@Test
	public void loginQueryAndLogout() throws Exception {
		HttpResponse<byte[]> image = send(HttpRequest.newBuilder(URI.create(base + "/captcha")));
		assertEquals("image/jpeg", image.headers().firstValue("Content-Type").get());
		assertEquals(69, ImageIO.read(new ByteArrayInputStream(image.body())).getWidth());

		String code = captchaCode(), before = sessionId();
		assertEquals("{'success':true}", post("/login", "User=admin&Password=123456&VCode=" + code));
		assertNotEquals(before, sessionId());//登录后换新的会话ID
		// With limit=2, page 1 holds C001 and C002 and reports total 3; page 2 holds only C003.
		assertTrue(get("/CustomerList.do?limit=2&page=1").matches("\\{'success':true,'total':3,'data':\\[\\{'CustomerID':'C001'.*\\{'CustomerID':'C002'[^{]*\\}\\]\\}"));
		String json = get("/CustomerList.do?limit=2&page=2");
		assertEquals("{'success':true,'total':3,'data':[{'CustomerID':'C003','Name':'王五','Amount':'0','Birthday':'1990-12-31 00:00:00','Vip':false}]}", json);

		HttpResponse<byte[]> logout = send(HttpRequest.newBuilder(URI.create(base + "/logout.do")).header("Referer", base + "/app/index.html"));
		assertEquals(302, logout.statusCode());
		// After logout the session has no login, so the business request fails with status 500.
		assertEquals(500, send(HttpRequest.newBuilder(URI.create(base + "/CustomerList.do"))).statusCode());
		//没有Referer时回到首页
		login("admin", "123456");
		logout = send(HttpRequest.newBuilder(URI.create(base + "/logout.do")));
		assertEquals(base + "/", logout.headers().firstValue("Location").get());
	}

	@Test
	public void refusals() throws Exception {
		captchaCode();//有会话但还没有登录
		assertEquals(500, send(HttpRequest.newBuilder(URI.create(base + "/CustomerList.do"))).statusCode());
		assertEquals("{'success':false,'msg':'验证码错误'}", post("/login", "User=admin&Password=123456&VCode=0"));
		assertEquals("{'success':false,'msg':'用户名或密码错误'}", login("admin", "654321"));
		assertEquals("{'success':false,'msg':'用户名或密码错误'}", login("nobody", "123456"));
		//验证码只能用一次
		String code = captchaCode();
		// This attempt fails on the password but still uses up the code, so the retry with the
		// right password is refused for the captcha.
		post("/login", "User=admin&Password=654321&VCode=" + code);
		assertEquals("{'success':false,'msg':'验证码错误'}", post("/login", "User=admin&Password=123456&VCode=" + code));
		//processMethod=initVCode清除验证码
		code = captchaCode();
		post("/login", "processMethod=initVCode");
		// initVCode removes the stored code, so the code fetched earlier no longer matches.
		assertEquals("{'success':false,'msg':'验证码错误'}", post("/login", "User=admin&Password=123456&VCode=" + code));
	}
}
