package belvorix.businessProcess;

import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;

import java.util.Map;

/**
 * 示例(AutoProcess/TaskManager):每运行一次在TaskLog表记一笔,任务名取参数TaskName
 */
public class AutoTask implements BusinessLogicalInterface {
	@Override
	public boolean process(Map<String, String> params, DBEntranceInterface dbEntrance, LoginUser loginUser) {
		return TaskLog.write(dbEntrance, params.get("TaskName"), loginUser.getLoginCode());
	}

	@Override
	public String getResultString() {
		return null;
	}
}
