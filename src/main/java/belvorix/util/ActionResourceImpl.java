/*
 * Database resource for a task, built from a login user and a Properties set. getConnection opens
 * a JDBC connection from DriverClass, DBUrl, DBUser, DBPassword and DBSchema and returns it on
 * later calls. It reopens the connection only when AutoReconnect is true and the isValid check
 * fails.
 */
package belvorix.util;

import belvorix.entity.ActionResource;
import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.PageInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * 任务使用的数据库资源,由配置文件中的DriverClass,DBUrl,DBUser,DBPassword,
 * DBSchema,AutoReconnect,CheckDBType建立JDBC连接,连接只建立一次并保持
 */
public class ActionResourceImpl implements ActionResource {
	private LoginUser loginUser;
	private Properties dbProperties;
	private Connection conn;
	private PageInfo pageInfo = new PageInfo();

	public ActionResourceImpl(LoginUser loginUser, Properties dbProperties) {
		this.loginUser = loginUser;
		this.dbProperties = dbProperties;
	}

	/**
	 * synchronized so that concurrent callers cannot open two connections or close one another's
	 * connection while it is in use.
	 */
	@Override
	public synchronized Connection getConnection() {
		try {
			if (conn != null) {
				// When AutoReconnect is not true, the cached connection is returned unchecked.
				// Otherwise isValid waits up to 5 seconds, and a failed check closes the
				// connection before reconnecting.
				if (!"true".equalsIgnoreCase(dbProperties.getProperty("AutoReconnect")) || conn.isValid(5))
					return conn;
				conn.close();
			}
			Class.forName(dbProperties.getProperty("DriverClass"));
			conn = DriverManager.getConnection(dbProperties.getProperty("DBUrl"), dbProperties.getProperty("DBUser"), dbProperties.getProperty("DBPassword"));
			String schema = dbProperties.getProperty("DBSchema");
			if (schema != null && !schema.equals(""))
				conn.setSchema(schema);
			return conn;
		} catch (Exception ex) {
			throw new RuntimeExceptionHandler("!连接数据库[" + dbProperties.getProperty("DBUrl") + "]失败:" + ex.getMessage(), ex);
		}
	}

	@Override
	public LoginUser getLoginUser() {
		return loginUser;
	}

	@Override
	public PageInfo getPageInfo() {
		return pageInfo;
	}

	@Override
	public String getJDBCName() {
		return dbProperties.getProperty("DBUrl");
	}

	@Override
	public String getCurrentPath() {
		return new File("").getAbsolutePath() + File.separator;
	}

	@Override
	public boolean getCheckConnectionType() {
		// Accepts true in any letter case, or 1; any other value, or none, gives false.
		return "true".equalsIgnoreCase(dbProperties.getProperty("CheckDBType")) || "1".equals(dbProperties.getProperty("CheckDBType"));
	}
}
