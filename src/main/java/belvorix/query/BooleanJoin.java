/*
 * Joins a query on another BooleanField by handing that field's underlying Field to the join
 * builder, with one method for each join kind: left, right, inner and full.
 */
package belvorix.query;

public class BooleanJoin extends AbstractJoin {

	public BooleanJoin(JoinBuilder joinBuilder) {
		super(joinBuilder);
	}

	public void setLeftJoin(BooleanField dbfield){
		this.joinBuilder.setLeftJoin(dbfield.field);
	}
	
	public void setRightJoin(BooleanField dbfield){
		this.joinBuilder.setRightJoin(dbfield.field);
	}
	
	public void setInnerJoin(BooleanField dbfield){
		this.joinBuilder.setInnerJoin(dbfield.field);
	}
	
	public void setFullJoin(BooleanField dbfield){
		this.joinBuilder.setFullJoin(dbfield.field);
	}
}
