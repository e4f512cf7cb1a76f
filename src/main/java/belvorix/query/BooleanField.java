/*
 * Boolean column in a query. Its condition, join and case helpers are built on first use over the
 * shared field's builders and then cached. Its value can be re-typed as string or number output
 * under an alias. findArray runs the query through a DBEntranceInterface and returns the values as
 * Booleans.
 */
package belvorix.query;

import belvorix.entity.DBEntranceInterface;

import java.util.ArrayList;
import java.util.List;

public class BooleanField extends AbstractDBField{

	private BooleanCondition condition;
	private BooleanJoin join;
	private BooleanCase caseb;

	public BooleanField(Field field,AbstractorDBQuery query) {
		super(field,query);
	}

	public BooleanCondition getCondition(){
		if(condition==null){
			condition = new BooleanCondition(field.getConditionBuilder());
		}
		field.getConditionBuilder();
		return condition;
	}

	public BooleanJoin getJoin(){
		if(join==null){
			join = new BooleanJoin(field.getJoinBuilder());
		}
		field.getJoinBuilder();
		return join;
	}
	
	public BooleanCase getCase(){
		if(caseb==null){
			caseb = new BooleanCase(field.getCaseBuilder());
		}
		field.getCaseBuilder();
		return caseb;
	}
	
	public BooleanCaseField getCaseField(){
		return new BooleanCaseField(this);
	}
	
	public void convertToStringOutField(String alias){
		this.field.convertOutField(FieldType.createFieldTypeByString(), null, null, alias);
	}
	
	public void convertToNumberOutField(String alias){
		this.field.convertOutField(FieldType.createFieldTypeByNumber(), null, null, alias);
	}
	
	public List<Boolean> findArray(DBEntranceInterface dbi){
		List<Object> objs = dbi.QueryToValueList(this);
		List<Boolean> rss = new ArrayList<Boolean>(objs.size());
		for(Object obj:objs){
			// The cast assumes each returned value is a Boolean or null; any other type throws
			// ClassCastException.
			rss.add((Boolean)obj);
		}
		return rss;
	}
}
