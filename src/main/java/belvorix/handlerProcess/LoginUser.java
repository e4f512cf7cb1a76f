/*
 * Holds a logged-in user's code and name, whether the user may proceed and the message that goes
 * with it, a LoginInforValidate reference, and a per-user map of extra values that is created only
 * when it is first needed.
 */
package belvorix.handlerProcess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登陆人员信息类
 */
public class LoginUser {
	private String code;
	private String name;
	private String canDoMsg;
	private boolean canDo;
	private LoginInforValidate loginInforValidate = null;
	private Map<String,Object> customiseInfor = null;
	
	public LoginUser(String code,String name,boolean canDo,String msg,LoginInforValidate loginInforValidate){
		this.code = code;
		this.name = name;
		this.canDo = canDo;
		this.canDoMsg = msg;
		this.loginInforValidate = loginInforValidate;
	}
	public String getLoginCode() {
		return code;
	}

	public String getLoginName() {
		return name;
	}

	public boolean getCanDO() {
		return canDo;
	}

	public String getCanDoMsg() {
		return canDoMsg;
	}
	public LoginInforValidate getLoginInforValidate(){
		return loginInforValidate;
	}
	/**
	 * Synchronized so that concurrent first calls create only one map. ConcurrentHashMap rejects
	 * null keys and values, so setCustomiseInfor with either one null throws NullPointerException.
	 */
	public synchronized Map<String,Object> getCustomiseInfor(){
		if(customiseInfor == null){
			customiseInfor = new ConcurrentHashMap<String,Object>();
		}
		return customiseInfor;
	}
	public void setCustomiseInfor(String key,Object inforValue){
		getCustomiseInfor().put(key, inforValue);
	}
}
