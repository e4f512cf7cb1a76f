/*
 * Wraps a join builder so joins are set only with DateTimeField operands, passing each field's
 * underlying Field to the matching left, right, inner or full join call.
 */
package belvorix.query;

public class DateTimeJoin extends AbstractJoin {
    public DateTimeJoin(JoinBuilder joinBuilder) {
			super(joinBuilder);
    }


    public void setLeftJoin(DateTimeField dbfield) {
        joinBuilder.setLeftJoin(dbfield.field);
    }


    public void setRightJoin(DateTimeField dbfield) {
        joinBuilder.setRightJoin(dbfield.field);
    }

    public void setInnerJoin(DateTimeField dbfield) {
        joinBuilder.setInnerJoin(dbfield.field);
    }

    public void setFullJoin(DateTimeField dbfield) {
        joinBuilder.setFullJoin(dbfield.field);
    }
}
