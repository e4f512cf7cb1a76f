/*
 * Types a query column as numeric and hands out helpers bound to it. Condition, join and case
 * wrappers are created on first request and then reused, while each call for a case field or a
 * calculator returns a fresh object. The class also reads a single column's values through a
 * DBEntranceInterface. It can re-expose the column as string output, with optional text before and
 * after.
 */
package belvorix.query;

import belvorix.entity.DBEntranceInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NumberField extends AbstractDBField {
	public NumberField(Field field,AbstractorDBQuery query){
		super(field,query);
	}
	private NumberCondition condition;
	private NumberJoin join;
	private NumberCase caseb;
	public NumberCondition getCondition(){
		if(condition == null){
			condition = new NumberCondition(field.getConditionBuilder());
		}
		field.getConditionBuilder();
		return condition;
	}
	public NumberJoin getJoin(){
		if(join == null){
			join = new NumberJoin(field.getJoinBuilder());
		}
		field.getJoinBuilder();
		return join;
	}
	public NumberCase getCase(){
		if(caseb == null){
			caseb = new NumberCase(field.getCaseBuilder());
		}
		field.getCaseBuilder();
		return caseb;
	}
	/**
	 * Not cached: each call builds a new NumberCaseField, so two calls give two independent case
	 * fields.
	 */
	public NumberCaseField getCaseField(){
		return new NumberCaseField(this);
	}
	public NumberFieldCalculate getCalculate(){
		return new NumberFieldCalculate(this);
	}

	/**
	 * 转为String字段输出
	 * @param alias 字段别名
	 */
	public void convertToStringOutField(String alias) {
		this.field.convertOutField(FieldType.createFieldTypeByString(), null, null, alias);
	}
	/**
	 * Each element is cast to BigDecimal. A null element stays null, and any other type throws
	 * ClassCastException.
	 */
	public List<BigDecimal> findArray(DBEntranceInterface dbi){
		List<Object> objs = dbi.QueryToValueList(this);
		List<BigDecimal> rss = new ArrayList<BigDecimal>(objs.size());
		for(Object obj:objs){
			rss.add((BigDecimal)obj);
		}
		return rss;
	}
	public void convertToStringOutField(String beginStr,String endStr,String alias) {
		this.field.convertOutField(FieldType.createFieldTypeByString(), beginStr, endStr, alias);
	}
	public void convertToStringOutFieldWithBegin(String beginStr,String alias) {
		this.field.convertOutField(FieldType.createFieldTypeByString(), beginStr, null, alias);
	}
	public void convertToStringOutFieldWithEnd(String endStr,String alias) {
		this.field.convertOutField(FieldType.createFieldTypeByString(), null, endStr, alias);
	}
}
