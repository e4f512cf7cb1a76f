/*
 * A servlet base that sends GET and POST down one path. It sets no-cache UTF-8 response headers
 * and, unless a subclass turns sessions off, requires a session holding a LoginUser. It may run
 * that user's login-information validator and checks URL permission before passing parsed
 * parameters and uploaded files to the subclass's process method. Permission checks share two
 * maps: the servlet-context map "VURL", which records per path whether the path is under
 * permission control, and the session map "PURL", which caches the paths granted to this user.
 * Helpers write JSON-like result strings, turn exceptions into error replies with a log number,
 * and build a RecordSetModel from JSON descriptions.
 */
package belvorix.handlerProcess;

import belvorix.query.FieldType;
import belvorix.recordset.FieldProperty;
import belvorix.recordset.RecordSet;
import belvorix.recordset.RecordSetModel;
import belvorix.util.IDGenerater;
import belvorix.util.RuntimeExceptionHandler;
import belvorix.util.SessionRuntimeExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 功能说明：系统业务处理方法总入口<br>
 * 系统名称：公共数据处理方法<br>
 * 模块名称：共数据处理方法总入口<br>
 * 中文类名：AbstractProcess<br>
 * 功     能：系统业务处理方法总入口<br>
 */
abstract public class AbstractProcess extends HttpServlet {
	private static Logger log = Logger.getLogger(AbstractProcess.class);
	/**
	 * Upload limit in megabytes, multiplied by 1024*1024 in getMultipartParams and quoted with "M"
	 * in the size error; the default 10 allows 10485760 bytes per request, and the value must stay
	 * at or below 2047 for that product to fit an int.
	 */
	protected int uploadMaxSize = 10;
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Both verbs go through doGetPost, so a subclass handles GET and POST identically.
		doGetPost(req, resp);
	}
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGetPost(req, resp);
	}
	/**
	  * @description: 执行get/post方法
	  * @param req HttpServletRequest
	  * @param resp HttpServletResponse
	  */
	private void doGetPost(HttpServletRequest req, HttpServletResponse resp) {
		// Headers are set before any check, so error replies written later carry them too.
		setReponse(resp);
		List<UploadFile> fileparams = null;
		Map<String, String> params = null;
		// When a subclass returns false, no session, login or permission check runs and params
		// stays null, so doProcess parses the request itself.
		if (mustUseSession()) {
			// getSession and getLoginUser throw SessionRuntimeExceptionHandler when there is no
			// session or no logged-in user; nothing here catches it, so it leaves doGet/doPost.
			HttpSession session = getSession(req);
			LoginUser loginUser = getLoginUser(session);
			LoginInforValidate liv = loginUser.getLoginInforValidate();
			// The servlet path without its leading slash, e.g. "/order/save.do" becomes
			// "order/save.do"; this string is compared with the validator URL and used as the key
			// in both permission maps.
			String processPath = req.getServletPath().substring(1);
			if ( liv != null ) {
				boolean isGo = true;
				String validateInforURL = liv.getValidateInforURL();
				if ( validateInforURL != null ) { //如果为null,说明所有URL要做登录信息的验证
					isGo = validateInforURL.equals(processPath); //如果指定了验证URL,说明只有指定的URL要做登录信息的验证
				}
				if ( isGo ) {//所有URL要做登录信息的验证
					// Parameters are parsed here so the validator can see them; because params is
					// then non-null, doProcess does not parse again.
					params = getParams(req);
					// The multipart body is parsed when there are no ordinary parameters or when
					// the upload command flag is present, and its form fields are merged into the
					// same map.
					if ( params.size() == 0 || checkUploadCommand(params) ) {//文件上传直接走这边
						if ( ServletFileUpload.isMultipartContent(req) )
							fileparams = getMultipartParams(req, params);
					}
					if ( !liv.validate(params,loginUser) ) {
						// The "!" prefix makes exceptionProcess return the validator's message as
						// is, without logging.
						exceptionProcess(resp,new Exception("!"+liv.getErrorMessage()));
						return;
					}
				}
			}
			// A false result produces an error reply; if the user may act, the reply is a URL
			// permission denial, otherwise it is the user's own canDo message.
			if ( !validatingURL(req,resp,session,loginUser,processPath) ) {
				if(loginUser.getCanDO())
					exceptionProcess(resp,new Exception("!没有权限访问此URL["+req.getServletPath()+"]"));
				else 
					exceptionProcess(resp,new Exception("!"+loginUser.getCanDoMsg()));
			}
			else
				doProcess(req, resp, fileparams, params);
		}
		else {
			doProcess(req, resp, fileparams, params);
		}
	}
	
	/**
	  * @description: 判断是否是上传文件指令
	  * @param params
	  * @return	true:是	false:否
	  */
	private boolean checkUploadCommand(Map<String, String> params)
	{
		// True only when the flag key is present with the value exactly "YES".
		if ( params != null )
		{
			if ( params.containsKey("####isuploadcommand####") )
				return params.get("####isuploadcommand####").equals("YES");
			else return false;
		}
		else return false;
	}
	
	/**
	  * @description: 执行请求
	  * @param req
	  * @param resp
	  * @param fileparams
	  * @param params
	  */
	private void doProcess(HttpServletRequest req, HttpServletResponse resp, List<UploadFile> fileparams, Map<String, String> params) {
		// params is null when the session checks were skipped or the validator did not run. In
		// that case the multipart body is parsed only when no ordinary parameters exist; the
		// upload command flag is not consulted here.
		if ( params == null ) {
			params = getParams(req);
			if ( params.size() == 0 ) {//文件上传直接走这边
				if ( ServletFileUpload.isMultipartContent(req) )
					fileparams = getMultipartParams(req, params);
			}
		}
		process(req, resp, params, fileparams);
	}
	
	/**
	  * @description: 业务处理方法<br>
	  * 注意:有文件传输的方法可以调用BusinessLogicalAbstract的提供的setUploadFileXXX方法完成操作.
	  * @param request 请求参数
	  * @param response 
	  * @param params 页面传入数据参数
	  * @param fileParams 文件上传参数
	  */
	protected abstract void process(HttpServletRequest request, HttpServletResponse response, Map<String, String> params, List<UploadFile> fileParams);
	
	/**
	  * @description: 是否一定需要会话
	  * @return true:必须要 false:不要
	  */
	protected boolean mustUseSession() {
		// Returning true makes every request need a session and a logged-in user; a subclass
		// returns false for endpoints open without login.
		return true;
	}
	
	/**
	 * When a subclass returns true, doResultStr prints the business result string raw, without the
	 * success wrapper.
	 */
	protected boolean customOutString() {
		return false;
	}
	
	/**
	  * @description: 得到登录用户
	  * @param session
	  * @return LoginUser登录用户信息
	  */
	protected LoginUser getLoginUser(HttpSession session) {
		// The logged-in user is stored under "X_Login"; its absence means no login yet, and the
		// method throws.
		Object obj = session.getAttribute("X_Login");
		if ( obj == null )
			throw new SessionRuntimeExceptionHandler("还没有登录不能做任何操作");
		return (LoginUser)obj;
	}
	
	/**
	 * Paging is read from the raw request because getParams drops "limit" and "page"; e.g.
	 * limit=20&page=3 gives PageInfo(20,3). A non-numeric value throws NumberFormatException, and
	 * a missing key yields a default PageInfo.
	 */
	protected PageInfo getPageInfo(HttpServletRequest request) {
		Map<?,?> map = request.getParameterMap();
		if ( map.containsKey("limit") && map.containsKey("page") ) {
			int pageSize = Integer.valueOf(request.getParameter("limit"));
			int pageNumber = Integer.valueOf(request.getParameter("page"));
			return new PageInfo(pageSize,pageNumber);
		}
		else
			return new PageInfo();
	}
	
	/**
	  * @description: 验证访问的URL是否有权限访问
	  * @param request
	  * @param reponse
	  * @param session 会话
	  * @param loginUser 登录用户信息
	  * @param processPath
	  * @return true:可以访问 false:不可以访问
	  */
	private boolean validatingURL(HttpServletRequest request, HttpServletResponse reponse, HttpSession session, LoginUser loginUser, String processPath) {
		// With no validator class name configured in the context, every URL is allowed.
		Object vc = getValidatePermissionClassName();
		if (vc == null)
			return true;
		@SuppressWarnings("unchecked")
		Map<String,Boolean> urlMap = (Map<String, Boolean>) session.getAttribute("PURL");
		if ( urlMap.containsKey(processPath) )
			return true;
		ProcessEntrance pe = null;
		try {
			@SuppressWarnings("unchecked")
			Map<String,Boolean> VURL = (Map<String, Boolean>) this.getServletContext().getAttribute("VURL");
			// A missing context map is reported as a service restart that needs a new login; the
			// catch block turns it into an error reply.
			if ( VURL == null )
				throw new RuntimeExceptionHandler("服务已重启，请重新登录");
			// Three states: null means the path has not been classified yet, TRUE means it is
			// under permission control, and FALSE means it is open.
			Boolean isValidate = VURL.get(processPath); //判断是否验证过此URL
			if ( isValidate == null ) {
				ValidatePermission vp = getValidatePermission((String)vc);
				// The ProcessEntrance is built with the context's "X_Security_JDBC" value; the
				// finally block closes its connection on every return path.
				pe = new ProcessEntrance(loginUser,new PageInfo(),(String)this.getServletContext().getAttribute("X_Security_JDBC"),request);
				// The answer is cached in VURL, so later requests for this path skip the
				// classification query.
				if ( vp.validateURL(processPath,pe.getDBEntranceInterface())) { //此URL在权限的控制范围内
					VURL.put(processPath,Boolean.TRUE);
					// Even on a controlled path, a user whose getCanDO is false is refused; a
					// granted path is added to PURL so the next request is answered by the lookup
					// above.
					if ( loginUser.getCanDO() ) { //转交过验证模块是否可以访问
						if ( !vp.validateUserPermission(processPath,pe.getDBEntranceInterface(),pe.getLoginUser())) {
							return false;
						}
						else {
							urlMap.put(processPath,Boolean.TRUE);
							return true;
						}
					}
					else
						return false;
				}
				else {
					// An open path is recorded as FALSE and allowed; later requests reach the
					// final else and return true without building a ProcessEntrance.
					VURL.put(processPath,Boolean.FALSE); //此URL不在权限的控制范围,直接访问
					return true;
				}
			}
			else if ( isValidate ) { //不为null是验证过,且是在权限的控制范围内的(true)
				// A known controlled path is not in PURL, so the per-user check still runs for
				// this user.
				if ( loginUser.getCanDO() ) { //在转交给第三方给予许可权检测,true可以访问,false不可以访问
					ValidatePermission vp = getValidatePermission((String)vc);
					pe = new ProcessEntrance(loginUser,new PageInfo(),(String)this.getServletContext().getAttribute("X_Security_JDBC"),request);
					if ( !vp.validateUserPermission(processPath,pe.getDBEntranceInterface(),pe.getLoginUser())) {
						return false;
					}
					else {
						urlMap.put(processPath,Boolean.TRUE);
						return true;
					}
				}
				else
					return false;
			}
			else
				return true;
		} catch(Exception ex) {
			// Any failure, including the restart error or an unresolvable validator class, is
			// written as an error reply here and access is refused.
			this.exceptionProcess(reponse, ex);
			return false;
		}
		finally {
			if ( pe != null )
				pe.closeConnection();
		}
	}	
	
	/**
	  * @description: 得到权限验证的实现在类名
	  * @return 类名
	  */
	private Object getValidatePermissionClassName() {
		// The context attribute holds the validator class name as a String; callers cast it.
		return this.getServletContext().getAttribute("VClass");
	}
	/**
	  * @description: 获得权限验证处理类
	  * @param vc 类名
	  * @return ValidatePermission 权限验证处理类
	  */
	private ValidatePermission getValidatePermission(String vc) {
		if ( vc == null )
			throw new RuntimeExceptionHandler("必须要有验证URL的方法名称");
		// The factory builds the validator from its class name; a null result means the name could
		// not be resolved.
		ValidatePermission v = BusinessLogicalFactory.createValidatePermission(vc);
		if ( v == null )
			throw new RuntimeExceptionHandler("找不到验证URL的方法名称["+vc+"]");
		return v;
	}
	
	/**
	 * No null check is made here, so callers receive whatever the factory returns.
	 */
	protected OperationJDBCMapKey getOperationJDBCMapKey(String realClass) {
		return BusinessLogicalFactory.createOperationJDBCMapKey(realClass);
	}
	
	protected SignatureVerification getSignatureVerification(String realClass) {
		SignatureVerification s = BusinessLogicalFactory.createSignatureVerification(realClass);
		if ( s == null )
			throw new RuntimeExceptionHandler("找不到签名验证的方法名称["+realClass+"]");
		return s;
	}
	
	/**
	  * @description: 设置响应信息
	  * @param reponse
	  */
	private void setReponse(HttpServletResponse reponse) {
		reponse.setContentType("text/html;charset=UTF-8");
		reponse.setHeader("Pragma", "No-cache");
		reponse.setHeader("Cache-Control", "no-cache");
		reponse.setDateHeader("Expires", 0);
		reponse.setCharacterEncoding("UTF-8");
	}

	
	/**
	  * @description: 获得会话
	  * @param request
	  * @return
	  */
	protected HttpSession getSession(HttpServletRequest request) {
		// Passing false never creates a session, so a request without an existing session fails
		// here.
		HttpSession session = request.getSession(false);
		if ( session == null ) {
			throw new SessionRuntimeExceptionHandler("session还没有创建,不能做任何操作");
		}
		return session;
	}

	/**
	  * @description: 得到页面传递的参数
	  * @param request
	  * @return 页面传递的参数
	  */
	@SuppressWarnings("unchecked")
	private Map<String, String> getParams(HttpServletRequest request) {
		// "processMethod", "page" and "limit" are left out of the map. A repeated name is joined
		// with commas, e.g. id=1&id=2 gives "1,2", so a value that itself contains a comma cannot
		// be told apart after joining.
		Map<String, String> params = new HashMap<String, String>();
		Enumeration<String> e = request.getParameterNames();
		while(e.hasMoreElements()) {
			String paramName = e.nextElement();
			if ( paramName.equals("processMethod") )
				continue;
			if ( paramName.equals("page") )
				continue;
			if ( paramName.equals("limit") )
				continue;
			String[] paramValues = request.getParameterValues(paramName);
			if ( paramValues == null || paramValues.length < 1 )  {
				params.put(paramName, null);
			}
			else {
				if (paramValues.length > 1) {
					StringBuffer sbv = new StringBuffer(paramValues[0]);
					for (int i = 1; i < paramValues.length; i++) {
						sbv.append(",");
						sbv.append(paramValues[i]);
					}
					params.put(paramName, sbv.toString());
				} else {
					params.put(paramName, paramValues[0]);
				}
			}
		}
		return params;
	}
	@SuppressWarnings("unchecked")
	private List<UploadFile> getMultipartParams(HttpServletRequest request, Map<String, String> params) {
		if ( params == null )
			params = new HashMap<String, String>();
		List<UploadFile> fileparams = new ArrayList<UploadFile>();
		// Create a factory for disk-based file items
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Set factory constraints
		factory.setSizeThreshold(10240);
		// Create a new file upload handler
		ServletFileUpload upload = new ServletFileUpload(factory);
		// Set overall request size constraint
		upload.setSizeMax(uploadMaxSize * 1024 * 1024);
		try {
			List<FileItem> list = upload.parseRequest(request);
			for (FileItem item : list) {
				// Form fields in the multipart body are decoded as UTF-8 and merged into params,
				// with a comma added when the name already exists, for example from the query
				// string.
				if (item.isFormField()) { //表单字段
					String fn = item.getFieldName();
					String fv = item.getString("UTF-8");
					if ( params.containsKey(fn) ) {
						params.put(fn,params.get(fn)+","+fv); //同名参数用逗号合并
					}
					else {
						params.put(fn,fv);
					}
				}
				else { //文件字段
					try {
						String fileName = item.getName();
						// File parts with a null or empty name are skipped, so an empty file input
						// adds nothing.
						if (fileName != null) {
							if ( !fileName.isEmpty() ) {
								UploadFile upf = new UploadFile();
								upf.setFilename(fileName);
								// The UploadFile holds the FileItem itself, so its content stays
								// readable from memory or from the temporary file after this
								// method returns.
								upf.setFileStream(item);
								fileparams.add(upf);
							}
						}
					}catch(Exception e) {
						throw new RuntimeExceptionHandler(e);
					}
				}
			}
			return fileparams;
		}
		catch(FileUploadBase.SizeLimitExceededException se) {
			throw new RuntimeExceptionHandler("上传文件大小超过规定["+String.valueOf(uploadMaxSize)+"M]");
		}
		catch(Exception e) {
			throw new RuntimeExceptionHandler(e);
		}
	}
	
	protected boolean doBLI(BusinessLogicalInterface bli,ProcessEntrance pe,Map<String, String> params) {
		// Runs the business logic with the request parameters, the entrance's database access and
		// the logged-in user, and returns its success flag.
		return bli.process(params,pe.getDBEntranceInterface(),pe.getLoginUser());
	}
	
	protected void doProcess(PrintWriter pw,BusinessLogicalInterface bli,ProcessEntrance pe,Map<String, String> params) {
		// Runs the logic and writes the result; doResultStr closes the writer, so nothing more can
		// be written to it afterwards.
		doResultStr(doBLI(bli,pe,params),pw,bli,pe.getDBEntranceInterface());
	}
	
	
	/**
	 * On success a non-empty result string is inserted unescaped after the success member, so it
	 * must be member text; e.g. "'total':3" gives {'success':true,'total':3}. On failure the
	 * result string is the message and is escaped. The quote style comes from dbe.
	 */
	protected void doResultStr(boolean isOK,PrintWriter pw,BusinessLogicalInterface bli,DBEntranceInterface dbe) { 
		if (customOutString()) {
			pw.print(bli.getResultString());
		} else {
			if (isOK) {
				String resultstr = bli.getResultString();
				if (resultstr != null && !resultstr.equals("")) {
					if (dbe.getOutStringUseDoubleQuote()) {
						pw.print("{\"success\":true," + bli.getResultString()+ "}");
					} else {
						pw.print("{'success':true," + bli.getResultString() + "}");
					}
				} else {
					if (dbe.getOutStringUseDoubleQuote()) {
						pw.print("{\"success\":true}");
					} else {
						pw.print("{'success':true}");
					}
				}
			} else {
				if (dbe.getOutStringUseDoubleQuote()) {
					pw.print("{\"success\":false,\"msg\":\"" + escapeMsg(bli.getResultString(), "\"") + "\"}");
				} else {
					pw.print("{'success':false,'msg':'" + escapeMsg(bli.getResultString(), "'") + "'}");
				}
			}
		}
		pw.close();
	}
	/**
	  * @description: 转义放在引号中输出的信息
	  * @param msg 信息
	  * @param quote 引号
	  * @return 转义后的信息
	  */
	private static String escapeMsg(String msg, String quote) {
		return String.valueOf(msg).replace("\\", "\\\\").replace(quote, "\\" + quote).replace("<", "\\u003c").replace(">", "\\u003e").replace("\r", "\\r").replace("\n", "\\n");
	}
	/**
	  * @description: 异常处理
	  * @param reponse
	  * @param ex
	  */
	protected void exceptionProcess(HttpServletResponse reponse, Exception ex) {
		try {
			String msg = ex.getMessage();
			// With no message, the stack trace is logged under a generated log number and only
			// that number is sent back.
			if ( msg == null )  {
				ByteArrayOutputStream bay = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(bay);
				ex.printStackTrace(ps);
				String lognum = IDGenerater.generaterStringID();
				msg = "错误日志号" + lognum;
				log.error("错误日志号"+":"+lognum+"\r\n错误信息:"+bay.toString());
			}
			else {
				// Strips the RuntimeExceptionHandler class name prefix and any following spaces,
				// e.g. "belvorix.util.RuntimeExceptionHandler: !bad" becomes "!bad", which the
				// next test then treats as a readable message.
				if ( msg.startsWith(RuntimeExceptionHandler.class.getName() + ":") ) {
					msg = msg.substring((RuntimeExceptionHandler.class.getName() + ":").length());
					while (msg.startsWith(" "))
						msg = msg.substring(1);
				}
				// A leading "!" marks a message meant for the user, which is sent without logging.
				if (msg.startsWith("!")) {
					msg = msg.substring(1);// 直接将错误信息返回
				} else {
					// Any other message is logged with its stack trace, and the user gets the
					// message plus the log number so the log entry can be found.
					ByteArrayOutputStream bay = new ByteArrayOutputStream();
					PrintStream ps = new PrintStream(bay);
					ex.printStackTrace(ps);
					String lognum = IDGenerater.generaterStringID();
					msg = msg + ",错误日志号" + lognum;
					log.error("错误日志号" + ":" + lognum + "\r\n错误信息:" + bay.toString());
				}
			}
			PrintWriter pw = reponse.getWriter();
			// Error replies here always use single quotes, whatever the quote setting on the
			// database entrance.
			pw.print("{'success':false,'msg':'"+escapeMsg(msg, "'")+"'}");
			pw.close();
		} catch(Exception exx) {
			// A failure while writing the error reply is rethrown, wrapped.
			throw new RuntimeExceptionHandler(exx);
		}
	}
	
	/**
	  * @description: 得到数据模型
	  * @param fields 字段模型(JSON)
	  * @param columns 列模型(JSON)
	  * @return RecordSetModel
	  */
	protected RecordSetModel getRecordSetModel(String fields, String columns)
	{
		// fields is a JSON array of {name,type} entries; columns is a JSON array of entries with
		// dataIndex and optional text, header, align, format, trueText, falseText and locked.
		// Single quotes are accepted in both.
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true); //设置JSON字符串中可以有单引号
		JsonNode rootJN; 
		try {
			rootJN = objectMapper.readTree(fields);
		} catch (JsonParseException jpe) {
			throw new RuntimeExceptionHandler(this.getClass().getName(),"getRecordSetModel",fields,jpe);
		} catch (IOException ioe) {
			throw new RuntimeExceptionHandler(this.getClass().getName(),"getRecordSetModel",fields,ioe);
		}
		Map<String,String> fieldsMap = new HashMap<String,String>();
		// Each entry must have "name" and "type"; a later entry with the same name replaces the
		// earlier one's type.
		for ( int i = 0; i < rootJN.size() ; i++ ) {
			JsonNode sjn = rootJN.get(i);
			fieldsMap.put(sjn.get("name").getTextValue(), sjn.get("type").getTextValue());
		}
		
		try {
			rootJN = objectMapper.readTree(columns);
		} catch (JsonParseException jpe) {
			throw new RuntimeExceptionHandler("ProcedureProcesss","getRecordSetModel",columns,jpe);
		} catch (IOException ioe) {
			throw new RuntimeExceptionHandler("ProcedureProcesss","getRecordSetModel",columns,ioe);
		}
		RecordSet rs = new RecordSet();
		RecordSetModel rsm = new RecordSetModel(rs);
		for ( int i = 0; i < rootJN.size() ; i++ ) {
			JsonNode sjn = rootJN.get(i);
			String fieldname = sjn.get("dataIndex").getTextValue();
			// Each dataIndex may appear only once; a repeat aborts the whole model.
			if ( rs.containsField(fieldname) ) {
				throw new RuntimeExceptionHandler("字段名["+fieldname+"]重复输出");
			}
			FieldProperty fp = rs.setField(fieldname);
			// The description is taken from text first, then header, and falls back to the field
			// name.
			if ( sjn.has("text") )
				fp.setFieldDescription(sjn.get("text").getTextValue());
			else if ( sjn.has("header") )
				fp.setFieldDescription(sjn.get("header").getTextValue());
			else 
				fp.setFieldDescription(fieldname);
			if ( sjn.has("align") ) {
				fp.setFieldAlign(sjn.get("align").getTextValue()); //对齐方式
			}
			if ( sjn.has("format") ) {
				fp.setFieldFormat(sjn.get("format").getTextValue());
			}
			if ( sjn.has("trueText") ) {
				fp.setTrueText(sjn.get("trueText").getTextValue());
			}
			if ( sjn.has("falseText") ) {
				fp.setFalseText(sjn.get("falseText").getTextValue());
			}
			
			if ( sjn.has("locked") )
				fp.setLocked(sjn.get("locked").getBooleanValue());
			// A column with no matching entry in fields gets a null type and so becomes a string
			// field below.
			String fieldtype = fieldsMap.get(fieldname);
			if ( "boolean".equalsIgnoreCase(fieldtype) )
				fp.setFieldType(FieldType.createFieldTypeByBoolean());
			else if ( "date".equalsIgnoreCase(fieldtype) ) {
				fp.setFieldType(FieldType.createFieldTypeByDateTime());
				String ff = fp.getFieldFormat();
				// Date formats are translated: empty or "Y-m-d H:i:s" become "yyyy-MM-dd
				// HH:mm:ss", "Y-m-d" becomes "yyyy-MM-dd", "Y-m-d H:i" becomes "yyyy-MM-dd HH:mm",
				// and any other format is kept as given.
				if ( ff == null || ff.equals("") || ff.equals("Y-m-d H:i:s") )
					fp.setFieldFormat("yyyy-MM-dd HH:mm:ss");
				else if ( ff.equals("Y-m-d") )
					fp.setFieldFormat("yyyy-MM-dd");
				else if ( ff.equals("Y-m-d H:i") )
					fp.setFieldFormat("yyyy-MM-dd HH:mm");
			}
			else if ( "float".equalsIgnoreCase(fieldtype) )
				fp.setFieldType(FieldType.createFieldTypeByNumber());
			else
				fp.setFieldType(FieldType.createFieldTypeByString());
		}
		return rsm;
	}
	
}
