/*
 * Entity for Customer rows that reuses CustomerQuery's column names and types, so both classes use
 * the same indexes.
 */
package belvorix.businessProcess;

import belvorix.entity.DBNumberValue;
import belvorix.entity.DBStringValue;
import belvorix.query.AbstractorDBQuery;
import belvorix.query.FieldType;

import java.util.Arrays;
import java.util.List;

/**
 * 客户表(Customer)的实体
 */
public class Customer extends ExampleEntity {
	/**
	 * Each accessor sets cursor to its column index (CustomerID 0, Name 1, Amount 2) before
	 * fetching the value holder. Birthday and Vip have no accessor here.
	 */
	public DBStringValue CustomerID() {
		cursor = 0;
		return getDBString();
	}

	public DBStringValue Name() {
		cursor = 1;
		return getDBString();
	}

	public DBNumberValue Amount() {
		cursor = 2;
		return getDBNumber();
	}

	@Override
	public List<String> getFieldNames() {
		return CustomerQuery.fieldNames;
	}

	@Override
	public List<FieldType> getFieldTypes() {
		return CustomerQuery.fieldTypes;
	}

	@Override
	public String getTableName() {
		return "Customer";
	}

	@Override
	protected List<Integer> getPrimarykeys() {
		return Arrays.asList(0);
	}

	@Override
	protected Class<? extends AbstractorDBQuery> getQueryClass() {
		return CustomerQuery.class;
	}
}
