/*
 * Forwards a left, right, inner or full join on a StringField's underlying field to the
 * JoinBuilder kept by AbstractJoin.
 */
package belvorix.query;

public class StringJoin extends AbstractJoin {

	public StringJoin(JoinBuilder joinBuilder) {
		super(joinBuilder);
	}

	public void setLeftJoin(StringField dbfield) {// 左联接
		joinBuilder.setLeftJoin(dbfield.field);
	}

	public void setRightJoin(StringField dbfield) {// 右联接
		joinBuilder.setRightJoin(dbfield.field);
	}

	public void setInnerJoin(StringField dbfield) {// 内联接
		joinBuilder.setInnerJoin(dbfield.field);
	}

	public void setFullJoin(StringField dbfield) {// 完全联接
		joinBuilder.setFullJoin(dbfield.field);
	}
}
