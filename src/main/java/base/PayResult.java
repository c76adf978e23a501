/*
 * Contract for consuming a payment result delivered as an untyped token.
 */
package base;

public interface PayResult {

	public void accept(Object token);
	
}
