/*
 * Collects one or more SQL CASE expressions into a buffer along with their bound parameters. A
 * caller sets the condition through getConditionBuilder, gives a then and an else branch as either
 * a field or a constant, sets an alias and then calls setEnd. setEnd appends the text, merges the
 * parameters in order and resets the state for each expression. getCaseFields completes any
 * finished pending expression and returns the SQL, parameters and types as a DBOperation.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

import java.util.ArrayList;
import java.util.List;

public class CaseBuilder {

	private ConditionBuilder condition;
	private String fieldName;
	private String aliasfield;
	private String calstr;
	private FieldType fieldType;
	private AbstractCaseField thenfield;
	private AbstractCaseField elsefield;
	private Object thenConst;
	private Object elseConst;
	/**
	 * -1 means no constant is set, so that branch comes from the field instead; any other value is
	 * a type code passed to FieldType.
	 */
	private int thenConstType = -1;
	private int elseConstType = -1;
	
	private StringBuffer sb = new StringBuffer();
	private List<Object> params = null;
	private List<FieldType> paramtypes = null;
	
	protected CaseBuilder() {
		
	}
	
	protected void setFieldProperty(String fieldName,FieldType fieldType){
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}
	
	protected ConditionBuilder getConditionBuilder(){
		if(condition == null){
			condition = new ConditionBuilder();
		}
		// Refreshes the field name and type on every call so the condition targets the current
		// field.
		condition.setFieldProperty(fieldName, fieldType);
		return condition;
	}
	
	public CaseBuilder setThenField(AbstractCaseField dbfield){
		this.thenfield = dbfield;
		return this;
	}
	
	public CaseBuilder setElseField(AbstractCaseField dbfield){
		this.elsefield = dbfield;
		return this;
	}
	
	public CaseBuilder setThenConstant(Object value,int fieldtype){
		this.thenConst = value;
		this.thenConstType = fieldtype;
		return this;
	}
	
	public CaseBuilder setElseConstant(Object value,int fieldtype){
		this.elseConst = value;
		this.elseConstType = fieldtype;
		return this;
	}
	
	public CaseBuilder setAlias(String alias){
		this.aliasfield = alias;
		return this;
	}
	
	public CaseBuilder setEnd(){
		return setEnd(aliasfield);
	}

	private List<Object> getParams(){
		if(this.params==null){
			this.params = new ArrayList<Object>();
		}
		return this.params;
	}
	
	private List<FieldType> getParamTypes(){
		if(this.paramtypes==null){
			this.paramtypes = new ArrayList<FieldType>();
		}
		return this.paramtypes;
	}
	
	private void setSQLValue(DBOperation dbOperation){
		sb.append(dbOperation.getExecuteSQL());
		List<Object> cparams = dbOperation.getParameters();
		List<FieldType> cparamtypes = dbOperation.getParameterTypes();
		if(cparams!=null){
			getParams().addAll(cparams);
			getParamTypes().addAll(cparamtypes);
		}
	}
	
	private void setSQLConstantValue(Object value,int fieldtype){
		sb.append("?");
		this.getParams().add(value);
		this.getParamTypes().add(new FieldType(fieldtype));
	}
	
	public CaseBuilder setEnd(String alias){
		// Separates successive CASE expressions with commas; for example, two setEnd calls give
		// "Case when ... end [a],Case when ... end [b]".
		if(sb.length()>0){
			sb.append(",");
		}
		if(calstr!=null){
			sb.append(calstr).append("(");
		}
		sb.append("Case when ");
		this.setSQLValue(condition.getConditionString());
		sb.append(" then ");
		if(this.thenConstType==-1)
			this.setSQLValue(thenfield.getDBOperation());
		else
			this.setSQLConstantValue(thenConst, thenConstType);
		sb.append(" else ");
		if(this.elseConstType==-1)
			this.setSQLValue(elsefield.getDBOperation());
		else
			this.setSQLConstantValue(elseConst, elseConstType);
		sb.append(" end ");
		if(calstr!=null){
			sb.append(") ");
		}
		sb.append("[").append(alias).append("]");
		// Clears the branch, alias, calculation and constant state so the next expression starts
		// fresh, while the buffer and parameters keep growing.
		condition.clearCondition();
		thenfield = null;
		elsefield = null;
		aliasfield = null;
		calstr = null;
		thenConstType = -1;
		elseConstType = -1;
		thenConst = null;
		elseConst = null;
		return this;
	}
	
	public DBOperation getCaseFields(){
		// Only a complete pending expression is finished here, meaning both branches, a non-empty
		// condition and an alias; otherwise only the text collected so far is returned, and params
		// and paramtypes stay null if no parameter was ever added.
		if((thenfield!=null||thenConstType!=-1)&&
				(elsefield!=null||elseConstType!=-1)
				&&(!condition.isempty())&&aliasfield!=null){
			this.setEnd();
		}
		return new DBOperation(sb.toString(),params,paramtypes);
	}
	
	protected void setCalculate(String calstr){
		this.calstr = calstr;
	}
}
