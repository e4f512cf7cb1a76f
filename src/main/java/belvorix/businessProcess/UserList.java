/*
 * Returns the Users list as JSON under the header data, ordered by UserID. Only UserID and
 * UserName are marked with outField.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;

import java.util.Map;

/**
 * 示例(安全模式,安全数据库):用户列表,只输出UserID和UserName
 */
public class UserList implements BusinessLogicalInterface {
	private String resultString;

	@Override
	public boolean process(Map<String, String> params, DBEntranceInterface dbEntrance, LoginUser loginUser) {
		UsersQuery q = new UsersQuery();
		q.UserID().outField();
		q.UserName().outField();
		q.OrderbyASC(q.UserID());
		q.setHeaderName("data");
		resultString = dbEntrance.QueryToJSON(q);
		return true;
	}

	@Override
	public String getResultString() {
		return resultString;
	}
}
