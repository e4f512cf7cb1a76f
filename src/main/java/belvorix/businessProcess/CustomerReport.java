/*
 * Queues printing: a PDF cover when Cover is 1, then the Customer Jasper template with Title set,
 * on the entrance named by JDBC or on the request's own. It registers itself as the report event
 * so that AfterPrint writes a TaskLog row.
 */
package belvorix.businessProcess;

import belvorix.entity.DBEntranceInterface;
import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.ReportEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 示例:打印客户报表(Print.disposal=1)<br/>
 * 参数Cover=1时先加入PDF封面(report/cover.pdf),再加入Jasper报表(report/Customer.jasper);
 * 参数JDBC给出时报表从这个数据库(getDBEntranceInterface)取数;打印后在TaskLog表记一笔
 */
public class CustomerReport implements BusinessLogicalInterface, ReportEvent {
	@Override
	public boolean process(Map<String, String> params, belvorix.handlerProcess.DBEntranceInterface dbEntrance, LoginUser loginUser) {
		// When JDBC is absent, the request's entrance itself is used as the report entrance.
		DBEntranceInterface reportDB = params.get("JDBC") == null ? dbEntrance : dbEntrance.getDBEntranceInterface(params.get("JDBC"));
		if ("1".equals(params.get("Cover")))
			reportDB.getReportList().addTemplate(reportDB.getCurrentPath() + "report/cover.pdf");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("Title", "客户");
		reportDB.getReportList().addTemplate("report/Customer.jasper", parameters);
		// The event is registered on the request's entrance, not on reportDB.
		dbEntrance.getReportList().setReportEvent(this);
		return true;
	}

	@Override
	public void AfterPrint(Map<String, String> parameters, belvorix.handlerProcess.DBEntranceInterface dbEntrance, LoginUser loginUser) {
		TaskLog.write(dbEntrance, "Customer", loginUser.getLoginCode());
	}

	@Override
	public String getResultString() {
		return null;
	}
}
