/*
 * Callback pair for a verification result; success also passes a token name.
 */
package com.weltaren;

interface IWeltarenVerificationListener {
	public void onVerificationSuccess(String tokenName);
	public void onVerificationFailure();
}
