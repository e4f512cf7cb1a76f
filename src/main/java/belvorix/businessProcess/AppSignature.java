/*
 * Checks a request signature. It looks up the AppID's secret in AppKey, joins every parameter
 * except sign as name=value& in name order, appends the secret, and compares the
 * StaticFunction.MD5 result with sign. It stores the row's UserID, which getLoginUser then puts
 * into the LoginUser, so the database Verification has to run first.
 */
package belvorix.businessProcess;

import belvorix.handlerProcess.DBEntranceInterface;
import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.SignatureVerification;
import belvorix.util.StaticFunction;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 示例:接口签名验证<br/>
 * sign = MD5(除sign外的参数按名称排序后的"名=值&..." + AppKey表中AppID对应的AppSecret)
 */
public class AppSignature implements SignatureVerification {
	/**
	 * UserID from the AppKey row of the latest database Verification; it is null before such a
	 * call.
	 */
	private String userID;

	@Override
	public boolean Verification(Map<String, String> parameters, DBEntranceInterface dbEntrance) {
		AppKeyQuery q = new AppKeyQuery();
		q.AppID().getCondition().setAmount(parameters.get("AppID"));
		List<Map<String, Object>> keys = dbEntrance.QueryToList(q);
		if (keys.isEmpty() || parameters.get("sign") == null)
			return false;
		// TreeMap orders the entries by name, so {b=2, a=1, sign=x} with secret S is signed as
		// a=1&b=2&S.
		Map<String, String> sorted = new TreeMap<String, String>(parameters);
		sorted.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet())
			sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
		sb.append(keys.get(0).get("AppSecret"));
		userID = (String) keys.get(0).get("UserID");
		return parameters.get("sign").equals(StaticFunction.MD5(sb.toString()));
	}

	@Override
	public boolean Verification(Map<String, String> parameters) {
		return false;//没有数据库就取不到密钥
	}

	@Override
	public String getFailureMsg() {
		return "{'success':false,'msg':'签名验证失败'}";
	}

	@Override
	public LoginUser getLoginUser(Map<String, String> parameters) {
		return new LoginUser(userID, parameters.get("AppID"), true, null, null);
	}
}
