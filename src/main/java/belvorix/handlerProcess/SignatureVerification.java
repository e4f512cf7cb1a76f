package belvorix.handlerProcess;

import java.util.Map;

/**
 * 签名验证的接口,做接口验证时使用<br/>
 */
public interface SignatureVerification {
	/**
	* 验证登陆信息是否正确<br/>
	 * @param parameters 登陆信息
	 * @param dbEntrance 数据库入口接口
	 * @return 返回true验证正确,返回false验证不正确
	 */
	public boolean Verification(Map<String,String> parameters,DBEntranceInterface dbEntrance);
	/**
	* 验证登陆信息是否正确<br/>
	 * @param parameters 登陆信息
	 * @return 返回true验证正确,返回false验证不正确
	 */
	public boolean Verification(Map<String,String> parameters);
	/**
	 * Text describing why verification failed, for reporting alongside a false result.
	 */
	public String getFailureMsg();
	/**
	* 得到当前登陆的用户信息<br/>
	 * @param parameters 登陆信息
	 * @return 返回LoginUser对象
	 */
	public LoginUser getLoginUser(Map<String,String> parameters);
}
