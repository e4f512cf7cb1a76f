/*
 * Declares a check of request parameters for a login user, with an error message and a related
 * URL.
 */
package belvorix.handlerProcess;

import java.util.Map;

public interface LoginInforValidate {
	boolean validate(Map<String,String> params,LoginUser loginUser);
	String getErrorMessage();
	String getValidateInforURL();
}
