/*
 * Entity for Document rows that hold an uploaded file's name and bytes, keyed by the string DocID.
 * Names and types come from DocumentQuery, and cursor values 0, 1 and 2 reach DocID, FileName and
 * Content.
 */
package belvorix.businessProcess;

import belvorix.entity.DBBinaryValue;
import belvorix.entity.DBStringValue;
import belvorix.query.AbstractorDBQuery;
import belvorix.query.FieldType;

import java.util.Arrays;
import java.util.List;

/**
 * 文档表(Document)的实体,保存上传的文件
 */
public class Document extends ExampleEntity {
	public DBStringValue DocID() {
		cursor = 0;
		return getDBString();
	}

	public DBStringValue FileName() {
		cursor = 1;
		return getDBString();
	}

	/**
	 * Binary column that FileUpload fills and FileDownload reads.
	 */
	public DBBinaryValue Content() {
		cursor = 2;
		return getDBBinary();
	}

	@Override
	public List<String> getFieldNames() {
		return DocumentQuery.fieldNames;
	}

	@Override
	public List<FieldType> getFieldTypes() {
		return DocumentQuery.fieldTypes;
	}

	@Override
	public String getTableName() {
		return "Document";
	}

	@Override
	protected List<Integer> getPrimarykeys() {
		return Arrays.asList(0);
	}

	@Override
	protected Class<? extends AbstractorDBQuery> getQueryClass() {
		return DocumentQuery.class;
	}
}
