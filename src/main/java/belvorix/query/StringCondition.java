/*
 * Narrows the shared ConditionBuilder to string filters. Every method takes String values or
 * StringField operands and forwards a single call, so the rendering rules live in the builder.
 * Compared with the numeric condition, it adds the like family and setAmountFullMatch, and it
 * offers no field greater or less comparisons.
 */
package belvorix.query;

import java.util.Collection;

public class StringCondition extends AbstractCondition{
	public StringCondition(ConditionBuilder conditionBuilder){
		super(conditionBuilder);
	}
	/**
	 * Bounds are forwarded in the given order without being compared.
	 */
	public void setUnBetween(String minValue,String maxValue){
		conditionBuilder.setUnBetween(minValue, maxValue);
	}
	public void setBetwwen(String minValue,String maxValue){
		conditionBuilder.setBetween(minValue, maxValue);
	}
	public void setLittleAmount(String contrastValue){
		conditionBuilder.setLittleAmount(contrastValue);
	}
	public void setLittle(String contrastValue){
		conditionBuilder.setLittle(contrastValue);
	}
	public void setGreatAmount(String contrastValue){
		conditionBuilder.setGreatAmount(contrastValue);
	}
	public void setGreat(String contrastValue){
		conditionBuilder.setGreat(contrastValue);
	}	
	/**
	 * WithNull variants take one value and ByNull variants take an extra one; both pass through
	 * untouched.
	 */
	public void setLittleAmountWithNull(String contrastValue){
		conditionBuilder.setLittleAmountWithNull(contrastValue);
	}
	public void setLittleAmountByNull(String contrastValue,String contrastNullValue){
		conditionBuilder.setLittleAmountByNull(contrastValue, contrastNullValue);
	}
	public void setLittleWithNull(String contrastValue){
		conditionBuilder.setLittleWithNull(contrastValue);
	}
	public void setLittleByNull(String contrastValue,String contrastNullValue){
		conditionBuilder.setLittleByNull(contrastValue, contrastNullValue);
	}
	public void setGreatAmountWithNull(String contrastValue){
		conditionBuilder.setGreatAmountWithNull(contrastValue);
	}
	public void setGreatAmountByNull(String contrastValue,String contrastNullValue){
		conditionBuilder.setGreatAmountByNull(contrastValue, contrastNullValue);
	}
	public void setGreatWithNull(String contrastValue){
		conditionBuilder.setGreatWithNull(contrastValue);
	}
	public void setGreatByNull(String contrastValue,String contrastNullValue){
		conditionBuilder.setGreatByNull(contrastValue, contrastNullValue);
	}	
	/**
	 * The like methods pass Value unchanged; this class adds no wildcard characters.
	 */
	public void setLike(String Value){
		conditionBuilder.setLike(Value);
	}
	public void setLikeStart(String Value){
		conditionBuilder.setLikeStart(Value);
	}
	public void setLikeEnd(String Value){
		conditionBuilder.setLikeEnd(Value);
	}
	public void setNotLike(String Value){
		conditionBuilder.setNotLike(Value);
	}
	public void setNotLikeStart(String Value){
		conditionBuilder.setNotLikeStart(Value);
	}
	public void setNotLikeEnd(String Value){
		conditionBuilder.setNotLikeEnd(Value);
	}	
	/**
	 * Field-based methods forward dbfield.field, the raw Field inside the StringField wrapper.
	 */
	public void setOutSubQuery(StringField dbfield){
		conditionBuilder.setOutSubQuery(dbfield.field);
	}
	public void setInSubQuery(StringField dbfield){
		conditionBuilder.setInSubQuery(dbfield.field);
	}
	/**
	 * setUnAmount and setAmount take a single value, and the WithNull and ByNull pairs below
	 * mirror those for the range comparisons.
	 */
	public void setUnAmount(String contrastValue){
		conditionBuilder.setUnAmount(contrastValue);
	}
	public void setAmount(String contrastValue){
		conditionBuilder.setAmount(contrastValue);
	}
	/**
	 * This is a separate builder entry from setAmount, and the value is passed unchanged.
	 */
	public void setAmountFullMatch(String contrastValue){
		conditionBuilder.setAmountFullMatch(contrastValue);
	}
	public void setUnAmountWithNull(String contrastValue){
		conditionBuilder.setUnAmountWithNull(contrastValue);
	}
	public void setAmountWithNull(String contrastValue){
		conditionBuilder.setAmountWithNull(contrastValue);
	}

	public void setUnAmountByNull(String contrastValue,String contrastNullValue){
		conditionBuilder.setUnAmountByNull(contrastValue,contrastNullValue);
	}
	public void setAmountByNull(String contrastValue,String contrastNullValue){
		conditionBuilder.setAmountByNull(contrastValue, contrastNullValue);
	}
	public void setOtherTableFieldAmount(StringField dbfield){
		conditionBuilder.setOtherTableFieldAmount(dbfield.field);
	}
	public void setFieldAmount(StringField dbfield){
		conditionBuilder.setFieldAmount(dbfield.field);
	}

	public void setUnFieldAmount(StringField dbfield){
		conditionBuilder.setUnFieldAmount(dbfield.field);
		
	}

	public void setIn(String[] values){
		conditionBuilder.setIn(values);
	}
	/**
	 * toArray gives an Object[] in iteration order. An empty collection yields a zero-length
	 * array, and a null collection throws NullPointerException before the builder is called.
	 */
	public void setIn(Collection<String> values){
		conditionBuilder.setIn(values.toArray());
	}
	public void setNotIn(String[] values){
		conditionBuilder.setNotIn(values);
	}
	/**
	 * Uses the same Object[] conversion as setIn, with the same failure on a null collection.
	 */
	public void setNotIn(Collection<String> values){
		conditionBuilder.setNotIn(values.toArray());
	}
}
