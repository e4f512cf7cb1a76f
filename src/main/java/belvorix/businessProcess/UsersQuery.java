/*
 * Query definition for the Users table, keyed by UserID, whose rows become Users entities.
 * LoginInfor filters it by UserID, and UserList outputs two of its columns.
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
 * 用户表(Users)的查询
 */
public class UsersQuery extends AbstractorDBToStringQuery implements DBQueryToDBEntityInterface {
	/**
	 * Order matters: Users sets cursor 5 for LastLogin, and LoginInfor reads Password, CanDo and
	 * JDBCName by these names, with CanDo as the Boolean column.
	 */
	static final List<String> fieldNames = Arrays.asList("UserID", "UserName", "Password", "CanDo", "JDBCName", "LastLogin");
	static final List<FieldType> fieldTypes = Arrays.asList(FieldType.createFieldTypeByString(), FieldType.createFieldTypeByString(),
			FieldType.createFieldTypeByString(), FieldType.createFieldTypeByBoolean(), FieldType.createFieldTypeByString(),
			FieldType.createFieldTypeByDateTime());

	/**
	 * Cursor values 0 and 1 pick UserID and UserName.
	 */
	public StringField UserID() {
		cursor = 0;
		return getStringField();
	}

	public StringField UserName() {
		cursor = 1;
		return getStringField();
	}

	@Override
	public String getTableName() {
		return "Users";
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
		return Users.class;
	}
}
