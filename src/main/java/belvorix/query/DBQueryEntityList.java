/*
 * Ordered list of entity-mapped queries with a reusable cursor: next advances it and returns the
 * entry, and hasNext reports whether another entry exists. When none remains, hasNext rewinds the
 * cursor to -1. With two entries the sequence is true, next gives 0, true, next gives 1, then
 * false.
 */
package belvorix.query;

import java.util.ArrayList;

public class DBQueryEntityList {

	private ArrayList<DBQueryToDBEntityInterface> al;
	private int cursor;
	
	public DBQueryEntityList() {
		al = new ArrayList<DBQueryToDBEntityInterface>();
		cursor = -1;
	}

	public DBQueryEntityList setDBQuery(DBQueryToDBEntityInterface dbq){
		al.add(dbq);
		return this;
	}
	
	public boolean isEmpty(){
		return al.isEmpty();	
	}
	
	public DBQueryToDBEntityInterface next() {
		cursor++;
		return al.get(cursor);
	}

	public boolean hasNext() {
		boolean hn = (al.size() >= cursor + 2);
		if(!hn) cursor = -1;
		return hn;
	}

	public DBQueryToDBEntityInterface getDBQuery(int index){
		return al.get(index);
	}
	
	public int size(){
		 return al.size();
	}
}
