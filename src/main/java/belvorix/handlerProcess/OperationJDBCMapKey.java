/*
 * Derives one string key from a map of string parameters.
 */
package belvorix.handlerProcess;

import java.util.Map;

/**
 * 数据库的jdbc的键值获得
 * 
 */
public interface OperationJDBCMapKey {
	String getKey(Map<String, String> parameterMap);
}
