/*
 * Gives date-time conditions a typed front: every method forwards to the conditionBuilder held by
 * the superclass and adds no logic of its own beyond type conversion. Overloads taking
 * java.util.Date turn each value into a java.sql.Timestamp with the same millisecond count before
 * forwarding, while Timestamp overloads pass values through unchanged. Methods taking a
 * DateTimeField hand the builder only its inner Field, so field-to-field comparisons and
 * subqueries can only be declared against date-time fields. Collection overloads build a fresh
 * list, so the caller's collection is only read.
 */
package belvorix.query;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class DateTimeCondition extends AbstractCondition {


    public DateTimeCondition(ConditionBuilder conditionBuilder) {
			super(conditionBuilder);
    }


    /**
     * A null minValue or maxValue throws NullPointerException on getTime before the builder is
     * reached; for example a Date holding 1500 ms becomes Timestamp(1500).
     */
    public void setUnBetween(Date minValue, Date maxValue) {
        conditionBuilder.setUnBetween(new Timestamp(minValue.getTime()), new Timestamp(maxValue.getTime()));
    }

    /**
     * Because Timestamp extends Date, a Timestamp argument selects this more specific overload, so
     * it is not copied into a new Timestamp.
     */
    public void setUnBetween(Timestamp minValue, Timestamp maxValue) {
        conditionBuilder.setUnBetween(minValue, maxValue);
    }


    public void setBetween(Date minValue, Date maxValue) {
        conditionBuilder.setBetween(new Timestamp(minValue.getTime()), new Timestamp(maxValue.getTime()));
    }

    public void setBetween(Timestamp minValue, Timestamp maxValue) {
        conditionBuilder.setBetween(minValue, maxValue);
    }


    public void setLittleAmount(Date contrastValue) {
        conditionBuilder.setLittleAmount(new Timestamp(contrastValue.getTime()));
    }

    public void setLittleAmount(Timestamp contrastValue) {
        conditionBuilder.setLittleAmount(contrastValue);
    }

    /**
     * Both the compared value and contrastNullValue are converted the same way and forwarded in
     * the same order; either one being null throws before forwarding.
     */
    public void setLittleAmountByNull(Date contrastValue, Date contrastNullValue) {
        conditionBuilder.setLittleAmountByNull(new Timestamp(contrastValue.getTime()), new Timestamp(contrastNullValue.getTime()));
    }

    public void setLittleAmountByNull(Timestamp contrastValue, Timestamp contrastNullValue) {
        conditionBuilder.setLittleAmountByNull(contrastValue, contrastNullValue);
    }

    public void setLittle(Date contrastValue) {
        conditionBuilder.setLittle(new Timestamp(contrastValue.getTime()));
    }

    public void setLittle(Timestamp contrastValue) {
        conditionBuilder.setLittle(contrastValue);
    }

    public void setLittleByNull(Date contrastValue, Date contrastNullValue) {
        conditionBuilder.setLittleByNull(new Timestamp(contrastValue.getTime()), new Timestamp(contrastNullValue.getTime()));
    }

    public void setLittleByNull(Timestamp contrastValue, Timestamp contrastNullValue) {
        conditionBuilder.setLittleByNull(contrastValue, contrastNullValue);
    }

    public void setGreatAmount(Date contrastValue) {
        conditionBuilder.setGreatAmount(new Timestamp(contrastValue.getTime()));
    }

    public void setGreatAmount(Timestamp contrastValue) {
        conditionBuilder.setGreatAmount(contrastValue);
    }

    public void setGreatAmountByNull(Date contrastValue, Date contrastNullValue) {
        conditionBuilder.setGreatAmountByNull(new Timestamp(contrastValue.getTime()), new Timestamp(contrastNullValue.getTime()));
    }

    public void setGreatAmountByNull(Timestamp contrastValue, Timestamp contrastNullValue) {
        conditionBuilder.setGreatAmountByNull(contrastValue, contrastNullValue);
    }


    public void setGreat(Date contrastValue) {
        conditionBuilder.setGreat(new Timestamp(contrastValue.getTime()));
    }

    public void setGreat(Timestamp contrastValue) {
        conditionBuilder.setGreat(contrastValue);
    }

    public void setGreatByNull(Date contrastValue, Date contrastNullValue) {
        conditionBuilder.setGreatByNull(new Timestamp(contrastValue.getTime()), new Timestamp(contrastNullValue.getTime()));
    }

    public void setGreatByNull(Timestamp contrastValue, Timestamp contrastNullValue) {
        conditionBuilder.setGreatByNull(contrastValue, contrastNullValue);
    }


    /**
     * The builder receives dbfield's inner Field, not the DateTimeField wrapper.
     */
    public void setOutSubQuery(DateTimeField dbfield) {
        conditionBuilder.setOutSubQuery(dbfield.field);
    }


    public void setInSubQuery(DateTimeField dbfield) {
        conditionBuilder.setInSubQuery(dbfield.field);
    }


    public void setUnAmount(Date contrastValue) {
        conditionBuilder.setUnAmount(new Timestamp(contrastValue.getTime()));
    }

    public void setUnAmount(Timestamp contrastValue) {
        conditionBuilder.setUnAmount(contrastValue);
    }

    public void setUnAmountByNull(Date contrastValue, Date contrastNullValue) {
        conditionBuilder.setUnAmountByNull(new Timestamp(contrastValue.getTime()), new Timestamp(contrastNullValue.getTime()));
    }

    public void setUnAmountByNull(Timestamp contrastValue, Timestamp contrastNullValue) {
        conditionBuilder.setUnAmountByNull(contrastValue, contrastNullValue);
    }


    public void setAmount(Date contrastValue) {
        conditionBuilder.setAmount(new Timestamp(contrastValue.getTime()));
    }

    public void setAmount(Timestamp contrastValue) {
        conditionBuilder.setAmount(contrastValue);
    }

    public void setAmountByNull(Date contrastValue, Date contrastNullValue) {
        conditionBuilder.setAmountByNull(new Timestamp(contrastValue.getTime()), new Timestamp(contrastNullValue.getTime()));
    }

    public void setAmountByNull(Timestamp contrastValue, Timestamp contrastNullValue) {
        conditionBuilder.setAmountByNull(contrastValue, contrastNullValue);
    }


    /**
     * This and the field comparisons below share one shape: the parameter type restricts the
     * operand to a date-time field and the builder gets only its inner Field.
     */
    public void setOtherTableFieldAmount(DateTimeField dbfield) {
        conditionBuilder.setOtherTableFieldAmount(dbfield.field);
    }

    public void setFieldAmount(DateTimeField dbfield) {
        conditionBuilder.setFieldAmount(dbfield.field);
    }


    public void setFieldGreat(DateTimeField dbfield) {
        conditionBuilder.setFieldGreat(dbfield.field);
    }


    public void setFieldGreatAmount(DateTimeField dbfield) {
        conditionBuilder.setFieldGreatAmount(dbfield.field);
    }

    public void setFieldLittle(DateTimeField dbfield) {
        conditionBuilder.setFieldLittle(dbfield.field);
    }

    public void setFieldLittleAmount(DateTimeField dbfield) {
        conditionBuilder.setFieldLittleAmount(dbfield.field);
    }


    public void setUnFieldAmount(DateTimeField dbfield) {
        conditionBuilder.setUnFieldAmount(dbfield.field);
    }


    /**
     * Converts into a new array of the same length, index by index; an empty array yields an empty
     * Timestamp array and a null element throws NullPointerException.
     */
    public void setIn(Date[] values) {
        Timestamp[] ts = new Timestamp[values.length];
        for(int i = 0; i < ts.length; i++) {
            ts[i] = new Timestamp(values[i].getTime());
        }
        conditionBuilder.setIn(ts);
    }


    /**
     * The caller's array is forwarded as is, with no conversion or copy made here.
     */
    public void setIn(Timestamp[] values) {
        conditionBuilder.setIn(values);
    }

    /**
     * Mixed collections are accepted: Timestamp elements are added as the same instances, any
     * other Date is wrapped in a new Timestamp, and the result goes to the builder as a Collection
     * of Object.
     */
    public void setIn(Collection<? extends Date> values) {
        Collection<Object> objs = new ArrayList<>();
      // Iterating as Object lets the instanceof check separate Timestamps from plain Dates.
      for(Object obj : values) {
          if(obj instanceof Timestamp) {
              objs.add(obj);
          }else {
              // A null element fails the instanceof test and then throws NullPointerException here
              // on getTime.
              objs.add(new Timestamp(((Date) obj).getTime()));
          }
      }
        conditionBuilder.setIn(objs);
    }


    public void setNotIn(Timestamp[] values) {
        conditionBuilder.setNotIn(values);
    }


    /**
     * Same conversion as setIn(Collection); for example [Timestamp t, Date at 0 ms] becomes [t,
     * Timestamp(0)].
     */
    public void setNotIn(Collection<? extends Date> values) {
        Collection<Object> objs = new ArrayList<>();
        for(Object obj : values) {
            if(obj instanceof Timestamp) {
                objs.add(obj);
            }else {
                objs.add(new Timestamp(((Date) obj).getTime()));
            }
        }
        conditionBuilder.setNotIn(objs);
    }


}
