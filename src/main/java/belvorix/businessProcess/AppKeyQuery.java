/*
 * Describes the AppKey table for queries: three string columns, AppID, AppSecret and UserID, with
 * AppID alone as the key. AppSignature filters it by AppID and reads AppSecret and UserID from the
 * rows it gets back.
 */
package belvorix.businessProcess;

import belvorix.query.AbstractorDBToStringQuery;
import belvorix.query.FieldType;
import belvorix.query.StringField;

import java.util.Arrays;
import java.util.List;

/**
 * 接口密钥表(AppKey)的查询:AppID、共享密钥及以其身份执行业务的用户
 */
public class AppKeyQuery extends AbstractorDBToStringQuery {
	/**
	 * Column order sets the indexes that cursor and getPrimarykeyIndex refer to, so fieldTypes
	 * must stay aligned with it.
	 */
	static final List<String> fieldNames = Arrays.asList("AppID", "AppSecret", "UserID");
	static final List<FieldType> fieldTypes = Arrays.asList(FieldType.createFieldTypeByString(), FieldType.createFieldTypeByString(),
			FieldType.createFieldTypeByString());

	public StringField AppID() {
		cursor = 0;
		return getStringField();
	}

	@Override
	public String getTableName() {
		return "AppKey";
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
}
