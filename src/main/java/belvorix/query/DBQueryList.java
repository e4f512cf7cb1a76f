/*
 * Ordered list of string-producing queries with a cursor starting at -1 that next advances.
 * hasNext checks whether another element exists and resets the cursor to -1 when none does, so a
 * new loop starts from the first entry again.
 */
package belvorix.query;

import java.util.ArrayList;

public class DBQueryList {

	private ArrayList<DBQueryToStringInterface> al;
	private int cursor;
	
	public DBQueryList() {
		al = new ArrayList<DBQueryToStringInterface>();
		cursor = -1;
	}

	public DBQueryList setDBQuery(DBQueryToStringInterface dbq){
		al.add(dbq);
		return this;
	}
	
	public boolean isEmpty(){
		return al.isEmpty();	
	}
	
	public DBQueryToStringInterface next() {
		cursor++;
		return al.get(cursor);
	}

	public boolean hasNext() {
		boolean hn = (al.size() >= cursor + 2);
		if(!hn) cursor = -1;
		return hn;
	}

	public DBQueryToStringInterface getDBQuery(int index){
		return al.get(index);
	}
	
	public int size(){
		 return al.size();
	}
}
