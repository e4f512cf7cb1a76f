/*
 * Pairs a Field with its owning query so callers can group, order, output or exclude that field.
 * Each call goes to the Field, and getSQL asks the query for SQL about just this field.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

@SuppressWarnings("unchecked")
public abstract class AbstractDBField {

	protected Field field;
	private AbstractorDBQuery query;

	public AbstractDBField(Field field,AbstractorDBQuery query){
		this.field=field;
		this.query=query;
	}
	
	/**
	 * A null alias means grouping without an alias.
	 */
	public void Groupby(){
		field.Groupby(null);
	}
	public void Groupby(String alias){
		field.Groupby(alias);
	}
	public void OrderbyASC(){
		field.OrderbyASC();
	}
	public void OrderbyDESC(){
		field.OrderbyDESC();
	}
	public void outField(){
		field.outField();
	}
	public void outField(String alias){
		field.outField(alias);
	}
	public void noToStrField(){
		field.noToStrField();
	}
	/**
	 * @return the field name. 
	 */
	public String getFieldName(){
		return field.getFieldName();
	}
	protected String getFullFieldName() {
		return new StringBuilder(String.valueOf(field.getTableName())).append(".").append(field.getFieldName()).toString();
	}
	/**
	 * @return the SQL of the owning query that selects only this field.
	 */
	public DBOperation getSQL(int DBType) {
		// The owning query puts this field's getFullFieldName alone in the select list, in place
		// of its output fields.
		return query.getSQL(this,DBType);
	}
	
}
