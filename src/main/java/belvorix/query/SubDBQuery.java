/*
 * Describes a query source that is not a mapped table: a parenthesised subquery, a '#' temporary
 * table or a named database object. Columns are declared on demand by the Field_ methods, which
 * record a name and type in parallel lists, point the inherited cursor at that column and return a
 * typed field from the superclass. Row and header names are derived from the given name.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

import java.util.ArrayList;
import java.util.List;

public class SubDBQuery extends AbstractorDBToStringQuery{
	private String tablename;

	private List<String> fieldnames;

	private List<FieldType> fieldtypes;

	public SubDBQuery(AbstractorDBQuery dbQuery,String name) {//来自另一个子查询
		
		// The inner query's SQL, wrapped in parentheses, serves as the table name, and its
		// DBOperation is also kept through setSubDBOperation.
		DBOperation dbOperation = dbQuery.getSubDBQuerySQL();
		this.tablename = "(" + dbOperation.getExecuteSQL() + ")";

		initFieldObj(name);

		//指定子查询sql
		this.setSubDBOperation(dbOperation);
		
		this.setSuperName(name);
	}
	
	public SubDBQuery(String tempTable, String name) {
		// In SQL Server a '#' prefix names a local temporary table.
		tablename = "#" + tempTable;

		initFieldObj(name);
		
		this.setSuperName(name);
	}

	private void setSuperName(String name){
		// E.g. name "order" gives the row name "orderRow" and the header name "orders".
		super.setRowName(name + "Row");
		super.setHeaderName(name + "s");
	}
	
	public SubDBQuery(String DBObject, String name,String QueryResultName) {
		tablename = DBObject;

		initFieldObj(name); 
		
		// A non-null QueryResultName changes only the row and header names; initFieldObj still
		// receives name.
		if(QueryResultName != null){
			this.setSuperName(QueryResultName);
		} else {
			this.setSuperName(name);			
		}
	}

	
	private void init() {
		// The lists are created lazily, so getFieldNames and getFieldTypes return null until a
		// Field_ method has run.
		if (fieldnames == null) {
			fieldnames = new ArrayList<String>();
		}
		if (fieldtypes == null) {
			fieldtypes = new ArrayList<FieldType>();
		}
	}

	public StringField Field_String(String fieldname) {
		init();

		// A repeated name keeps its first type: Field_Number("x") after Field_String("x") reuses
		// that index, with type STRING.
		if(!fieldnames.contains(fieldname)){
			fieldnames.add(fieldname);
			fieldtypes.add(FieldType.createFieldTypeByString());
		}

		// cursor is set before the typed getter runs; indexOf finds the existing position for a
		// repeated name.
		cursor = fieldnames.indexOf(fieldname);
		
		return this.getStringField();
	}

	public NumberField Field_Number(String fieldname) {
		init();

		if(!fieldnames.contains(fieldname)){
			fieldnames.add(fieldname);
			fieldtypes.add(FieldType.createFieldTypeByNumber());
		}

		cursor = fieldnames.indexOf(fieldname);

		return this.getNumberField();
	}

	public BooleanField Field_Boolean(String fieldname) {
		init();

		if(!fieldnames.contains(fieldname)){
			fieldnames.add(fieldname);
			fieldtypes.add(FieldType.createFieldTypeByBoolean());
		}

		cursor = fieldnames.indexOf(fieldname);
		
		return this.getBooleanField();
	}

	public DateTimeField Field_DateTime(String fieldname) {
		init();

		if(!fieldnames.contains(fieldname)){
			fieldnames.add(fieldname);
			fieldtypes.add(FieldType.createFieldTypeByDateTime());
		}

		cursor = fieldnames.indexOf(fieldname);

		return this.getDateTimeField();
	}

	@Override
	public void setCaptureFieldCondition() {
		super.setCaptureFieldCondition();
	}


	@Override
	public String getTableName() {
		return tablename;
	}

	@Override
	protected List<String> getFieldNames() {
		return fieldnames;
	}

	@Override
	protected List<FieldType> getFieldTypes() {
		return fieldtypes;
	}

	@Override
	protected List<Integer> getPrimarykeyIndex() {
		// null is returned here: no primary-key columns are declared.
		return null;
	}
}
