/*
 * Creates instances of configurable classes from their names by reflection, and returns null
 * whenever loading or instantiation fails. Business-logic classes are cached per name in a
 * concurrent map, so each call returns a new instance of a cached class. Each of the other four
 * kinds caches a single class.
 */
package belvorix.handlerProcess;

import java.util.concurrent.ConcurrentHashMap;

public class BusinessLogicalFactory {

	/**
	 * Two threads that miss the cache at the same time both load the class and put the same entry.
	 */
	private static ConcurrentHashMap<String, Class<BusinessLogicalInterface>> classMap = new ConcurrentHashMap<String, Class<BusinessLogicalInterface>>(
			1500);
	private static Class<OperationJDBCMapKey> jdbcClass = null;
	private static Class<LoginInforAction> loginClass = null;
	private static Class<ValidatePermission> validClass = null;
	private static Class<SignatureVerification> signatureClass = null;

	public BusinessLogicalFactory() {
	}

	public static BusinessLogicalInterface createBusinessLogical(
			String blClassName) {
		try {
			Class<BusinessLogicalInterface> blClass = classMap.get(blClassName);
			if (blClass == null) {
				blClass = (Class<BusinessLogicalInterface>) Class
						.forName(blClassName);
				classMap.put(blClassName, blClass);
			}
			// newInstance needs an accessible no-argument constructor.
			return blClass.newInstance();
		} catch (Exception ex) {
			return null;
		}
	}

	public static OperationJDBCMapKey createOperationJDBCMapKey(
			String opClassName) {
		try {
			// Only the first name is ever loaded, so a later call with a different name still
			// returns an instance of the first class.
			if (jdbcClass == null) {
				jdbcClass = (Class<OperationJDBCMapKey>) Class
						.forName(opClassName);
			}
			return jdbcClass.newInstance();
		} catch (Exception ex) {
			return null;
		}
	}

	public static LoginInforAction createLoginInforAction(String loginClassName) {
		try {
			if (loginClass == null) {
				loginClass = (Class<LoginInforAction>) Class
						.forName(loginClassName);
			}
			return loginClass.newInstance();
		} catch (Exception ex) {
			return null;
		}
	}

	public static ValidatePermission createValidatePermission(
			String validClassName) {
		try {
			if (validClass == null) {
				validClass = (Class<ValidatePermission>) Class
						.forName(validClassName);
			}
			return validClass.newInstance();
		} catch (Exception ex) {
			return null;
		}
	}

	public static SignatureVerification createSignatureVerification(
			String signatureClassName) {
		try {
			if (signatureClass == null) {
				signatureClass = (Class<SignatureVerification>) Class
						.forName(signatureClassName);
			}
			return signatureClass.newInstance();
		} catch (Exception ex) {
			return null;
		}
	}
}
