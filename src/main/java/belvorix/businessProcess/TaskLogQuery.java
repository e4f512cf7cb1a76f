/*
 * Query definition for the TaskLog table, with a numeric LogID key plus TaskName, UserID and
 * LogTime; its results map to TaskLog entities.
 */
package belvorix.businessProcess;

import belvorix.entity.AbstractorDBEntity;
import belvorix.query.AbstractorDBToStringQuery;
import belvorix.query.DBQueryToDBEntityInterface;
import belvorix.query.FieldType;

import java.util.Arrays;
import java.util.List;

/**
 * 任务日志表(TaskLog)的查询
 */
public class TaskLogQuery extends AbstractorDBToStringQuery implements DBQueryToDBEntityInterface {
	/**
	 * TaskLog reads these lists and sets cursor 1 to 3 against them, so reordering them would
	 * change which column each accessor writes.
	 */
	static final List<String> fieldNames = Arrays.asList("LogID", "TaskName", "UserID", "LogTime");
	static final List<FieldType> fieldTypes = Arrays.asList(FieldType.createFieldTypeByNumber(), FieldType.createFieldTypeByString(),
			FieldType.createFieldTypeByString(), FieldType.createFieldTypeByDateTime());

	@Override
	public String getTableName() {
		return "TaskLog";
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
		// Index 0 is LogID.
		return Arrays.asList(0);
	}

	@Override
	public Class<? extends AbstractorDBEntity> getDBEntityClass() {
		return TaskLog.class;
	}
}
