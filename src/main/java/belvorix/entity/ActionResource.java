/*
 * Interface an action implements to expose its request context: the connection, logged-in user,
 * page info, connection name and the directory of the current path.
 */
package belvorix.entity;

import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.PageInfo;

import java.sql.Connection;

/**
 * ActionResource 是一个接口，返回当前Action的相关信息
 */
public interface ActionResource {
    public Connection getConnection();
    public LoginUser getLoginUser();
    public PageInfo getPageInfo();
    /**
     * 获取当前连接的数据库连接字符串
     */
    public String getJDBCName();
    /**
     * 获取当前调用路径的目录。例如  /sales/AAA.java,理论上是sales
     */
    public String getCurrentPath();
    public boolean getCheckConnectionType();
}
