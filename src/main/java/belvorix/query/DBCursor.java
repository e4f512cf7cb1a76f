/*
 * Reports the name and type of the field at the query's current cursor, reading the query's name
 * and type lists at that same index.
 */
package belvorix.query;

public class DBCursor implements FieldCursorInterface{

	private AbstractorDBQuery dbMapping;
	
	public DBCursor(AbstractorDBQuery dbMap) {
		super();
		dbMapping = dbMap;
	}

	@Override
	public String getFieldCursorName() {
		return dbMapping.getFieldNames().get(dbMapping.cursor);
	}

	@Override
	public FieldType getFieldType() {
		return dbMapping.getFieldTypes().get(dbMapping.cursor);
	}

}
