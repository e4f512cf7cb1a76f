/*
 * Query definition for the Permission table: two string columns, URL and UserID, which together
 * form the key, so each URL and user pair appears once.
 */
package belvorix.businessProcess;

import belvorix.query.AbstractorDBToStringQuery;
import belvorix.query.FieldType;
import belvorix.query.StringField;

import java.util.Arrays;
import java.util.List;

/**
 * 权限表(Permission)的查询:URL及可以访问它的用户
 */
public class PermissionQuery extends AbstractorDBToStringQuery {
	static final List<String> fieldNames = Arrays.asList("URL", "UserID");
	static final List<FieldType> fieldTypes = Arrays.asList(FieldType.createFieldTypeByString(), FieldType.createFieldTypeByString());

	/**
	 * URL is cursor 0 and UserID is cursor 1, matching fieldNames; Permission sets equality
	 * conditions on both.
	 */
	public StringField URL() {
		cursor = 0;
		return getStringField();
	}

	public StringField UserID() {
		cursor = 1;
		return getStringField();
	}

	@Override
	public String getTableName() {
		return "Permission";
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
		return Arrays.asList(0, 1);
	}
}
