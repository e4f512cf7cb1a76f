/*
 * Builds the text of a query's where clause one field at a time, using "?" placeholders, and keeps
 * it in a buffer. Two lists stay in the same order beside it: the bound values and their field
 * types. Callers set the current field with setFieldProperty and then call condition methods, each
 * of which first goes through setLink to insert the pending connector and any queued left
 * brackets. Bracketed groups, exists clauses and sub-queries from other Field objects are pasted
 * in as text, and setDBOperation merges their parameters so that parameter order follows text
 * order. getCondition or getConditionString returns the result as a DBOperation, or null while
 * nothing has been written.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;
import belvorix.util.RuntimeExceptionHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 条件构造者
 */
public class ConditionBuilder {

	/**
	 * Each connector carries its own surrounding spaces, so fragments can be appended one after
	 * another without adding separators.
	 */
	private static final String AND = " and ";
	private static final String OR = " or ";

	/**
	 * Where-clause text without the leading "where".
	 */
	private StringBuffer condition;
	/**
	 * Bound values in placeholder order; getParams creates the list on first use, so it stays null
	 * until a value or a merged operation arrives.
	 */
	private List<Object> params;
	/**
	 * Field type for the entry of params at the same index; getParamTypes creates it on first use.
	 */
	private List<FieldType> paramtypes;

	/**
	 * Column name and type of the current field, set by setFieldProperty; single-field conditions
	 * write this name and record this type for their values.
	 */
	private String fieldName;
	private FieldType fieldType;
	/**
	 * True until a fragment has been written; while true, setLink writes no connector and both
	 * getters return null.
	 */
	private boolean isEmpty;
	/**
	 * Connector written before the next fragment; it stays in effect until linkAnd or linkOr
	 * changes it, and setAmount overrides it for a while and then restores it.
	 */
	private String currentLink;
	/**
	 * Number of left brackets queued by setBeforeBracket; the next setLink writes them and resets
	 * this to zero.
	 */
	private int beforeBracket;

	protected ConditionBuilder() {
		condition = new StringBuffer("");
		isEmpty = true;
		currentLink = AND;
		beforeBracket = 0;
	}

	private void setParams(Object param) {
		getParams().add(param);
	}

	private List<Object> getParams() {
		if (this.params == null)
			params = new ArrayList<Object>();
		return params;
	}

	private List<FieldType> getParamTypes() {
		if (this.paramtypes == null)
			paramtypes = new ArrayList<FieldType>();
		return paramtypes;
	}

	/**
	 * Records the current field's type for the value just added with setParams; calling it once
	 * per setParams keeps the two lists aligned.
	 */
	private void setParamTypes() {
		setParamTypes(fieldType);
	}

	private void setParamTypes(FieldType fieldType) {
		getParamTypes().add(fieldType);
	}

	/**
	 * Must come before any single-field condition, because those read fieldName and fieldType.
	 */
	protected void setFieldProperty(String fieldName, FieldType fieldType) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	/**
	 * 清楚自声明以来的所有条件
	 * 
	 * @return ConditionBuilder
	 */
	public ConditionBuilder clearCondition() {
		// Empties the text and both lists but keeps the list objects; the queued bracket count is
		// not touched.
		condition.delete(0, condition.length());
		isEmpty = true;
		currentLink = AND;
		if (params != null)
			params.clear();
		if (paramtypes != null)
			paramtypes.clear();
		return this;
	}

	/**
	 * 下次条件将使用and进行快捷连接
	 * 
	 * @return ConditionBuilder
	 */
	public ConditionBuilder linkAnd() {
		currentLink = AND;
		return this;
	}

	/**
	 * 下次条件将使用or进行快捷连接
	 * 
	 * @return ConditionBuilder
	 */
	public ConditionBuilder linkOr() {
		currentLink = OR;
		return this;
	}

	/**
	 * 使用括号将字段主体后的条件扩起来
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder bracket(Field dbfield) {
		return setBracket(dbfield, false);
	}

	/**
	 * 使用括号将字段主体后的条件扩起来，并在前面加一个not
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder notBracket(Field dbfield) {
		return setBracket(dbfield, true);
	}

	/**
	 * Wraps the other field's condition text (without "where") in parentheses, with "not " in
	 * front when isNot is true. Parameters are merged whenever the operation exists, even if its
	 * text is empty; with empty text nothing is written and isEmpty is unchanged.
	 */
	private ConditionBuilder setBracket(Field dbfield, boolean isNot) {
		DBOperation dbOperation = dbfield.getConditionObject().getConditionString();
		if (dbOperation != null) {
			if (dbOperation.getExecuteSQL().length() != 0) {
				setLink();
				if (isNot)
					condition.append("not ");
				condition.append("(");
				condition.append(dbOperation.getExecuteSQL());
				condition.append(")");
				isEmpty = false;
			}
			setDBOperation(dbOperation);
		}
		return this;
	}

	/**
	 * 进行字段主体查询条件的校验
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder exists(Field dbfield) {
		return setExists(dbfield, false);
	}

	/**
	 * 进行字段主体不满足查询条件的校验
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder notExists(Field dbfield) {
		return setExists(dbfield, true);
	}

	/**
	 * Writes "exists(select * from <tables><join><field condition>[ and | where <join
	 * condition>])". Parameters are merged in this order: sub-operation, join, field condition,
	 * join condition. For example, with tables "T", no join text, field condition " where x=?" and
	 * join condition "T.id=U.id", the result is "exists(select * from T where x=? and T.id=U.id)".
	 */
	private ConditionBuilder setExists(Field dbfield, boolean isNot) {
		setLink();
		if (isNot)
			condition.append("not ");
		condition.append("exists(select * from ");
		condition.append(dbfield.getFromTableString());
		DBOperation subdbo = dbfield.getSubDBOperation();
		if (subdbo != null)
			setDBOperation(subdbo);
		DBOperation dbOperation = dbfield.getJoinBuilder().getJoin();
		if (dbOperation != null && dbOperation.getExecuteSQL().length() > 0) {
			condition.append(dbOperation.getExecuteSQL());
			setDBOperation(dbOperation);
		}
		dbOperation = dbfield.getConditionObject().getCondition();
		// Decides whether the join condition is tied with " and " to the field's own where clause
		// or opens a " where " of its own.
		boolean hasCondition = false;
		if (dbOperation != null && dbOperation.getExecuteSQL().length() > 0) {
			condition.append(dbOperation.getExecuteSQL());
			hasCondition = true;
			setDBOperation(dbOperation);
		}
		dbOperation = dbfield.getJoinBuilder().getCondition();
		if (dbOperation != null && dbOperation.getExecuteSQL().length() > 0) {
			if (hasCondition)
				condition.append(AND);
			else
				condition.append(" where ");
			condition.append(dbOperation.getExecuteSQL());
			setDBOperation(dbOperation);
		}
		condition.append(")");
		isEmpty = false;
		return this;
	}

	/**
	 * 获取子字段的查询主体的查询语句
	 * 
	 * @return DBOperation
	 */
	protected DBOperation getConditionString() {
		// Returns the text without "where", for embedding inside another builder's bracket, or
		// null when nothing was written.
		return isEmpty ? null : new DBOperation(this.condition.toString(), params, paramtypes);
	}

	/**
	 * 获取当前查询主体的全查询语句
	 * 
	 * @return DBOperation
	 */
	public DBOperation getCondition() {
		// Returns the same content prefixed by " where ", ready to follow a from clause, or null
		// when empty.
		return isEmpty ? null : new DBOperation(" where ".concat(this.condition.toString()), params, paramtypes);
	}

	/**
	 * 字段重叠
	 * 
	 * @return ConditionBuilder
	 * @param String
	 *            value
	 */
	public ConditionBuilder setLike(String value) {
		return like(false, value, false, false);
	}

	/**
	 * 开头重叠
	 * 
	 * @return ConditionBuilder
	 * @param String
	 *            value
	 */
	public ConditionBuilder setLikeStart(String value) {
		return like(false, value, true, false);
	}

	/**
	 * 结尾重叠
	 * 
	 * @return ConditionBuilder
	 * @param String
	 *            value
	 */
	public ConditionBuilder setLikeEnd(String value) {
		return like(false, value, false, true);
	}

	/**
	 * 字段不重叠
	 * 
	 * @return ConditionBuilder
	 * @param String
	 *            value
	 */
	public ConditionBuilder setNotLike(String value) {
		return like(true, value, false, false);
	}

	/**
	 * 开头不重叠
	 * 
	 * @return ConditionBuilder
	 * @param String
	 *            value
	 */
	public ConditionBuilder setNotLikeStart(String value) {
		return like(true, value, true, false);
	}

	/**
	 * 结尾不重叠
	 * 
	 * @return ConditionBuilder
	 * @param String
	 *            value
	 */
	public ConditionBuilder setNotLikeEnd(String value) {
		return like(true, value, false, true);
	}

	/**
	 * Writes "field like ?" or "field not like ?" and records one escaped pattern; a null value
	 * throws. isBegin adds only a leading "%", isEnd only a trailing "%", and with neither set the
	 * pattern gets both.
	 */
	private ConditionBuilder like(Boolean isNot, String value, boolean isBegin, boolean isEnd) {
		setLink();
		if (value == null)
			throw new RuntimeExceptionHandler("查询时的字段[" + fieldName + "]条件Like对比常量值不能是空指针");
		condition.append(fieldName);
		if (isNot)
			condition.append(" not like ?");
		else
			condition.append(" like ?");
		// Each "[", "%" and "_" is wrapped in brackets so it matches literally. "[" is handled
		// first, otherwise the brackets added for "%" and "_" would be escaped again. For example,
		// "a_5%" with isBegin becomes "%a[_]5[%]".
		if (isBegin)
			setParams("%".concat(value.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]")));
		else if (isEnd)
			setParams(value.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]").concat("%"));
		else
			setParams("%".concat(value.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]")).concat("%"));
		setParamTypes();

		isEmpty = false;
		return this;
	}

	/**
	 * 在子查询范围外
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setOutSubQuery(Field dbfield) {
		return setSubSQL(true, dbfield);
	}

	/**
	 * 在子查询范围内
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setInSubQuery(Field dbfield) {
		return setSubSQL(false, dbfield);
	}

	/**
	 * Writes "field in (<sub-select>)" or "not in" from the other field's sub SQL. As in
	 * setBracket, parameters are merged whenever the operation exists, even if its text is empty.
	 */
	private ConditionBuilder setSubSQL(Boolean isNot, Field dbfield) {
		DBOperation dbOperation = dbfield.getSubSQL();
		if (dbOperation != null) {
			if (dbOperation.getExecuteSQL().length() != 0) {
				setLink();
				condition.append(fieldName);
				if (isNot)
					condition.append(" not in (");
				else
					condition.append(" in (");
				condition.append(dbOperation.getExecuteSQL());
				condition.append(")");
				isEmpty = false;
			}
			setDBOperation(dbOperation);
		}
		return this;
	}

	/**
	 * Appends another operation's values and types to this builder's lists. An operation with null
	 * parameters adds nothing, and its type list is read only when its values are non-null.
	 */
	private void setDBOperation(DBOperation dbOperation) {
		if (dbOperation.getParameters() != null) {
			getParams().addAll(dbOperation.getParameters());
			getParamTypes().addAll(dbOperation.getParameterTypes());
		}
	}

	/**
	 * 在范围之外
	 * 
	 * @return ConditionBuilder
	 * @param Object
	 *            minValue
	 * @param Object
	 *            maxValue
	 */
	public ConditionBuilder setUnBetween(Object minValue, Object maxValue) {
		return between(true, minValue, maxValue);
	}

	/**
	 * 在范围之内
	 * 
	 * @return ConditionBuilder
	 * @param Object
	 *            minValue
	 * @param Object
	 *            maxValue
	 */
	public ConditionBuilder setBetween(Object minValue, Object maxValue) {
		return between(false, minValue, maxValue);
	}

	/**
	 * A null bound on either side throws. Both values are recorded with the current field type,
	 * the minimum first, to match the two placeholders.
	 */
	private ConditionBuilder between(Boolean isNot, Object minValue, Object maxValue) {
		setLink();
		if (minValue == null || maxValue == null)
			throw new RuntimeExceptionHandler("查询时的字段[" + fieldName + "]条件Between对比常量值不能是空指针");
		condition.append(fieldName);
		if (isNot)
			condition.append(" not between ? and ?");
		else
			condition.append(" between ? and ?");
		setParams(minValue);
		setParamTypes();
		setParams(maxValue);
		setParamTypes();

		isEmpty = false;
		return this;
	}

	/**
	 * 数字型不等于
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setUnAmount(Object contrastValue) {
		return setOpera("!=", contrastValue, false, null);
	}

	/**
	 * 完全等于，不做"*"的like处理
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setAmountFullMatch(Object contrastValue) {
		return setAmount(contrastValue, true);
	}

	/**
	 * 数字型等于，OrderNo字段的字符串时如果有"*"前缀或后缀，做xx like xx，逗号分隔多个值
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setAmount(Object contrastValue) {
		return setAmount(contrastValue, false);
	}

	/**
	 * Plain equality unless isFullMatch is false, the field name ends with ".OrderNo" and the
	 * value is a String; only then are comma-separated values and "*" wildcards expanded.
	 */
	private ConditionBuilder setAmount(Object contrastValue, boolean isFullMatch) {
		if (isFullMatch || !(fieldName.endsWith(".OrderNo"))) {
			return setOpera("=", contrastValue, false, null);
		} else if (contrastValue instanceof String) {
			String[] ordernos = ((String) contrastValue).split(",");
			// A single value becomes one like condition if it carries a wildcard, otherwise an
			// equality on that value.
			if (ordernos.length == 1) {
				if (!this.setOrderNoLike(ordernos[0]))
					return setOpera("=", ordernos[0], false, null);
				else
					return this;
			} else {
				// Several values are grouped in parentheses: wildcard values become like
				// conditions joined by " or ", and the rest are collected into one in-list written
				// last. On an empty builder the bracket goes straight into the text; otherwise it
				// rides on the connector (for example " and (") so that setLink writes it before
				// the first inner fragment. Example on an empty builder: "*12,34,56*" gives " (f
				// like ? or f like ? or f in (?))" with the values "%12", "56%" and "34".
				List<Object> an = new ArrayList<Object>();
				String cl = this.currentLink;
				if (isEmpty) {
					condition.append(" (");
				} else {
					this.currentLink = this.currentLink + " (";
				}
				for (int i = 0; i < ordernos.length; i++) {
					if (this.setOrderNoLike(ordernos[i])) {
						this.currentLink = OR;
					} else {
						an.add(ordernos[i]);
					}
				}
				if (an.size() > 0)
					this.setIn(an);
				condition.append(")");
				// Restores the caller's connector so the temporary " (" and " or " do not carry
				// over to later conditions.
				this.currentLink = cl;
				return this;
			}
		} else {
			return setOpera("=", contrastValue, false, null);
		}
	}

	/**
	 * Strips the "*" marks and adds a like condition, returning true; otherwise it returns false
	 * without writing anything. "*" at both ends needs at least three characters and gives a
	 * contains match ("*ab*" becomes "%ab%"). A leading "*" alone gives a "%"-prefixed pattern and
	 * a trailing "*" a "%"-suffixed one, each needing at least two characters. A lone "*" returns
	 * false.
	 */
	private boolean setOrderNoLike(String contrastValue) {
		if (contrastValue.startsWith("*") && contrastValue.endsWith("*") && contrastValue.length() >= 3) {
			setLike(contrastValue.substring(1, contrastValue.length() - 1));
			return true;
		} else if (contrastValue.startsWith("*") && contrastValue.length() >= 2) {
			setLikeStart(contrastValue.substring(1, contrastValue.length()));
			return true;
		} else if (contrastValue.endsWith("*") && contrastValue.length() >= 2) {
			setLikeEnd(contrastValue.substring(0, contrastValue.length() - 1));
			return true;
		}
		return false;
	}

	/**
	 * 数字型小于等于
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setLittleAmount(Object contrastValue) {
		return setOpera("<=", contrastValue, false, null);
	}

	/**
	 * 数字型大于等于
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setGreatAmount(Object contrastValue) {
		return setOpera(">=", contrastValue, false, null);
	}

	/**
	 * 数字型小于
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setLittle(Object contrastValue) {
		return setOpera("<", contrastValue, false, null);
	}

	/**
	 * 数字型大于
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setGreat(Object contrastValue) {
		return setOpera(">", contrastValue, false, null);
	}

	/**
	 * 数字型不等于 ISNULL(字段, 默认值)!=contrastValue
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setUnAmountWithNull(Object contrastValue) {
		return setOpera("!=", contrastValue, true, null);
	}

	/**
	 * 数字型等于 ISNULL(字段, 默认值)=contrastValue
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setAmountWithNull(Object contrastValue) {
		return setOpera("=", contrastValue, true, null);
	}

	/**
	 * 数字型小于等于 ISNULL(字段, 默认值)<=contrastValue
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setLittleAmountWithNull(Object contrastValue) {
		return setOpera("<=", contrastValue, true, null);
	}

	/**
	 * 数字型大于等于 ISNULL(字段, 默认值)>=contrastValue
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setGreatAmountWithNull(Object contrastValue) {
		return setOpera(">=", contrastValue, true, null);
	}

	/**
	 * 数字型小于 ISNULL(字段, 默认值)<contrastValue
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setLittleWithNull(Object contrastValue) {
		return setOpera("<", contrastValue, true, null);
	}

	/**
	 * 数字型大于 ISNULL(字段, 默认值)>contrastValue
	 * 
	 * @param Object
	 *            contrastValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setGreatWithNull(Object contrastValue) {
		return setOpera(">", contrastValue, true, null);
	}

	/**
	 * 数字型不等于 ISNULL(字段, contrastNullValue)!=contrastValue
	 * 
	 * @param Object
	 *            contrastValue，Object contrastNullValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setUnAmountByNull(Object contrastValue, Object contrastNullValue) {
		return setOpera("!=", contrastValue, true, contrastNullValue);
	}

	/**
	 * 数字型等于 ISNULL(字段, contrastNullValue)=contrastValue
	 * 
	 * @param Object
	 *            contrastValue，Object contrastNullValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setAmountByNull(Object contrastValue, Object contrastNullValue) {
		return setOpera("=", contrastValue, true, contrastNullValue);
	}

	/**
	 * 数字型小于等于 ISNULL(字段, contrastNullValue)<=contrastValue
	 * 
	 * @param Object
	 *            contrastValue，Object contrastNullValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setLittleAmountByNull(Object contrastValue, Object contrastNullValue) {
		return setOpera("<=", contrastValue, true, contrastNullValue);
	}

	/**
	 * 数字型大于等于 ISNULL(字段, contrastNullValue)>=contrastValue
	 * 
	 * @param Object
	 *            contrastValue，Object contrastNullValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setGreatAmountByNull(Object contrastValue, Object contrastNullValue) {
		return setOpera(">=", contrastValue, true, contrastNullValue);
	}

	/**
	 * 数字型小于 ISNULL(字段, contrastNullValue)<contrastValue
	 * 
	 * @param Object
	 *            contrastValue，Object contrastNullValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setLittleByNull(Object contrastValue, Object contrastNullValue) {
		return setOpera("<", contrastValue, true, contrastNullValue);
	}

	/**
	 * 数字型大于 ISNULL(字段, contrastNullValue)>contrastValue
	 * 
	 * @param Object
	 *            contrastValue，Object contrastNullValue
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setGreatByNull(Object contrastValue, Object contrastNullValue) {
		return setOpera(">", contrastValue, true, contrastNullValue);
	}

	/**
	 * Checks contrast for null before writing any text, then writes "field<op>?" or, with
	 * isUseNull, "isnull(field,?)<op>?". The isnull default value is recorded before the compared
	 * value, matching placeholder order.
	 */
	private ConditionBuilder setOpera(String operaChar, Object contrast, boolean isUseNull, Object nullcontrast) {
		if (contrast == null)
			throw new RuntimeExceptionHandler("查询时的字段[" + fieldName + "]条件对比常量值不能是空指针");
		setLink();
		if (isUseNull)
			condition.append("isnull(");
		condition.append(fieldName);
		if (isUseNull) {
			condition.append(",?)");
			// When nullcontrast is null, the default is zero for NUMBER, an empty string for
			// STRING and FALSE for BOOLEAN; DATETIME takes nullcontrast as it is.
			switch (fieldType.getType()) {
			case FieldType.NUMBER: // 数字
				if (nullcontrast == null)
					setParams(BigDecimal.ZERO);
				else
					setParams(nullcontrast);
				break;
			case FieldType.STRING: // 字符串
				if (nullcontrast == null)
					setParams("");
				else
					setParams(nullcontrast);
				break;
			case FieldType.DATETIME: // 日期时间
				setParams(nullcontrast);
				break;
			case FieldType.BOOLEAN: // 布尔
				if (nullcontrast == null)
					setParams(Boolean.FALSE);
				else
					setParams(nullcontrast);
				break;
			}
			setParamTypes();
		}
		condition.append(operaChar);
		condition.append("?");
		setParams(contrast);
		setParamTypes();
		isEmpty = false;
		return this;
	}

	/**
	 * Every fragment writer calls this first. It adds the connector only after an earlier
	 * fragment, then the queued left brackets, giving for example " and ((" before the fragment.
	 */
	private void setLink() {
		if (!isEmpty)
			condition.append(currentLink);
		if (beforeBracket > 0) {
			for (int i = 0; i < beforeBracket; i++) {
				condition.append("(");
			}
			beforeBracket = 0;
		}
	}

	/**
	 * 字段为空
	 * 
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setIsNull() {
		return notNull(false);
	}

	/**
	 * 字段不为空
	 * 
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setNotNull() {
		return notNull(true);
	}

	/**
	 * Writes "is null" or "is not null" and records no parameter.
	 */
	private ConditionBuilder notNull(Boolean isNot) {
		setLink();
		condition.append(fieldName);
		if (isNot)
			condition.append(" is not null");
		else
			condition.append(" is null");
		isEmpty = false;
		return this;
	}

	/**
	 * 与外面引用的字段等于
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setOtherTableFieldAmount(Field dbfield) {
		// Writes "field=:<other field name>" and records a value made of that name between marker
		// strings, typed with the other field's type. It then calls outLinkField on the other
		// field.
		setLink();
		condition.append(fieldName);
		condition.append("=:");
		condition.append(dbfield.getFieldName());
		setParams(":$@$@$:" + dbfield.getFieldName() + ":$@$@$:");
		setParamTypes(dbfield.getFieldType());
		dbfield.outLinkField();
		isEmpty = false;
		return this;
	}

	/**
	 * 字段等于其他字段
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setFieldAmount(Field dbfield) {
		return fieldAmount("=", dbfield);
	}

	/**
	 * 字段不等其他字段
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setUnFieldAmount(Field dbfield) {
		return fieldAmount("!=", dbfield);
	}

	/**
	 * 字段小于等于其他字段
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setFieldLittleAmount(Field dbfield) {
		return fieldAmount("<=", dbfield);
	}

	/**
	 * 字段大于等于其他字段
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setFieldGreatAmount(Field dbfield) {
		return fieldAmount(">=", dbfield);
	}

	/**
	 * 字段小于其他字段
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setFieldLittle(Field dbfield) {
		return fieldAmount("<", dbfield);
	}

	/**
	 * 字段大于其他字段
	 * 
	 * @param Field
	 *            dbfield
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setFieldGreat(Field dbfield) {
		return fieldAmount(">", dbfield);
	}

	/**
	 * Puts "<table>.<field>" of the other field straight into the text, so no parameter is
	 * recorded.
	 */
	private ConditionBuilder fieldAmount(String operaChar, Field dbfield) {
		setLink();
		condition.append(fieldName);
		condition.append(operaChar);
		condition.append(dbfield.getTableName());
		condition.append(".");
		condition.append(dbfield.getFieldName());
		isEmpty = false;
		return this;
	}

	/**
	 * 范围之外
	 * 
	 * @param Object[]
	 *            values
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setNotIn(Object[] values) {
		return setIn(values, true);
	}

	/**
	 * 范围之内
	 * 
	 * @param Object[]
	 *            values
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setIn(Object[] values) {
		return setIn(values, false);
	}

	/**
	 * A null or empty array throws before any text is written. Each element is checked for null as
	 * its placeholder is written and is recorded with the current field type. For example, {1, 2}
	 * gives "field in (?,?)" with two values.
	 */
	private ConditionBuilder setIn(Object[] values, boolean isNot) {
		if (values == null || values.length == 0)
			throw new RuntimeExceptionHandler("查询时的字段[" + fieldName + "]条件in里面的对比常量值列表不能是空指针或length为零");
		setLink();
		condition.append(fieldName);
		if (isNot)
			condition.append(" not");
		condition.append(" in (");
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				condition.append(",");
			condition.append("?");
			if (values[i] == null)
				throw new RuntimeExceptionHandler("查询时的字段[" + fieldName + "]条件in里面的对比常量值不能是空指针");
			setParams(values[i]);
			setParamTypes();
		}
		condition.append(")");
		isEmpty = false;
		return this;
	}

	/**
	 * 范围之外
	 * 
	 * @param Collection
	 *            <Object>
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setNotIn(Collection<Object> values) {
		return setIn(values, true);
	}

	/**
	 * 范围之内
	 * 
	 * @param Collection
	 *            <Object>
	 * @return ConditionBuilder
	 */
	public ConditionBuilder setIn(Collection<Object> values) {
		return setIn(values, false);
	}

	/**
	 * Collection form with the same text and checks; the start flag puts commas between
	 * placeholders.
	 */
	private ConditionBuilder setIn(Collection<Object> values, boolean isNot) {
		if (values == null || values.size() == 0)
			throw new RuntimeExceptionHandler("查询时的字段[" + fieldName + "]条件in里面的对比常量值列表不能是空指针或Size为零");
		setLink();
		condition.append(fieldName);
		if (isNot)
			condition.append(" not");
		condition.append(" in (");
		boolean start = false;
		for (Object object : values) {
			if (start)
				condition.append(",");
			condition.append("?");
			if (object == null)
				throw new RuntimeExceptionHandler("查询时的字段[" + fieldName + "]条件in里面的对比常量值不能是空指针");
			setParams(object);
			setParamTypes();
			start = true;
		}
		condition.append(")");
		isEmpty = false;
		return this;
	}

	/**
	 * 取得条件是否为空
	 * 
	 * @return boolean
	 */
	public boolean isempty() {
		return isEmpty;
	}

	/**
	 * 在当前条件中设置恒不等式
	 */
	protected void setConstantInequality() {
		// Writes "1=0", a condition that matches no row, joined like any other fragment.
		setLink();
		condition.append("1=0");
		isEmpty = false;
	}

	/**
	 * 在下一个条件前追加一个左括号
	 */
	protected void setBeforeBracket() {
		beforeBracket++;
	}

	/**
	 * 追加一个右括号
	 */
	protected void setAfterBracket() {
		// Appends directly without a connector; it closes a bracket opened through an earlier
		// setBeforeBracket.
		condition.append(")");
	}

}
