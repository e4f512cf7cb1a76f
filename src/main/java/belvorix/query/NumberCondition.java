/*
 * Narrows the shared ConditionBuilder to numeric filters. Each method takes BigDecimal values or
 * NumberField operands and forwards exactly one call to the builder, so every rule about how a
 * condition is rendered lives there. Field operands are unwrapped to their inner Field before
 * forwarding. The Collection overloads of setIn and setNotIn convert the collection to an array
 * first.
 */
package belvorix.query;

import java.math.BigDecimal;
import java.util.Collection;

public class NumberCondition extends AbstractCondition{
	public NumberCondition(ConditionBuilder conditionBuilder){
		super(conditionBuilder);
	}
	/**
	 * Both bounds go to the builder in the order given, and nothing here checks that minValue does
	 * not exceed maxValue.
	 */
	public void setUnBetween(BigDecimal minValue,BigDecimal maxValue){
		conditionBuilder.setUnBetween(minValue, maxValue);
	}
	public void setBetwwen(BigDecimal minValue,BigDecimal maxValue){
		conditionBuilder.setBetween(minValue, maxValue);
	}
	public void setLittleAmount(BigDecimal contrastValue){
		conditionBuilder.setLittleAmount(contrastValue);
	}
	public void setLittle(BigDecimal contrastValue){
		conditionBuilder.setLittle(contrastValue);
	}
	public void setGreatAmount(BigDecimal contrastValue){
		conditionBuilder.setGreatAmount(contrastValue);
	}
	public void setGreat(BigDecimal contrastValue){
		conditionBuilder.setGreat(contrastValue);
	}
	/**
	 * The WithNull variants pass one value and the ByNull variants pass a second value as well.
	 * Both reach the builder untouched, and the builder decides what happens with a null column.
	 */
	public void setLittleAmountWithNull(BigDecimal contrastValue){
		conditionBuilder.setLittleAmountWithNull(contrastValue);
	}
	public void setLittleAmountByNull(BigDecimal contrastValue,BigDecimal contrastNullValue){
		conditionBuilder.setLittleAmountByNull(contrastValue, contrastNullValue);
	}
	public void setLittleWithNull(BigDecimal contrastValue){
		conditionBuilder.setLittleWithNull(contrastValue);
	}
	public void setLittleByNull(BigDecimal contrastValue,BigDecimal contrastNullValue){
		conditionBuilder.setLittleByNull(contrastValue, contrastNullValue);
	}
	public void setGreatAmountWithNull(BigDecimal contrastValue){
		conditionBuilder.setGreatAmountWithNull(contrastValue);
	}
	public void setGreatAmountByNull(BigDecimal contrastValue,BigDecimal contrastNullValue){
		conditionBuilder.setGreatAmountByNull(contrastValue, contrastNullValue);
	}
	public void setGreatWithNull(BigDecimal contrastValue){
		conditionBuilder.setGreatWithNull(contrastValue);
	}
	public void setGreatByNull(BigDecimal contrastValue,BigDecimal contrastNullValue){
		conditionBuilder.setGreatByNull(contrastValue, contrastNullValue);
	}

	/**
	 * Subquery and field-to-field methods pass dbfield.field, the Field inside the wrapper, so the
	 * builder works with the raw column rather than the NumberField facade.
	 */
	public void setOutSubQuery(NumberField dbfield){
		conditionBuilder.setOutSubQuery(dbfield.field);
	}
	public void setInSubQuery(NumberField dbfield){
		conditionBuilder.setInSubQuery(dbfield.field);
	}
	public void setUnAmount(BigDecimal contrastValue){
		conditionBuilder.setUnAmount(contrastValue);
	}
	public void setUnAmountWithNull(BigDecimal contrastValue){
		conditionBuilder.setUnAmountWithNull(contrastValue);
	}
	public void setUnAmountByNull(BigDecimal contrastValue,BigDecimal contrastNullValue){
		conditionBuilder.setUnAmountByNull(contrastValue,contrastNullValue);
	}
	public void setAmount(BigDecimal contrastValue){
		conditionBuilder.setAmount(contrastValue);
	}
	public void setAmountWithNull(BigDecimal contrastValue){
		conditionBuilder.setAmountWithNull(contrastValue);
	}
	public void setAmountByNull(BigDecimal contrastValue,BigDecimal contrastNullValue){
		conditionBuilder.setAmountByNull(contrastValue, contrastNullValue);
	}
	public void setOtherTableFieldAmount(NumberField dbfield){
		conditionBuilder.setOtherTableFieldAmount(dbfield.field);
	}
	public void setFieldAmount(NumberField dbfield){
		conditionBuilder.setFieldAmount(dbfield.field);
	}
	public void setFieldGreat(NumberField dbfield){
		conditionBuilder.setFieldGreat(dbfield.field);
	}
	public void setFieldGreatAmount(NumberField dbfield){
		conditionBuilder.setFieldGreatAmount(dbfield.field);
	}
	public void setFieldLittle(NumberField dbfield){
		conditionBuilder.setFieldLittle(dbfield.field);
	}
	public void setFieldLittleAmount(NumberField dbfield){
		conditionBuilder.setFieldLittleAmount(dbfield.field);
	}
	public void setUnFieldAmount(NumberField dbfield){
		conditionBuilder.setUnFieldAmount(dbfield.field);
		
	}

	public void setIn(BigDecimal[] values){
		conditionBuilder.setIn(values);
	}
	/**
	 * toArray yields an Object[] rather than a BigDecimal[], in the collection's iteration order.
	 * An empty collection gives a zero-length array, and a null collection throws
	 * NullPointerException here.
	 */
	public void setIn(Collection<BigDecimal> values){
		conditionBuilder.setIn(values.toArray());
	}
	public void setNotIn(BigDecimal[] values){
		conditionBuilder.setNotIn(values);
	}
	/**
	 * Uses the same conversion as setIn: an Object[] in iteration order, and a null collection
	 * fails before the builder is reached.
	 */
	public void setNotIn(Collection<BigDecimal> values){
		conditionBuilder.setNotIn(values.toArray());
	}

}
