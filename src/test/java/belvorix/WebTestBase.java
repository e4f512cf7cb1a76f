/*
 * Starts one embedded Jetty serving src/main/webapp on a free loopback port, shared by every test
 * class in the JVM, and gives each test a fresh cookie-aware HTTP client. Helpers send GET and
 * form POST requests and decode bodies as UTF-8. Because the server runs inside the test JVM,
 * helpers can also read the app's in-memory H2 databases and session attributes directly, which
 * login uses to fetch the captcha code before posting credentials.
 */
package belvorix;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * 测试基类:在嵌入的Jetty中启动src/main/webapp(同一个web.xml和jetty-env.xml),通过HTTP访问
 */
public abstract class WebTestBase {
	/**
	 * Static, so the first test class to run starts the server and later ones reuse it; nothing
	 * here stops it.
	 */
	protected static Server server;
	protected static WebAppContext context;
	/**
	 * Base URL, set only after start, when the bound port is known.
	 */
	protected static String base;
	protected CookieManager cookies;
	protected HttpClient client;

	@BeforeClass
	public static synchronized void startServer() throws Exception {
		// The null check under synchronized keeps a second class from starting another server.
		if (server != null)
			return;
		server = new Server();
		// No port is set, so Jetty binds a free one; getLocalPort reads it after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		context = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading means the app and the test share classes such as the H2 driver, so
		// queryDB reaches the app's in-memory databases.
		context.setParentLoaderPriority(true);
		// Adds Jetty's Env and Plus configurations so jetty-env.xml and the JNDI resource entries
		// are applied.
		Configuration.ClassList.setServerDefault(server).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@Before
	public void newClient() {
		cookies = new CookieManager();
		client = HttpClient.newBuilder().cookieHandler(cookies).build();
	}

	protected HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	protected String get(String path) throws Exception {
		return new String(send(HttpRequest.newBuilder(URI.create(base + path))).body(), StandardCharsets.UTF_8);
	}

	/**
	 * The form string is sent as is, so callers must encode values themselves.
	 */
	protected String post(String path, String form) throws Exception {
		return new String(send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8))).body(), StandardCharsets.UTF_8);
	}

	/** 在web应用的内存数据库上执行查询,返回第一行第一列 */
	protected static String queryDB(String db, String sql) throws Exception {
		// H2 in-memory databases are shared by name within the JVM, so this joins the app's
		// database while the app keeps it open.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + db + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;SCHEMA=dbo", "sa", "");
				Statement st = conn.createStatement()) {
			// Statements without a result set, such as DDL, and empty results both give null.
			ResultSet rs = st.execute(sql) ? st.getResultSet() : null;
			return rs != null && rs.next() ? rs.getString(1) : null;
		}
	}

	protected String sessionId() {
		for (HttpCookie c : cookies.getCookieStore().getCookies())
			if (c.getName().equals("JSESSIONID"))
				return c.getValue().split("\\.")[0];
		// Null until a session cookie has been set.
		return null;
	}

	/** 服务器端会话中的验证码 */
	protected String captchaCode() throws Exception {
		get("/captcha");
		// Reads the code that the captcha request just stored in the server-side session.
		return (String) context.getSessionHandler().getSession(sessionId()).getAttribute("KAPTCHA_SESSION_KEY");
	}

	protected String login(String user, String password) throws Exception {
		// Credentials go into the form unencoded.
		return post("/login", "User=" + user + "&Password=" + password + "&VCode=" + captchaCode());
	}
}
