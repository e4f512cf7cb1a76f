/*
 * Prints a report to an HTTP response or from report XML.
 */
package belvorix.handlerProcess;

import javax.servlet.http.HttpServletResponse;

public interface PrintReport {
	public void printweb(HttpServletResponse response);
	public void print(String reportXMLData);
}
