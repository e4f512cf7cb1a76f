/*
 * Builds a SQL Server string expression for one field in the inherited buffer calStr, through
 * chained calls that append or prepend convert(...) text, constants and Max/Min wrappers. Alias
 * ends a chain: it appends an alias and passes the expression, its constants and one STRING type
 * per constant to outCalculateField. The Having methods first register the expression plus "=?" or
 * "<>?" on the field's HAVING clause. They add the constants and then the compared value as
 * parameters, in that order, and then call Alias.
 */
package belvorix.query;

import java.util.ArrayList;
import java.util.List;

public class StringFieldCalculate extends StringCalculate {

	/**
	 * Instance initializers run after super(field) returns, so this.field is already available
	 * here; this name is the alias used when none is given.
	 */
	private String FieldOrgName = this.field.field.getFieldName();

	public StringFieldCalculate (StringField field) {
		super(field);
	}

	/**
	 * 封装的代码,填充having子句以便于处理SQL语句的参数
	 */
	private void putConstants() {
		// When constants is null, no parameters are added; otherwise each constant becomes a
		// STRING HAVING parameter in list order.
		if (constants != null) {
			for (int i = 0; i < constants.size(); i++) {
				this.field.field.Having(constants.get(i), new FieldType(FieldType.STRING));
			}
		} else {
			return;
		}
	}

	private void putToHaving(String value, String alias, String operaStr) {
		// A new string is built rather than appending operaStr to calStr, so calStr stays free of
		// the comparison for the Alias call below; e.g. calStr "a+b" gives "a+b=?" to HAVING while
		// calStr remains "a+b".
		this.field.field.Having(calStr.toString().concat(operaStr)); // 不能在多次拼接，这样会造成重复
		// 填充having具体数据
		putConstants();
		// The compared value is added after the constants, so it is the last parameter and matches
		// the trailing ? of operaStr.
		this.field.field.Having(value, new FieldType(FieldType.STRING));
		// Either branch runs Alias, so a Having call also outputs the expression as a calculated
		// field.
		if (alias == null) {// 如果没有别名，设置别名为字段名
			Alias();
		} else {
			Alias(alias);// 有别名这设置具体的别名
		}
	}

	/*********************************************************/
	/* 附加功能的处理 */
	/*********************************************************/
	@Override
	public StringFieldCalculate Add(StringField sf) {
		super.Add(sf);
		return this;
	}

	public StringFieldCalculate Add(DateTimeField df, int len) {
		// Style 120 yields "yyyy-mm-dd hh:mi:ss"; len truncates it, e.g. len 10 keeps only
		// "yyyy-mm-dd".
		this.calStr.append("+convert(varchar(").append(len).append(")").append(",")
					.append(df.field.getTableName()).append(".")
					.append(df.field.getFieldName()).append(",120)");
		return this;
	}
	public StringFieldCalculate Add(NumberField df) {
		// isnull turns a NULL number into 0, so this operand adds "0" instead of making the whole
		// string concatenation NULL.
		this.calStr.append("+convert").append("(varchar,").append("isnull(")
					.append(df.field.getTableName()).append(".")
					.append(df.field.getFieldName()).append(",0))");
		return this;
	}

	public StringFieldCalculate AddWithBegin (DateTimeField df, int len) {
		StringBuffer sb = new StringBuffer();
		// The text ends with "+" and is inserted at index 0, so the date becomes the first operand
		// of the existing expression.
		sb.append("convert(varchar(").append(len).append(")").append(",")
			.append(df.field.getTableName()).append(".")
			.append(df.field.getFieldName()).append(",120)+");
		this.calStr.insert(0,sb);
		return this;
	}
	public StringFieldCalculate AddWithBegin (NumberField df) {
		StringBuffer sb = new StringBuffer();
		sb.append("convert").append("(varchar,").append("isnull(")
			.append(df.field.getTableName()).append(".")
			.append(df.field.getFieldName()).append(",0))+");
		this.calStr.insert(0,sb);
		return this;
	}
	/**
	 * 在前面添加field sql语句
	 * @param constant
	 * @return
	 */
	@Override
	public StringFieldCalculate AddWithBegin(String constant) {
		super.AddWithBegin(constant);
		return this;
	}

	@Override
	public StringFieldCalculate Add(String constant) {
		super.Add(constant);
		return this;
	}

	public StringFieldCalculate Max(){
		// Wraps everything built so far; later Add calls land outside the aggregate, e.g. Max()
		// then Add(numberField) gives "Max(...)+convert(varchar,isnull(t.n,0))".
		this.calStr.insert(0, "Max(").append(")");
		return this;
	}

	public StringFieldCalculate Min(){
		this.calStr.insert(0, "Min(").append(")");
		return this;
	}

	@Override
	public StringFieldCalculate trim() {
		super.trim();
		return this;
	}

	/*****************************************************/
	/*            having子句的封装           */
	/*****************************************************/

	/**
	 * 相等筛选条件
	 * @param value 筛选具体数据
	 */
	public void HavingAmount(String value) {
		HavingAmount(value, null);
	}
	/**
	 * 相等筛选条件
	 * @param value 筛选具体数据
	 * @param alias 别名
	 */
	public void HavingAmount(String value, String alias) {
		putToHaving(value,alias,"=?");
	}

	/**
	 * 不相等筛选条件
	 * @param value 筛选具体数据
	 */
	public void HavingUnAmount(String value) {
		this.HavingUnAmount(value,null);
	}
	/**
	 * 不相等筛选条件
	 * @param value 筛选具体数据
	 * @param alias 别名
	 */
	public void HavingUnAmount(String value, String alias) {
		putToHaving(value,alias,"<>?");
	}

	/**
	 * 取别名
	 * @param alias 别名
	 */
	public void Alias(String alias) {
		if (alias == null) {
			// With a null alias, the bare field name is appended; otherwise the alias is wrapped
			// in square brackets.
			this.calStr.append(" ").append(FieldOrgName);
		} else {
			this.calStr.append(" [").append(alias).append("]");
		}
		// ts stays null when there are no constants; otherwise it holds one shared STRING type for
		// each constant, so both lists have the same length.
		List<FieldType> ts = null;
		if (constants != null && constants.size() > 0) {
			ts = new ArrayList<FieldType>(constants.size());
			FieldType ft = new FieldType(FieldType.STRING);
			for (int i = 0; i < constants.size(); i++) {
				ts.add(ft);
			}
		}
		this.field.field.outCalculateField(calStr.toString(),constants, ts);
	}

	/**
	 * 无别名设置
	 */
	public void Alias() {
		this.Alias(null);
	}
}
