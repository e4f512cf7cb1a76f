/*
 * Returns main for any parameters; that is the key under which LoginInfor stores the user's JDBC
 * name.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.OperationJDBCMapKey;

import java.util.Map;

/**
 * 示例:所有业务都使用登录时取得的主业务数据库
 */
public class JDBCMapKey implements OperationJDBCMapKey {
	static final String MainKey = "main";

	@Override
	public String getKey(Map<String, String> parameterMap) {
		return MainKey;
	}
}
