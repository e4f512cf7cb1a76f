/*
 * Query definition for the Visit table: a numeric VisitID key, a string CustomerID and a numeric
 * Cost, with results mapped to Visit entities.
 */
package belvorix.businessProcess;

import belvorix.entity.AbstractorDBEntity;
import belvorix.query.AbstractorDBToStringQuery;
import belvorix.query.DBQueryToDBEntityInterface;
import belvorix.query.FieldType;
import belvorix.query.StringField;

import java.util.Arrays;
import java.util.List;

/**
 * 拜访表(Visit)的查询
 */
public class VisitQuery extends AbstractorDBToStringQuery implements DBQueryToDBEntityInterface {
	/**
	 * Visit reads these same lists, so the index of each name must agree in both classes.
	 */
	static final List<String> fieldNames = Arrays.asList("VisitID", "CustomerID", "Cost");
	static final List<FieldType> fieldTypes = Arrays.asList(FieldType.createFieldTypeByNumber(), FieldType.createFieldTypeByString(),
			FieldType.createFieldTypeByNumber());

	public VisitQuery() {
		super();
	}

	/**
	 * Passes the alias to the base query, as CustomerQuery also allows.
	 */
	public VisitQuery(String alias) {
		super(alias);
	}

	/**
	 * Cursor 1 is CustomerID; VisitID and Cost, at indexes 0 and 2, have no query accessor.
	 */
	public StringField CustomerID() {
		cursor = 1;
		return getStringField();
	}

	@Override
	public String getTableName() {
		return "Visit";
	}

	@Override
	protected List<String> getFieldNames() {
		return fieldNames;
	}

	@Override
	protected List<FieldType> getFieldTypes() {
		return fieldTypes;
	}

	@Override
	protected List<Integer> getPrimarykeyIndex() {
		return Arrays.asList(0);
	}

	@Override
	public Class<? extends AbstractorDBEntity> getDBEntityClass() {
		return Visit.class;
	}
}
