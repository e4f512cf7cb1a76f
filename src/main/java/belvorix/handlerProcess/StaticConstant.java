/*
 * Collects string constants for the handler package: JDBC and login name keys, request parameter
 * names, the captcha method name, the business class package prefix, JSON key fragments and
 * command markers. Most are package-private; only the total-row fragment and the three command
 * markers are public. Each *_JsonName fragment wraps its name in single quotes and adds a colon,
 * so _DataRow_JsonName is 'data':, in the same form as _TotalRow_JsonName.
 */
package belvorix.handlerProcess;

/**
 * 静态常量类
 * 
 */
public class StaticConstant {
	/**
	* JDBC缓存名称
	 */
	static final String _JDBC_Name      = "X_JDBC";
	/**
	 * Its value differs from _JDBC_Name, so the two never clash when they are used side by side.
	 */
	static final String _Security_JDBC_Name      = "X_Security_JDBC";
	/**
	* 登陆缓存名称  <br/>
	 */
	static final String _Login_Session_Name      = "X_Login";
	/**
	* 生成验证码的方法 <br/>
	 */
	static final String _CAPTCHA_Method  = "initVCode";
	/**
	* 执行传入方法的参数key <br/>
	 */
	static final String _Process_Method_Name = "processMethod";
	/**
	* 验证码的parameter的name <br/>
	 */
	static final String _CAPTCHA_Parameter_Name  = "VCode";
	/**
	* 用户名查询的parameter的name <br/>
	 */
	static final String _LoginUser_Parameter_Name  = "User";
	/**
	* 用户密码查询的parameter的name <br/>
	 */
	static final String _LoginPassword_Parameter_Name  = "Password";
	/**
	* 业务处理类的包名前缀<br/>
	 */
	static final String _Business_Lib_Name = "belvorix.businessProcess.";
	/**
	* 当前页面查询数量 <br/>
	 */
	static final String _Page_Size = "limit";
	/**
	* 当前页面查询的页数 <br/>
	 */
	static final String _Page_Number = "page";
	/**
	* 空字符类 <br/>
	 */
	static final String _Empty_String = "";
	/**
	* 输出Json的返回类型数据第一行的序号 <br/>
	 */
	static final String _Row_Number_Name = "rowlinenumber";
	/**
	* 输出Json的返回类型数据第一行的序号 <br/>
	 */
	static final String _Row_Number_JsonName = "'" + _Row_Number_Name + "':";
	/**
	* 输出Json的返回类型数据最后一行的序号 <br/>
	 */
	static final String _Row_End_Number_Name = "rowendlinenumber";
	/**
	* 输出Json的返回类型数据最后一行的序号 <br/>
	 */
	static final String _Row_End_Number_JsonName = "'" + _Row_End_Number_Name + "':";
	/**
	* 输出Json的返回类型数据内容 <br/>
	 */
	static final String _DataRow_Name = "data";
	/**
	* 输出Json的返回类型数据内容 <br/>
	 */
	static final String _DataRow_JsonName = "'" + _DataRow_Name + "':";
	/**
	* 输出Json的隐藏字段数据PK的Key <br/>
	 */
	static final String _PageKey_Name = "pageCacheKey";
	/**
	* 退出登陆指令 <br/>
	 */
	static final String _LogOut_Command = "logout";
	/**
	 * These three have no description here; they are short fixed keys and are package-private like
	 * the other names.
	 */
	static final String _Permission_URL = "PURL";
	static final String _Validate_URL = "VURL";
	static final String _Validate_Class = "VClass";
	
	/**
	* 输出json时返回值的总行数的json关键字
	 */
	public static final String _TotalRow_JsonName = "'total':";	
	/**
	 * 导出文件的命令标记
	 */
	public static final String _ExportFile_Command = "####exportfilename####";	
	/**
	 * html上回使用,验证是否有下载操作权限,没有写操作,这里专用于下载客户端文件使用
	 */
	public static final String _DownloadFile_Command = "####isdownloadcommand####";	
	/**
	 * html上回使用,验证是否有上传操作权限,这里专用于上传客户端文件使用
	 */
	public static final String _UploadFile_Command = "####isuploadcommand####";
}
