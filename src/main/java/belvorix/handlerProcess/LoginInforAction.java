/*
 * Declares per-login-code lookups done through a database entrance: JDBC mapping, stored password,
 * user object and login-time recording, plus the password encryptor to use.
 */
package belvorix.handlerProcess;

import java.util.Map;

public interface LoginInforAction {
	Map<String,String> getOperationJDBCMap(String loginCode,DBEntranceInterface DBObj);
	String getPassword(String loginCode,DBEntranceInterface DBObj);
	LoginUser getLoginUser(String loginCode,DBEntranceInterface DBObj);
	boolean markLoginTime(String loginCode,DBEntranceInterface DBObj);
	Encryptor getPasswordEncryptor();
	
}
