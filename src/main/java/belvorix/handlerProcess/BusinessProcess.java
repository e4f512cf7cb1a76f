/*
 * Dispatches each request, whose servlet path names a business action, to a business-logic class
 * found by name under a configured package, and runs it against a database connection chosen by
 * the configured mode. init reads the web.xml parameters into fields that process then reads on
 * every request. process first settles where the connection comes from: a shared security
 * connection in the servlet context, a map of connection names in the session, or, when a
 * signature-verification class is configured, a signature check on the request parameters. It then
 * builds a ProcessEntrance, runs the logic, and sends the result as plain output, a printed
 * report, a file download or an Excel export, closing uploads and the connection in its finally
 * block.
 */
package belvorix.handlerProcess;

import belvorix.recordset.RecordSet;
import belvorix.recordset.RecordSetModel;
import belvorix.util.ExcelWriter;
import belvorix.util.JsonParse;
import belvorix.util.Parse;
import belvorix.util.RuntimeExceptionHandler;
import belvorix.util.StaticFunction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 业务处理逻辑
 * 在web.xml配置
 * Business.path--访问业务接口的路由配置
 * Security.disposal--处理模式 0:会话模式,1:安全模式
 * CheckConnectionType.disposal--是否打开 数据库类型检测 0:不检测,1:检测
 * Upload.MaxSize--可选配置，上传文件允许的最大总大小
 * SignatureVerification.path--可选配置，签名验证类目录，是非会话模式,不配置将是会话模式，配置后为非会话模式
 * SignatureVerificationJDBC.name--可选配置，验证签名的数据库连接池名称,为空的时候表示某些事件等同于业务数据处理
 * SignatureVerificationBusinessJDBC.name--可选配置，SignatureVerificationJDBC.name不为空的时候在验证通过后业务数据处理的数据库连接池名称,值空的时候使用OperationJDBCMapKey.Imp
 * OperationJDBCMapKey.Imp--Security.disposal=0时必填 会话模式中用户以Session X_JDBC构造其数据库连接，通过实现OperationJDBCMapKey找出JDBCKey处理业务
 * Print.disposal--处理完业务是否执行打印，0：否,1：是
 * Custom.outstring--是否对输出的返回参数字符串做自定义，默认不需要,0：否,1：是
 */
public class BusinessProcess extends AbstractProcess{
	private static Logger log = Logger.getLogger(BusinessProcess.class);	
	
	private String BusinessPath;//业务处理类路径	
	private String OperationJDBCMapKeyPath;//提取JDBCKey的类名称，必须实现OperationJDBCMapKey
	private String SignatureVerificationPath;//验证签名类
	private String SignatureVerificationJDBC;//验证签名的数据库连接池名称,值空的时候表示某些事件等同于业务数据处理
	private String SignatureVerificationBusinessJDBC;//SignatureVerificationJDBC.name不为空的时候在验证通过后业务数据处理的数据库连接池名称,值空的时候使用OperationJDBCMapKey.Imp
	private boolean isSecurity=false;//安全模式 true:是，false:否
	private boolean isPrint=false;//是否打印
	private boolean isCheckConnectionType=false;//是否检测数据库类型
	private boolean isCustomOutString=false;//是否打开自定义输出字符串
	/**
	 * A missing Business.path or Security.disposal aborts startup with a ServletException; the
	 * optional flags count as on only when the value is exactly "1", so "true" or " 1" leave them
	 * off.
	 */
	@Override
	public void init(ServletConfig conf) throws ServletException {
		super.init(conf);
		
		//业务类路径配置
		this.BusinessPath=conf.getInitParameter("Business.path");
		if(this.BusinessPath==null)
			throw new ServletException("还没有在web.xml文件设置Business.path参数");
		
		//安全模式配置，0会话,1安全
		String SecurityDisposal=conf.getInitParameter("Security.disposal");
		if(SecurityDisposal==null)
			throw new ServletException("还没有在web.xml文件设置Security.disposal参数");
		// Any value other than "1", including "0" or "yes", selects session handling rather than
		// the shared security connection.
		this.isSecurity=SecurityDisposal.equals("1");
		
		//是否执行处理完业务打印
		String PrintDisposal=conf.getInitParameter("Print.disposal");
		this.isPrint=(PrintDisposal!=null&&PrintDisposal.equals("1"));
		
		//数据库类型检测
		String CheckConnectionType=conf.getInitParameter("CheckConnectionType.disposal");
		this.isCheckConnectionType=(CheckConnectionType!=null&&CheckConnectionType.equals("1"));
		
		//允许上传大小
		String tmpstr=conf.getInitParameter("Upload.MaxSize");
		// Integer.valueOf throws NumberFormatException on a non-numeric value, which fails init;
		// without the parameter the inherited uploadMaxSize keeps whatever value the superclass
		// gave it.
		if(tmpstr!=null)
			this.uploadMaxSize=Integer.valueOf(tmpstr);
		
		//获取签名验证路径
		this.SignatureVerificationPath=conf.getInitParameter("SignatureVerification.path");
		
		//获取签名验证数据库连接名称
		this.SignatureVerificationJDBC=conf.getInitParameter("SignatureVerificationJDBC.name");
		
		//获取业务数据库连接池名称
		this.SignatureVerificationBusinessJDBC=conf.getInitParameter("SignatureVerificationBusinessJDBC.name");
		
		//是否打开自定义输出字符串
		String CustomOutString=conf.getInitParameter("Custom.outstring");
		this.isCustomOutString=(CustomOutString!=null&&CustomOutString.equals("1"));
		
		//非安全模式时才验证OperationJDBCMapKey.Imp配置
		if(!this.isSecurity){
			// In security mode the key-mapping class is never read, so OperationJDBCMapKeyPath
			// stays null; in session mode it is required, while with signature verification either
			// a fixed business pool or the key class is enough.
			this.OperationJDBCMapKeyPath=conf.getInitParameter("OperationJDBCMapKey.Imp");
			if(this.mustUseSession()){
				if(this.OperationJDBCMapKeyPath==null)
					throw new ServletException("还没有在web.xml文件设置OperationJDBCMapKey.Imp参数");
			}else{
				if((this.SignatureVerificationBusinessJDBC==null)&&(this.OperationJDBCMapKeyPath==null))//只有在启用签名验证的模式下,这两个配置才其中一个有值就行
					throw new ServletException("还没有在web.xml文件设置SignatureVerificationBusinessJDBC.name参数或OperationJDBCMapKey.Imp参数");
			}
		}
	}
	
	/**
	 * Session handling is used exactly when no SignatureVerification.path is configured; setting a
	 * signature class moves every request to per-request verification, whatever Security.disposal
	 * says.
	 */
	protected  boolean mustUseSession(){
		if(SignatureVerificationPath==null)
			return true;
		return false;
	}
	
	protected boolean customOutString(){
		return this.isCustomOutString;
	}


	/**
	 * 统一处理业务逻辑
	 * @param request
	 * @param reponse
	 */
	@SuppressWarnings("unchecked")
	protected void process(HttpServletRequest request, HttpServletResponse reponse,Map<String, String> params,List<UploadFile> fileparams) {
		// Every exception thrown by the steps below, including failures in the business logic,
		// ends in exceptionProcess, and the finally block runs even on early returns such as
		// logout or a rejected signature.
		long beginTime=System.currentTimeMillis();
		ProcessEntrance pe =null;
		OperationJDBCMapKey operationDBKey=null;
		String processPath = request.getServletPath();
		boolean isDoPrint=false;
		SignatureVerification signature=null;
		try {				
			/*************1--建立处理数据库处理类**********************/
			
			//1取得处理名称
			String processName = processPath.substring(1, processPath
					.lastIndexOf("."));
			// processName is the servlet path between the leading slash and the last dot, e.g.
			// "/saveOrder.do" gives "saveOrder"; "/.do" gives an empty name and is rejected here,
			// while a path with no dot makes substring throw before this check, which also ends in
			// exceptionProcess.
			if (processName.length() == 0)
				throw new RuntimeExceptionHandler("必须要有处理事件的方法名称");
			
			Object jdbc =null;//取得JDBC
			HttpSession session =null;//session
			if(this.mustUseSession()){
				//获取session
				session=getSession(request);
				if(isSecurity){//如果是安全模式
					// Security mode uses one connection value shared through the servlet context;
					// it is later cast to String and used as the connection name.
					jdbc = this.getServletContext().getAttribute("X_Security_JDBC");
					if(jdbc==null)
						throw new RuntimeExceptionHandler("没有安全数据库,不能做任何操作");				
				}else{//会话模式
					// In session mode X_JDBC is a Map from key to connection name; it is resolved
					// to a single name only after the business class has been found.
					jdbc = session.getAttribute("X_JDBC");
					if (jdbc == null)
						throw new RuntimeExceptionHandler("在session中还没有设定能操作的业务数据库,不能做任何操作");
					operationDBKey = this
					.getOperationJDBCMapKey(this.OperationJDBCMapKeyPath);
				    if (operationDBKey == null)
					throw new RuntimeExceptionHandler("找不到提取JDBCKey的类名称["
							+this.OperationJDBCMapKeyPath+ "]");
				}

				//执行退出
				if (processName.equals("logout")) {
					// Logout is handled before any business class lookup, so no class named logout
					// is needed, but the connection checks above must still pass.
					session.removeAttribute("X_Login");
					session.removeAttribute("X_JDBC");
					session.removeAttribute("X_Security_JDBC");
					session.removeAttribute("PURL");
					session.invalidate();
					String refererURL = request.getHeader("Referer");
					if(refererURL!=null)
						refererURL=refererURL.substring(0, refererURL.lastIndexOf("/"));
					else
						refererURL=request.getContextPath()+"/";
					reponse.sendRedirect(refererURL);
					return;
				}
			}else{
				// With signature verification, security mode still requires the shared security
				// connection, and it stays the business connection unless
				// SignatureVerificationBusinessJDBC is set.
				if(isSecurity){//安全不验证，取优先级高的不验证密钥验证
					jdbc = this.getServletContext().getAttribute("X_Security_JDBC");
					if(jdbc==null)
						throw new RuntimeExceptionHandler("没有安全数据库,不能做任何操作");
				}
				signature=this.getSignatureVerification(this.SignatureVerificationPath);
				boolean verification=false;
				// Without SignatureVerificationJDBC the check uses only the parameters; otherwise
				// a separate connection on that pool is opened just for the check and closed in
				// the inner finally, and a failure there is reported and ends the request before
				// any business work.
				if(this.SignatureVerificationJDBC==null)
					verification=signature.Verification(params);
				else{
					ProcessEntrance pe1 =null;
					try {
						pe1 = new ProcessEntrance(this.SignatureVerificationJDBC,request);
						verification=signature.Verification(params,pe1.getDBEntranceInterface());
					} catch (Exception ex) {
						exceptionProcess(reponse,ex);
						return;
					}finally{
						if(pe1!=null)
							pe1.closeConnection();
					}
				}
					
				// A rejected signature writes the verifier's failure message as the whole response
				// and returns; the outer finally still logs the timing.
				if(!verification){
					PrintWriter pws = reponse.getWriter();
					pws.print(signature.getFailureMsg());
					pws.close();
					return;
				}
			}	
			/*************2--业务处理开始***************************/
			
			//编写业务逻辑，JDBC增删订
			BusinessLogicalInterface bli = BusinessLogicalFactory
					.createBusinessLogical(this.BusinessPath+"."+processName);
			// The class name is the Business.path package plus the action name, e.g. "app.biz" and
			// "saveOrder" give "app.biz.saveOrder".
			if (bli == null)
				throw new RuntimeExceptionHandler("找不到处理事件的方法名称["
						+ processName + "]");
			
			if(this.mustUseSession()){
				// operationDBKey is set only in non-security session mode; the key it derives from
				// the request parameters picks the connection name out of the session map, and a
				// key with no entry stops the request.
				if (operationDBKey != null) {
					// 取得PK信息
					String jdbcKey = operationDBKey.getKey(params);
	
					// 取得JDBC信息
					String jdbcname = (String) ((Map) jdbc).get(jdbcKey);
					if (jdbcname == null)
						throw new RuntimeExceptionHandler("在Session中的JDBCMap找不到Key["
								+ jdbcKey + "]的JDBC名称");
					jdbc = jdbcname;
				}
			}else{
				//否则配置了签名验证,并且签名验证使用了另外独立的数据库连接，则其它事件均使用SignatureVerificationBusinessJDBC配置的数据库					
				if(this.SignatureVerificationBusinessJDBC!=null)
					jdbc=this.SignatureVerificationBusinessJDBC;
				else{//否则使用OperationJDBCMapKeyImp配置
					// Here the key class's result is used directly as the connection name, with no
					// session map in between.
					if(!this.isSecurity){//当非安全处理时才启用OperationJDBCMapKeyImp配置
						operationDBKey = this
						.getOperationJDBCMapKey(this.OperationJDBCMapKeyPath);
					    if (operationDBKey == null)
						throw new RuntimeExceptionHandler("找不到提取JDBCKey的类名称["
								+this.OperationJDBCMapKeyPath+ "]");					
						jdbc=operationDBKey.getKey(params);
					}
				}
			}
			//判断是否为下载命令或导出命令
			boolean isDownloadFile=false;
			boolean isExport=false;
			// The download flag takes precedence: the export file name is checked only when the
			// download flag is absent, and the flag counts only when its value is exactly "YES".
			if(params.containsKey("####isdownloadcommand####"))
				isDownloadFile=(params.get("####isdownloadcommand####").equals("YES"));
			else{
				if(params.containsKey("####exportfilename####"))
					isExport=true;
			}
			/*************4--业务处理建立事务，PreparedStatement**************/
			//建立处理数据库处理类
			if(this.mustUseSession())
				pe = new ProcessEntrance(getLoginUser(session), getPageInfo(request),(String)jdbc,request);
			else
				pe = new ProcessEntrance(signature.getLoginUser(params),getPageInfo(request),(String)jdbc,request);
			
			//赋值处理附件
			if(fileparams!=null&&fileparams.size()>0){
				// Uploaded files are attached to the DBAction before the business logic runs and
				// are closed in the finally block.
				DBAction dba=(DBAction)pe.getDBEntranceInterface();
				dba.setUploadInputStream(fileparams);			
			}
			pe.CheckConnectionType(this.isCheckConnectionType);//设置数据库类型检测			
			
			// When doBLI returns false, both the download and the print branch write the false
			// result through doResultStr instead of a file or report.
			if(isDownloadFile){//如果是数据库执行，开始下载文件
				if(doBLI(bli,pe,params))
					downloadFile(reponse,pe);
				else
					doResultStr(false,reponse.getWriter(),bli,pe.getDBEntranceInterface());
			}else{//否则执行普通逻辑或打印逻辑
				if(this.isPrint){//进行打印模式
					isDoPrint=true;//标识执行了打印模式动作，在finally进行AfterPrint事件
					if(doBLI(bli,pe,params)){
						// Output comes from the main report list when it has entries, otherwise
						// from the first sub-action, in the map's key iteration order, whose
						// report list is not empty; at most one report is printed.
						if(pe.getDBEntranceInterface().getReportList().getListCount()>0)
							((PrintReport)pe.getDBEntranceInterface().getReportList()).printweb(reponse);
						else{//没有输出则在子DBEntranceInterfaceMap中找
							Map<String,belvorix.entity.DBEntranceInterface> subDBActions=((DBAction)pe.getDBEntranceInterface()).getDBEntranceInterfaceMap();
							if(subDBActions!=null){
								Set<String> keys=subDBActions.keySet();
								for(String key:keys){
									belvorix.entity.DBEntranceInterface subdb=subDBActions.get(key);
									if(subdb.getReportList().getListCount()>0){
										((PrintReport)subdb.getReportList()).printweb(reponse);
										break;
									}
								}
							}
						}
					}
					else
						doResultStr(false,reponse.getWriter(),bli,pe.getDBEntranceInterface());
				}else if(isExport){
					if(doBLI(bli,pe,params)){
						String value=bli.getResultString();
						// Backslash escapes of &, <, > and double quotes in the result string are
						// undone before exportExcel parses it, so cells keep the plain characters.
						value=value.replace("\\&", "&").replace("\\<", "<").replace("\\>", ">").replace("\\\"", "\"");
						exportExcel(reponse,params,value);
					}else
						exportExcel(reponse,params,"此数据不允许导出");
				}else//执行普通业务事件,并返回结果
					this.doProcess(reponse.getWriter(),bli,pe,params);
			}
		} catch (Exception ex) {			
			this.exceptionProcess(reponse,ex);
		}finally{
			//如果是执行了打印模式，并且定义了事件监听，则执行监听
			if(this.isPrint&&isDoPrint){
				// isDoPrint is set only after pe has been built, so pe is not null here, and
				// AfterPrint runs even when the logic or the printing threw.
				ReportEvent re=pe.getDBEntranceInterface().getReportList().getReportEvent();
				if(re!=null)
					re.AfterPrint(params,pe.getDBEntranceInterface(),pe.getLoginUser());
			}
			if(fileparams!=null&&fileparams.size()>0){
				for(UploadFile uploadFile:fileparams)
					uploadFile.close();
			}
			if(pe!=null)
				pe.closeConnection();
			
			long usetime=System.currentTimeMillis()-beginTime;
			// Requests taking more than 300 ms are logged at warn level; only parameter names are
			// logged, not their values.
			if(usetime>300)
				log.warn("["+processPath+"]完成所需时间:"+String.valueOf(usetime)+(params==null?"":",[参数列表]"+params.keySet().toString()));
			else
				log.info("["+processPath+"]完成所需时间:"+String.valueOf(usetime)+(params==null?"":",[参数列表]"+params.keySet().toString()));
		}
	}
	
	
	/**
	 * 下载文件
	 * @param reponse
	 * @param pe
	 */
	private void downloadFile(HttpServletResponse reponse,ProcessEntrance pe) {
		// The DBAction must have prepared a DownloadFile during the logic; reset clears buffered
		// output and headers first so the file bytes form the whole body.
		DownloadFile download =null;
		InputStream in = null;
		try {
			download=((DBAction)pe.getDBEntranceInterface()).getDownloadFile();
			if(download!=null){
				String imageFormat=download.getImageFormat();
				reponse.reset();
				// No image format means an attachment download with the file name URL-encoded in
				// UTF-8; a format such as "png" sends the bytes inline as image/png.
				if(imageFormat==null){
					reponse.setHeader("Content-Disposition", "attachment;filename="
							+ URLEncoder.encode(download.getFilename(),"UTF-8"));
				    reponse.setHeader("Connection", "close");
				    reponse.setContentType("application/octet-stream");
				}
				else{
					reponse.setHeader("Connection", "close");
					reponse.setContentType("image/" + imageFormat);
				}
				ServletOutputStream servletOut = reponse.getOutputStream();
				in=download.getFileStream();
				// Copies in 8 KB chunks until read returns -1, so the file is streamed rather than
				// held in memory.
				byte[] buffer = new byte[8192];
				int count = in.read(buffer);
				while (count != -1) {
				   servletOut.write(buffer, 0, count);
				   count = in.read(buffer);
				}
				servletOut.flush();
				servletOut.close();
			}else
			{
				reponse.sendError(HttpServletResponse.SC_NOT_FOUND, "File not Found");
			}
		} catch (Exception ex) {
			// I/O errors are wrapped in RuntimeExceptionHandler, which process catches and passes
			// to exceptionProcess.
			throw new RuntimeExceptionHandler(ex);
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (Exception ee) {
				throw new RuntimeExceptionHandler(ee);
			}
		}
	}
	
	/**
	 * 导出execel文件
	 * <p>
	 * 传入参数说明：<br/>
	 * 1、fields:指定输出列的字段名字,如果输出列不从json中产生<br/>
	 * 2、columns:指定输出列的标题对应fields参数，如果输出列不从json中产生
 	 * 3、参数解释:fields=data,columns=客户名称 
	 * </p>
	 * @param reponse 输出流
	 * @param params 页面参数
	 * @param pdatas json数据，此数据格式为无结构的json数据,
	 * @throws IOException
	 */
	private void exportExcel(HttpServletResponse reponse,Map<String, String> params,String pdatas) throws IOException{
		// Every problem, from missing fields or columns to an exception while parsing, is written
		// as text into cell 0,0 of the workbook instead of being thrown, so the user still
		// receives a file.
		StringBuffer errMsg=new StringBuffer();
		
		//以下是下载执行函数
		reponse.reset();
		reponse.setContentType("application/vnd.ms-excel");
		log.debug(params.get("####exportfilename####"));
		reponse.setHeader("Content-Disposition", "attachment; filename="+  URLEncoder.encode(params.get("####exportfilename####"),"UTF-8") + ".xls");
		OutputStream out =reponse.getOutputStream();
		ExcelWriter excelWriter= new ExcelWriter(out);
		
		try {
			// Both checks run so that both missing-parameter messages, joined by a comma, can
			// appear together in the one cell.
			if(!params.containsKey("fields")){
				if(errMsg.length()>0)
					errMsg.append(",");
				errMsg.append("必须提交fields参数");
			} 
			if(!params.containsKey("columns")){
				if(errMsg.length()>0)
					errMsg.append(",");
				errMsg.append("必须提交columns参数");
			}
			if(errMsg.length()>0){
				excelWriter.write(0,0,errMsg.toString());
			}else{
				// ":[{" marks the first array of objects in the JSON; without it the whole string,
				// such as a plain message, goes into cell 0,0, and with it dataText starts at that
				// "[".
				int startpos=pdatas.indexOf(":[{");//整个data数据从这开始
				if(startpos<0){//此时的数据直接写到第一行和第一列
					excelWriter.write(0,0,pdatas);
				}else{
					//json数据集分页写
					//截取数据
					String dataText=pdatas.substring(startpos+1);
					
					//获取数据集分开的分开标识
					startpos=dataText.indexOf(":");
					String splitstr=null;
					// The separator is the text from the first record's opening brace to just
					// before the colon of its first key, e.g. for [{"id":1},{"id":2}] it is {"id";
					// records are split only where this text recurs.
					if(startpos>1)
						splitstr=dataText.substring(1,startpos);
					if(splitstr!=null){//如果此标识不为则进行水取数据写出
						//1、建立数据解释器
						String pfield=params.get("fields");
						String pcolumn=params.get("columns");
						RecordSetModel model=this.getRecordSetModel(pfield, pcolumn);
						Parse parse=new JsonParse();
						
						//建立分页,默认一页写200条
						PageInfo pageInfo=new PageInfo(200,1);
						// Counting the records first lets the loop below stop once a page's end
						// row reaches the total, with 200 rows per page as set above.
						pageInfo.setTotalRow(this.getTotalRow(dataText, splitstr));
						
						int start=-1;//分页开始
						int end=-1;//分页结束
						int startrownum=-1;
						while (end!=pageInfo.getTotalRow()) {//如果结束不等分总行数则一页一页获取数据写入
							start=pageInfo.getStartRow();
							end=pageInfo.getEndRow();
							//修改起始位置,跳过第一个已经不要的{[开始
							int splitpos=-1;
							// startpos sits just after a separator, first after the first record's
							// first key, so orgstartpos minus the separator length is the opening
							// brace of this page's first record.
							int orgstartpos=startpos;
							// Each match moves past one more record and counts it in start, so the
							// scan stops at the separator of the first record after this page or
							// at the end of the text; splitpos-1 then drops the comma before that
							// record, and with no match the slice runs to the brace before the
							// final "}]".
							while ((end>=start)&&((splitpos=dataText.indexOf(splitstr,startpos))>=0)) {
								startpos=splitpos+splitstr.length();
								start++;
							}
							//取到{[开始到}]结束
							String pageData=dataText.substring(orgstartpos-splitstr.length(),(splitpos==-1?dataText.lastIndexOf("}]")+1:splitpos-1));
							// Wrapping the slice in brackets makes it a JSON array again, so each
							// page is parsed on its own rather than the whole data set at once.
							parse.setParseString("["+pageData+"]");
							//写入结果
							RecordSet recordSet=parse.parseToRecordSet(model,"");
							// The first page goes through writeByRecordSet and later pages through
							// writeDetail, each starting at the row number the previous write
							// returned, so pages are appended one below another.
							if(startrownum==-1)
								startrownum=excelWriter.writeByRecordSet(recordSet);//此处写是结尾的回车行
							else
								startrownum=excelWriter.writeDetail(startrownum,recordSet);
							pageInfo.setPageNumber(pageInfo.getPageNumber()+1);
						}
					}else
						excelWriter.write(0,0,"没有数据可导出");
					
				}
			}
		} catch (Exception e) {
			excelWriter.write(0,0,StaticFunction.getFullException(e));
		}
		excelWriter.close();
		out.close();
	}
	
	/**
	 * Counts records by counting separators after the first colon and adding one for the first
	 * record, e.g. [{"id":1},{"id":2}] with {"id" gives 2; the text "[]" gives 0.
	 */
	private int getTotalRow(String text,String splitstr){
		
		if(!text.equals("[]")){
			int startpos=text.indexOf(":");
			int splitpos=-1;
			int total=1;
			while ((splitpos=text.indexOf(splitstr,startpos))>=0) {
				startpos=splitpos+splitstr.length();
				total++;
			}
			return total;
		}else
			return 0;
	}
}
