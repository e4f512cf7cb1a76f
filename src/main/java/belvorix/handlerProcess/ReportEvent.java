package belvorix.handlerProcess;

import java.util.Map;

/**
 * 报表事件,提供处理报表之后的值用于保存事件<br/>
 */
public interface ReportEvent {
	/**
	 * 报表事件方法,增加之后的值,用于打印之后的日志等<br/>
	 */
	public void AfterPrint(Map<String,String> parameters, DBEntranceInterface dbEntrance, LoginUser loginUser);
}
