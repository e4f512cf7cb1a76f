/*
 * Query definition for the Document table. FileDownload filters it on DocID and, through
 * getDBEntityClass, gets Document entities back.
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
 * 文档表(Document)的查询
 */
public class DocumentQuery extends AbstractorDBToStringQuery implements DBQueryToDBEntityInterface {
	/**
	 * Document reuses these lists, so column order fixes the cursor indexes in both classes.
	 * Content is the binary column, yet only DocID has a query accessor.
	 */
	static final List<String> fieldNames = Arrays.asList("DocID", "FileName", "Content");
	static final List<FieldType> fieldTypes = Arrays.asList(FieldType.createFieldTypeByString(), FieldType.createFieldTypeByString(),
			FieldType.createFieldTypeByBinary());

	/**
	 * Cursor 0 is DocID, which is also the only key column.
	 */
	public StringField DocID() {
		cursor = 0;
		return getStringField();
	}

	@Override
	public String getTableName() {
		return "Document";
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
		return Document.class;
	}
}
