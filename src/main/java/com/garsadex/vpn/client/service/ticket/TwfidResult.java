/*
 * Maps the integer results 0 and 1 to FAILED and SUCCESS, and through messageOf to the
 * locale-dependent texts in ResultMessages.
 */
package com.garsadex.vpn.client.service.ticket;

public enum TwfidResult {
	FAILED(0), SUCCESS(1);
	
	private int code;
	
	TwfidResult(int value) {
		code = value;
	}
	
	public static TwfidResult fromCode(int code) {
		TwfidResult ret = TwfidResult.FAILED;
		switch (code) {
		case 0:
			ret = FAILED;
			break;
		case 1:
			ret = SUCCESS;
			break;
		// Codes other than 0 or 1, e.g. 2, throw, so messageOf never returns a text for them.
		default:
			throw new IllegalArgumentException(String.format("Twfid Error Code:%d invalid", code));
		}

		return ret;
	}
	
	public static String messageOf(int code) {
		String rc = "";
		TwfidResult resultCode = fromCode(code);
		switch (resultCode) {
		case FAILED:
			rc = ResultMessages.failedMessage;
			break;
		case SUCCESS:
			rc = ResultMessages.successMessage;
			break;
		default:;
		}
		
		return rc;
	}
}
