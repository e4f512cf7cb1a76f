package belvorix.businessProcess;

import belvorix.entity.DBDateTimeValue;
import belvorix.entity.DBStringValue;
import belvorix.query.AbstractorDBQuery;
import belvorix.query.FieldType;

import java.util.Arrays;
import java.util.List;

/**
 * 打印日志表(PrintLog)的实体
 */
public class PrintLog extends ExampleEntity {
	public DBStringValue ReportName() {
		cursor = 1;
		return getDBString();
	}

	public DBStringValue UserID() {
		cursor = 2;
		return getDBString();
	}

	public DBDateTimeValue PrintTime() {
		cursor = 3;
		return getDBDateTime();
	}

	@Override
	public List<String> getFieldNames() {
		return PrintLogQuery.fieldNames;
	}

	@Override
	public List<FieldType> getFieldTypes() {
		return PrintLogQuery.fieldTypes;
	}

	@Override
	public String getTableName() {
		return "PrintLog";
	}

	@Override
	protected List<Integer> getPrimarykeys() {
		return Arrays.asList(0);
	}

	@Override
	protected Class<? extends AbstractorDBQuery> getQueryClass() {
		return PrintLogQuery.class;
	}
}
