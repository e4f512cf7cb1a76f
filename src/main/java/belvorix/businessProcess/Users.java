/*
 * Entity for Users rows that shares UsersQuery's six columns. LoginInfor reads the other values
 * through toMap and changes only LastLogin.
 */
package belvorix.businessProcess;

import belvorix.entity.DBDateTimeValue;
import belvorix.query.AbstractorDBQuery;
import belvorix.query.FieldType;

import java.util.Arrays;
import java.util.List;

/**
 * 用户表(Users)的实体
 */
public class Users extends ExampleEntity {
	/**
	 * Index 5 is LastLogin in UsersQuery.fieldNames; it is the only column with an accessor here.
	 */
	public DBDateTimeValue LastLogin() {
		cursor = 5;
		return getDBDateTime();
	}

	@Override
	public List<String> getFieldNames() {
		return UsersQuery.fieldNames;
	}

	@Override
	public List<FieldType> getFieldTypes() {
		return UsersQuery.fieldTypes;
	}

	@Override
	public String getTableName() {
		return "Users";
	}

	@Override
	protected List<Integer> getPrimarykeys() {
		return Arrays.asList(0);
	}

	@Override
	protected Class<? extends AbstractorDBQuery> getQueryClass() {
		return UsersQuery.class;
	}
}
