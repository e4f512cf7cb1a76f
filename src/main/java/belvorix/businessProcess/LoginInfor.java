/*
 * Login support based on the Users table. It returns stored passwords, encrypts entered ones with
 * StaticFunction.MD5, builds the LoginUser, records the last login time and maps main to the
 * user's JDBCName, and each of these begins with findUser. For guest it also acts as the
 * validator, refusing exports on CustomerList.do.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.Encryptor;
import belvorix.handlerProcess.LoginInforAction;
import belvorix.handlerProcess.LoginInforValidate;
import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.StaticConstant;
import belvorix.util.StaticFunction;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 示例:从安全数据库的Users表读取登录信息,密码用MD5加密<br/>
 * 访客(guest)登录后带有登录信息验证:不能从CustomerList.do导出数据
 */
public class LoginInfor implements LoginInforAction, Encryptor, LoginInforValidate {
	/**
	 * Returns the Users row whose UserID equals loginCode, or null when no row matches.
	 */
	private Users findUser(String loginCode, DBEntranceInterface DBObj) {
		UsersQuery q = new UsersQuery();
		q.UserID().getCondition().setAmount(loginCode);
		List<?> ls = DBObj.QueryToDBEntity(q);
		return ls.isEmpty() ? null : (Users) ls.get(0);
	}

	@Override
	public Map<String, String> getOperationJDBCMap(String loginCode, DBEntranceInterface DBObj) {
		Map<String, String> map = new HashMap<String, String>();
		// The entry is stored under JDBCMapKey.MainKey, the key that JDBCMapKey returns for every
		// request.
		map.put(JDBCMapKey.MainKey, (String) findUser(loginCode, DBObj).toMap().get("JDBCName"));
		return map;
	}

	@Override
	public String getPassword(String loginCode, DBEntranceInterface DBObj) {
		Users user = findUser(loginCode, DBObj);
		return user == null ? null : (String) user.toMap().get("Password");
	}

	@Override
	public LoginUser getLoginUser(String loginCode, DBEntranceInterface DBObj) {
		Map<String, Object> user = findUser(loginCode, DBObj).toMap();
		// CanDo is unboxed here. When it is false, the user is disabled and carries the message.
		// Only guest gets this object as its validator.
		boolean canDo = (Boolean) user.get("CanDo");
		return new LoginUser(loginCode, (String) user.get("UserName"), canDo, canDo ? null : "用户已停用", loginCode.equals("guest") ? this : null);
	}

	@Override
	public boolean markLoginTime(String loginCode, DBEntranceInterface DBObj) {
		Users user = findUser(loginCode, DBObj);
		user.LastLogin().setValue(new Timestamp(System.currentTimeMillis()));
		return DBObj.SaveToDB(user);
	}

	@Override
	public Encryptor getPasswordEncryptor() {
		return this;
	}

	@Override
	public boolean validate(Map<String, String> params, LoginUser loginUser) {
		// Passes whenever the export command parameter is absent, whatever value it would have.
		return !params.containsKey(StaticConstant._ExportFile_Command);
	}

	@Override
	public String getErrorMessage() {
		return "访客不能导出数据";
	}

	@Override
	public String getValidateInforURL() {
		return "CustomerList.do";
	}

	@Override
	public String encryptPassword(String Password) {
		return StaticFunction.MD5(Password);
	}
}
