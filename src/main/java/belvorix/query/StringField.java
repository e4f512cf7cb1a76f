/*
 * Types a query column as text and hands out helpers bound to it. Condition, join-condition, join
 * and case wrappers are created on first request and reused, while case fields and calculators are
 * new on every call. The class also converts the column's output to number, date-time or boolean
 * and reads one column of values through a DBEntranceInterface. It forwards trimmed grouping and
 * ordering to the inner Field.
 */
package belvorix.query;

import belvorix.entity.DBEntranceInterface;

import java.util.ArrayList;
import java.util.List;

public class StringField extends AbstractDBField{
	public StringField(Field field,AbstractorDBQuery query){
		super(field,query);
	}
	private StringCondition condition;
	private StringCondition joinCondition;
	private StringJoin join;
	private StringCase caseb;
	public StringCondition getCondition(){
		if(condition == null){
			condition = new StringCondition(field.getConditionBuilder());
		}
		field.getConditionBuilder();
		return condition;
	}
	/**
	 * Built on getJoinConditionBuilder rather than getConditionBuilder, and cached in its own
	 * field separate from condition.
	 */
	public StringCondition getJoinCondition(){
		if(joinCondition == null){
			joinCondition = new StringCondition(field.getJoinConditionBuilder());
		}
		field.getJoinConditionBuilder();
		return joinCondition;
	}
	public StringJoin getJoin(){
		if(join == null){
			join = new StringJoin(field.getJoinBuilder());
		}
		field.getJoinBuilder();
		return join;
	}
	public StringCase getCase(){
		if(caseb == null){
			caseb = new StringCase(field.getCaseBuilder());
		}
		field.getCaseBuilder();
		return caseb;
	}
	public StringCaseField getCaseField(){
		return new StringCaseField(this);
	}
	public StringFieldCalculate getCalculate(){
		return new StringFieldCalculate(this);
	}
	public void convertToNumberOutField(String alias) {
		this.field.convertOutField(FieldType.createFieldTypeByNumber(), null, null, alias);		
	}
	public void convertToDateTimeOutField(String alias) {
		this.field.convertOutField(FieldType.createFieldTypeByDateTime(), null, null, alias);		
	}
	public void convertToBooleanOutField(String alias) {
		this.field.convertOutField(FieldType.createFieldTypeByBoolean(), null, null, alias);		
	}
	/**
	 * Each element is cast to String. Nulls stay null, and any other type throws
	 * ClassCastException.
	 */
	public List<String> findArray(DBEntranceInterface dbi){
		List<Object> objs = dbi.QueryToValueList(this);
		List<String> rss = new ArrayList<String>(objs.size());
		for(Object obj:objs){
			rss.add((String)obj);
		}
		return rss;
	}
	public void GroupbyWithTrim(){
		this.field.GroupbyWithTrim();
	}
	public void GroupbyWithTrim(String alias){
		this.field.GroupbyWithTrim(alias);
	}
	public void OrderbyWithTrimASC(){
		this.field.OrderbyWithTrimASC();
	}
	public void OrderbyWithTrimDESC(){
		this.field.OrderbyWithTrimDESC();
	}
}
