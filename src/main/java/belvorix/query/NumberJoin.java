/*
 * Restricts join setup to NumberField partners: each method unwraps the given field to its inner
 * Field and forwards it to the JoinBuilder with the matching join kind.
 */
package belvorix.query;

public class NumberJoin extends AbstractJoin{

	public NumberJoin(JoinBuilder joinBuilder){
		super(joinBuilder);
	}
	public void setLeftJoin(NumberField dbfield){
		joinBuilder.setLeftJoin(dbfield.field);
	}
	public void setRightJoin(NumberField dbfield){
		joinBuilder.setRightJoin(dbfield.field);
	}

	public void setInnerJoin(NumberField dbfield){
		joinBuilder.setInnerJoin(dbfield.field);
	}

	public void setFullJoin(NumberField dbfield){
		joinBuilder.setFullJoin(dbfield.field);

	}
}
