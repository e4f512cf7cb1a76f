/*
 * Builds an SQL arithmetic expression for a field. Each field operand is wrapped as
 * isnull(table.field, X), where X is the subclass's getNullStr(). Each constant becomes a "?"
 * placeholder, and the values are collected in constants in placeholder order. getDBOperation then
 * pairs the text with those values and one shared constant type.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class AbstractCalculate{
	protected AbstractDBField field;
	protected StringBuffer calStr;
	protected List<Object> constants;
	
	public AbstractCalculate(AbstractDBField field){
		this.field=field;
		calStr=new StringBuffer();
		calStr.append("isnull(").append(this.field.field.getTableName()).append(".").append(this.field.field.getFieldName()).append(",").append(getNullStr()).append(")");
	}
	/**
	 * Creates the constants list lazily, so constants stays null while the expression has no "?".
	 */
	private List<Object> getConstants(){
		if(constants==null)
			constants=new ArrayList<Object>();
		return constants;
	}
	protected AbstractCalculate calOpera(AbstractDBField nf,String operaStr){
		calStr.append(operaStr).append("isnull(").append(nf.field.getTableName()).append(".").append(nf.field.getFieldName()).append(",").append(getNullStr()).append(")");
		return this;
	}
	protected AbstractCalculate calConstant(Object constant, String operaStr){
		calStr.append(operaStr).append("?");
		getConstants().add(constant);
		return this;
	}
	/**
	 * Prepends "?op" and puts the value at index 0, keeping the parameters in placeholder order.
	 * For example, field a, then calConstant(5,"+"), then calConstantWithBegin(2,"*") gives
	 * "?*isnull(t.a,X)+?" with [2,5].
	 */
	protected AbstractCalculate calConstantWithBegin(Object constant, String operaStr){
		calStr.insert(0, new StringBuilder("?").append(operaStr).toString());
		getConstants().add(0, constant);
		return this;
	}
	protected DBOperation getDBOperation(){
		List<FieldType> ts=null;
		// With no constants the type list stays null; with 2 constants it holds
		// getConstantFieldType() twice.
		if(constants!=null && constants.size()>0){
			ts=new ArrayList<FieldType>(constants.size());
			FieldType ft=this.getConstantFieldType();
			for(int i=0;i<constants.size();i++){
				ts.add(ft);
			}
		}
		return new DBOperation(calStr.toString(), constants, ts);
	}
	protected abstract String getNullStr();
	protected abstract FieldType getConstantFieldType();
}
