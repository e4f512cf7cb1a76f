/*
 * Boolean-typed front for a ConditionBuilder: each setter passes its Boolean values straight to
 * the builder method of the same name, so the builder decides the comparison and the null
 * handling.
 */
package belvorix.query;

public class BooleanCondition extends AbstractCondition{

	public BooleanCondition(ConditionBuilder conditionBuilder) {
		super(conditionBuilder);
	}

	public void setUnAmount(Boolean contrastValue){
		this.conditionBuilder.setUnAmount(contrastValue);
	}

	public void setAmount(Boolean contrastValue){
		this.conditionBuilder.setAmount(contrastValue);
	}
	
	public void setUnAmountWithNull(Boolean contrastValue){
		this.conditionBuilder.setUnAmountWithNull(contrastValue);
	}
	
	public void setAmountWithNull(Boolean contrastValue){
		this.conditionBuilder.setAmountWithNull(contrastValue);
	}
	
	/**
	 * Takes a second Boolean that is forwarded with the compared value, unlike the WithNull
	 * variants, which take only one.
	 */
	public void setUnAmountByNull(Boolean contrastValue ,Boolean contrastNullValue ){
		this.conditionBuilder.setUnAmountByNull(contrastValue, contrastNullValue);
	}
	
	public void setAmountByNull(Boolean contrastValue, Boolean contrastNullValue){
		this.conditionBuilder.setAmountByNull(contrastValue, contrastNullValue);
	}
}
