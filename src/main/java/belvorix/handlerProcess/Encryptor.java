/*
 * Declares a single-method contract that maps a password string to another string; each
 * implementation supplies the transformation.
 */
package belvorix.handlerProcess;

public interface Encryptor {
	public String encryptPassword(String Password);
}
