/*
 * Base for case types, holding the CaseBuilder that subclasses share.
 */
package belvorix.query;

@SuppressWarnings("unchecked")
public abstract class AbstractCase {
	protected CaseBuilder caseBuilder;
	
	protected AbstractCase(CaseBuilder cb){
		caseBuilder=cb;
	}
	
}
