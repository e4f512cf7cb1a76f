/*
 * URL permission check on the Permission table. A URL is controlled when any row holds it, and a
 * user passes only when a row pairs that URL with the user's login code.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.ValidatePermission;

/**
 * 示例:URL权限验证,Permission表中有的URL在权限控制范围内,只有表中对应的用户可以访问
 */
public class Permission implements ValidatePermission {
	@Override
	public boolean validateURL(String url, DBEntranceInterface dbEntrance) {
		PermissionQuery q = new PermissionQuery();
		q.URL().getCondition().setAmount(url);
		return dbEntrance.QueryCount(q) > 0;
	}

	@Override
	public boolean validateUserPermission(String permissionPath, DBEntranceInterface dbEntrance, LoginUser loginUser) {
		PermissionQuery q = new PermissionQuery();
		q.URL().getCondition().setAmount(permissionPath);
		q.UserID().getCondition().setAmount(loginUser.getLoginCode());
		return dbEntrance.QueryCount(q) > 0;
	}
}
