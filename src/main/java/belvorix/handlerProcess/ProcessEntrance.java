/*
 * Gives business code per-request access to the login user, the paging info, the web app root path
 * and a single JDBC connection found through JNDI. The connection is opened on the first
 * getConnection call and reused after that. A DBAction built over this object is created lazily
 * for database work. closeConnection should run when processing ends; it closes the main
 * connection and then calls DBAction's closeOtherConnection.
 */
package belvorix.handlerProcess;

import belvorix.entity.ActionResource;
import belvorix.util.RuntimeExceptionHandler;

import java.sql.Connection;

import javax.naming.CommunicationException;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 * 请求界面的基类
 * 五个主要功能：    
 *    1.得到登录用户的账号
 *    2.得到登录用户的姓名
 *    3.得到jdbc的连接，在这里生成连接,不管有多少地方使用连接池连接都是保持同一个连接上
 *    4.得到当前分页的信息
 *    5.程序结束，调用closeConnection关闭jdbc的连接
 * 
 *
 */
public class ProcessEntrance implements ActionResource{
	private Connection conn;
	private LoginUser loginUser;
	private PageInfo pageInfo;
	/**
	 * Each constructor appends the pool name to this prefix, so a pool named mydb is looked up as
	 * java:comp/env/jdbc/mydb.
	 */
	private String jdbcname = "java:comp/env/jdbc/";
	private HttpServletRequest request;
	private DBAction dbAction;
	private boolean isCheckConnectionType = false;
	/**
	* 得到jdbc的连接池的名称
	* @param loginUser 登陆信息
	* @param pageInfo 页面信息
	 * @param jdbc 得到jdbc的连接池的名称
	* @param request 当前请求的request
	*/
	public ProcessEntrance(LoginUser loginUser,PageInfo pageInfo,String jdbc,HttpServletRequest request){
        jdbcname += jdbc;
		this.loginUser  = loginUser;
		this.pageInfo = pageInfo;
		this.request = request;
	}
	/**
	* 得到jdbc的连接池的名称
	* @param jdbc 得到jdbc的连接池的名称
	* @param request 当前请求的request
	*/
	protected ProcessEntrance(String jdbc,HttpServletRequest request){
		// With a default PageInfo here, paging is off, and getLoginUser returns null.
		pageInfo = new PageInfo();
		loginUser = null;
        jdbcname += jdbc;
		this.request = request;
	}
	protected DBEntranceInterface getDBEntranceInterface(){
		if(dbAction == null){
			dbAction = new DBAction(this);
		}
		return dbAction;
	}
	/**
	* 得到jdbc的连接池的名称 
	 * @return 返回jdbc的连接池的名称
	 */
	@Override
	public String getJDBCName() {
		return jdbcname;
	}
	/**
	* 得到jdbc的连接，在这里生成连接,不管有多少地方使用连接池连接都是保持同一个连接上
	 * @return 返回jdbc的连接
	 */
	@Override
	public Connection getConnection() {
		// A failed lookup leaves conn null, so the next call tries again. JNDI communication
		// errors and missing-name errors get their own messages; any other exception is wrapped as
		// it is.
		if(conn != null)
			return conn;
			try {
				InitialContext ctx = new InitialContext();
	            DataSource DS_ds = (DataSource) ctx.lookup(jdbcname);
	            conn = DS_ds.getConnection();
				return conn;
			} catch (CommunicationException c) {
				throw new RuntimeExceptionHandler("!无法连接到连接池的服务器:" + c.getMessage());
			} catch (NameNotFoundException n) {
				throw new RuntimeExceptionHandler("!连接池的名称不存在:" + n.getMessage());
			} catch (Exception ex) {
				throw new RuntimeExceptionHandler(ex);
			}
	}
	/**
	* 五个主要功能：    
	 *  得到登录用户的账号
	 * @return 得到登录用户的账号
	 */
	@Override
	public LoginUser getLoginUser() {
		return loginUser;
	}
	/**
	* 五个主要功能：    
	 *  得到当前分页的信息
	 * @return 得到当前分页的信息
	 */
	@Override
	public PageInfo getPageInfo(){
		return pageInfo;
	}
	/**
	 * 五个主要功能：    
	 * 程序结束，调用closeConnection关闭jdbc的连接
	 */
	 public void closeConnection(){
		// conn is cleared only after a successful close. If close throws, conn stays set, but
		// DBAction's other connections are still closed before the error is rethrown.
		if(conn != null){
			try{
				conn.close();
				conn = null;
	        }
	        catch(Exception ex){	            
				if(dbAction != null)
					dbAction.closeOtherConnection();
				throw new RuntimeExceptionHandler(ex);
	        }
		}
		if(dbAction != null){
			dbAction.closeOtherConnection();
		}
	}
	 @Override
	 public String getCurrentPath(){
		// getSession(false) never creates a session, so this fails unless one already exists; the
		// returned path ends with a separator.
		HttpSession session = request.getSession(false);
		if(session == null){
			throw new RuntimeExceptionHandler("session还没有创建,不能做任何操作");
		}
		return new java.io.File(session.getServletContext().getRealPath("/")).getPath() + java.io.File.separator;
	}
	protected HttpServletRequest getRequest(){
		return request;
	}
	protected void CheckConnectionType(boolean isCheck){
		isCheckConnectionType = isCheck;
	}
	@Override
	public boolean getCheckConnectionType(){
		return isCheckConnectionType;
	}
}
