/*
 * Returns customers as JSON under the header data, ordered by CustomerID. A LIKE condition on Name
 * is added only when that parameter is present, and process returns true in every case.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.BusinessLogicalInterface;
import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;

import java.util.Map;

/**
 * 示例:客户列表,按limit/page分页输出JSON,参数Name按名称模糊查询
 */
public class CustomerList implements BusinessLogicalInterface {
	private String resultString;

	@Override
	public boolean process(Map<String, String> params, DBEntranceInterface dbEntrance, LoginUser loginUser) {
		CustomerQuery q = new CustomerQuery();
		if (params.get("Name") != null)
			q.Name().getCondition().setLike(params.get("Name"));
		q.OrderbyASC(q.CustomerID());
		q.setHeaderName("data");
		resultString = dbEntrance.QueryToJSON(q);
		return true;
	}

	@Override
	public String getResultString() {
		return resultString;
	}
}
