package belvorix.handlerProcess;

import java.util.Map;

/**
 * 报表集,增加报表数据<br/>
 */
public interface ReportList {
	/**
	* 根据map的方式动态生成报表数据<br/>
	 * @param fileName 文件名
	 * @param parameters 需要动态传入的参数的Key和Value
	 */
	public void addTemplate(String fileName,Map<String,Object> parameters);

	/**
	* 根据文件名增加报表数据<br/>
	 * @param fileName 文件名
	 */
	public void addTemplate(String fileName);
	/**
	 * Adds a report from raw file bytes instead of a file name.
	 */
	public void addTemplate(byte[] reportFile);
	/**
	 * Number of templates added so far.
	 */
	public int getListCount();
	public void setReportEvent(ReportEvent reportEvent);
	public ReportEvent getReportEvent();
}
