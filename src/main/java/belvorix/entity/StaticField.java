package belvorix.entity;

import java.math.BigDecimal;

/**
 * 静态字段类,数据的默认值及各数据库的函数名
 */
public class StaticField {
	/**
	 * 数字型字段的默认值
	 */
	public static final BigDecimal numberDefaultValue = BigDecimal.ZERO;
	/**
	 * 布尔型字段的默认值
	 */
	public static final Boolean booleanDefaultValue = Boolean.FALSE;

	/**
	 * 得到替换"isnull("的函数名
	 * @param DBType 1=MicrosoftSQLServer , 2=Oracle, 3=DB2
	 * @return 函数名(含左括号)
	 */
	public static String getIsnullFuncationName(int DBType) {
		switch (DBType) {
		case 2:
			return "nvl(";
		case 3:
			return "coalesce(";
		default:
			return "isnull(";
		}
	}
}
