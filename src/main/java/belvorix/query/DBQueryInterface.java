/*
 * Contract for a query that supplies count, page, plain, cache and entity-lookup SQL, each as a
 * DBOperation for an int argument. It also exposes nested query lists, a comparator, and custom
 * fields grouped by type.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

import java.util.List;

public interface DBQueryInterface {

	DBOperation getCountSQL(int num);
	
	DBOperation getPageSQL(int num);
	
	DBOperation getSQL(int num);
	
	DBOperation getCacheSQL(int num);

	DBOperation getFindEntitySQL(int num);
	
	DBQueryList getDBQueryList();
	
	DBQueryEntityList getDBQueryEntityList();

	CheckedComparator getCheckedCompare();
	
	List<CustomiseStringFieldInterface> getCustomiseStringFields();
	
	List<CustomiseBooleanFieldInterface> getCustomiseBooleanFields();
	
	List<CustomiseNumberFieldInterface> getCustomiseNumberFields();
	
	List<CustomiseDateTimeFieldInterface> getCustomiseDateTimeFields();
	
}
