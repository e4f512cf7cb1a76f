/*
 * Entity for TaskLog rows, with names and types from TaskLogQuery. Its static write helper fills
 * TaskName, UserID and LogTime and saves one row; AutoTask and CustomerReport both call it.
 */
package belvorix.businessProcess;

import belvorix.entity.DBDateTimeValue;
import belvorix.entity.DBEntranceInterface;
import belvorix.entity.DBStringValue;
import belvorix.query.AbstractorDBQuery;
import belvorix.query.FieldType;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

/**
 * 任务日志表(TaskLog)的实体
 */
public class TaskLog extends ExampleEntity {
	/**
	 * 在TaskLog表记一笔
	 */
	public static boolean write(DBEntranceInterface dbEntrance, String taskName, String userID) {
		// write sets no value for LogID, the numeric key at cursor 0.
		TaskLog log = new TaskLog();
		log.TaskName().setValue(taskName);
		log.UserID().setValue(userID);
		// LogTime is the system time at the moment of the call.
		log.LogTime().setValue(new Timestamp(System.currentTimeMillis()));
		return dbEntrance.SaveToDB(log);
	}

	/**
	 * Accessors start at cursor 1 because index 0 is LogID, which has no accessor.
	 */
	public DBStringValue TaskName() {
		cursor = 1;
		return getDBString();
	}

	public DBStringValue UserID() {
		cursor = 2;
		return getDBString();
	}

	public DBDateTimeValue LogTime() {
		cursor = 3;
		return getDBDateTime();
	}

	@Override
	public List<String> getFieldNames() {
		return TaskLogQuery.fieldNames;
	}

	@Override
	public List<FieldType> getFieldTypes() {
		return TaskLogQuery.fieldTypes;
	}

	@Override
	public String getTableName() {
		return "TaskLog";
	}

	@Override
	protected List<Integer> getPrimarykeys() {
		return Arrays.asList(0);
	}

	@Override
	protected Class<? extends AbstractorDBQuery> getQueryClass() {
		return TaskLogQuery.class;
	}
}
