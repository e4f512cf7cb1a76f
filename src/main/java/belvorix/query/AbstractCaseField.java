/*
 * Stores a case field's qualified table.field name and hands it out as a DBOperation without
 * parameters.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

@SuppressWarnings("unchecked")
public abstract class AbstractCaseField {

	
	private String fieldname;
	
	public AbstractCaseField(Field dbfield){
		// String.valueOf turns a null table name into "null" instead of throwing.
		this.setFieldName(new StringBuilder(String.valueOf(dbfield.getTableName())).append('.').append(dbfield.getFieldName()).toString());
	}
	protected String getFieldName() {
		return fieldname;
	}
	private void setFieldName(String fieldname) {
		this.fieldname = fieldname;
	}
	protected DBOperation getDBOperation() {
		return new DBOperation(this.getFieldName(),null,null);
	}
	
}
