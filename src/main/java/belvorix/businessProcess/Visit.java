/*
 * Entity for Visit rows keyed by the numeric VisitID, with names and types taken from VisitQuery.
 */
package belvorix.businessProcess;

import belvorix.entity.DBNumberValue;
import belvorix.entity.DBStringValue;
import belvorix.query.AbstractorDBQuery;
import belvorix.query.FieldType;

import java.util.Arrays;
import java.util.List;

/**
 * 拜访表(Visit)的实体,主键VisitID是自增字段
 */
public class Visit extends ExampleEntity {
	public DBNumberValue VisitID() {
		cursor = 0;
		return getDBNumber();
	}

	/**
	 * Cost, at index 2, has no accessor, so only VisitID and CustomerID can be set this way.
	 */
	public DBStringValue CustomerID() {
		cursor = 1;
		return getDBString();
	}

	/**
	 * Returns 0, the index of VisitID, marking that column as the auto-increment one.
	 */
	@Override
	protected int getAutoIncrement() {
		return 0;
	}

	@Override
	public List<String> getFieldNames() {
		return VisitQuery.fieldNames;
	}

	@Override
	public List<FieldType> getFieldTypes() {
		return VisitQuery.fieldTypes;
	}

	@Override
	public String getTableName() {
		return "Visit";
	}

	@Override
	protected List<Integer> getPrimarykeys() {
		return Arrays.asList(0);
	}

	@Override
	protected Class<? extends AbstractorDBQuery> getQueryClass() {
		return VisitQuery.class;
	}
}
