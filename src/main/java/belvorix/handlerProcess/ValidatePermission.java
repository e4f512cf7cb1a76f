package belvorix.handlerProcess;

/**
 * 验证是否有权限的接口,一般权限系统在做验证时使用<br/>
 */
public interface ValidatePermission {

	/**
	* 根据url来验证是否有权限进入<br/>
	 * @param url 执行的url方法
	 * @param dbEntrance 数据库入口接口
	 * @return 返回true验证正确,返回false验证不正确
	 */
	public boolean validateURL(String url,DBEntranceInterface dbEntrance);
	/**
	* 根据用户根据具体的方法名来进入相应具体的方法<br/>
	 * @param permissionPath 执行的方法名
	 * @param dbEntrance 数据库入口接口
	 * @param loginUser 登陆用户
	 * @return 返回true验证正确,返回false验证不正确
	 */
	public boolean validateUserPermission(String permissionPath,DBEntranceInterface dbEntrance,LoginUser loginUser);

	
}
