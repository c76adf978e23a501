/*
 * Base callback whose result and finish hooks default to doing nothing.
 */
package base;

public abstract class PayCallback {

	public void onPayResult(PayResult result) {}
	
	public void onPayFinished() {}
	
}
