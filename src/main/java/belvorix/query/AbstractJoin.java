/*
 * Base for join types, holding the JoinBuilder that subclasses share.
 */
package belvorix.query;

@SuppressWarnings("unchecked")
public abstract class AbstractJoin {
	protected JoinBuilder joinBuilder;
	
	public AbstractJoin(JoinBuilder jb){
		joinBuilder=jb;
	}
	
}
