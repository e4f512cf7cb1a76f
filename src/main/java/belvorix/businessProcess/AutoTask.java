/*
 * Writes one TaskLog row per run, named by the TaskName parameter and tagged with the user's login
 * code. When CountJDBC is given, it first counts Customer rows through the connection that
 * parameter names, logs the count and appends it to the name.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 示例(AutoProcess/TaskManager):每运行一次在TaskLog表记一笔,任务名取参数TaskName;
 * 给出参数CountJDBC时,从这个连接读取客户数,记入日志并加在任务名后
 */
public class AutoTask implements BusinessLogicalInterface {
	private static Logger log = Logger.getLogger(AutoTask.class);

	@Override
	public boolean process(Map<String, String> params, DBEntranceInterface dbEntrance, LoginUser loginUser) {
		String taskName = params.get("TaskName");
		if (params.get("CountJDBC") != null) {
			int count = dbEntrance.getDBEntranceInterface(params.get("CountJDBC")).QueryCount(new CustomerQuery());
			log.info("[" + params.get("CountJDBC") + "]的客户数:" + count);
			// For example, TaskName Daily with 12 customers is logged as Daily:12.
			taskName += ":" + count;
		}
		return TaskLog.write(dbEntrance, taskName, loginUser.getLoginCode());
	}

	@Override
	public String getResultString() {
		return null;
	}
}
