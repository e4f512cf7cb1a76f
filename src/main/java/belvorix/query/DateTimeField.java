/*
 * Wraps a date-time column, that is a Field and its query: it lazily builds typed condition, join
 * and case helpers around the field's own builders and creates fresh calculate and case-field
 * helpers on each call. It can also switch the column's output to a string type under an alias and
 * read its values back as Timestamps.
 */
package belvorix.query;

import belvorix.entity.DBEntranceInterface;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DateTimeField extends AbstractDBField {
    private DateTimeCondition condition;
    private DateTimeJoin join;
    private DateTimeCase caseb;

    public DateTimeField(Field field, AbstractorDBQuery query) {
			super(field, query);
    }


    /**
     * Built once on the first call; later calls return the same wrapper.
     */
    public DateTimeCondition getCondition() {
        if(condition == null) {
            condition = new DateTimeCondition(field.getConditionBuilder());
        }
        field.getConditionBuilder();
        return condition;
    }

    public DateTimeJoin getJoin() {
        if(join == null) {
            join = new DateTimeJoin(field.getJoinBuilder());
        }
        field.getJoinBuilder();
        return join;
    }

    public DateTimeCase getCase() {
        if(caseb == null) {
            caseb = new DateTimeCase(field.getCaseBuilder());
        }
        field.getCaseBuilder();
        return caseb;
    }

    /**
     * A new DateTimeCaseField is made on every call, unlike the cached helpers above.
     */
    public DateTimeCaseField getCaseField() {
        return new DateTimeCaseField(this);
    }

    public DateTimeFieldCalculate getCalculate() {
        return new DateTimeFieldCalculate(this);
    }

    public void convertToStringOutField(String alias) {
        this.field.convertOutField(FieldType.createFieldTypeByString(), null, null, alias);
    }

    /**
     * Each value is cast to Timestamp, so any other value type throws ClassCastException while
     * null values pass through as null.
     */
    public List<Timestamp> findArray(DBEntranceInterface dbi) {
        List<Object> objs = dbi.QueryToValueList(this);
        List<Timestamp> rss = new ArrayList<>(objs.size());
        for(Object obj : objs) {
            rss.add((Timestamp) obj);
        }
        return rss;
    }
}
