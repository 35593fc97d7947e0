/*
 * Maps the integer ticket result codes 0 to 4 onto constants, and onto locale-dependent display
 * texts held in TicketMessages. messageOf first converts the number through fromCode, then picks
 * the matching static string. Its first call triggers TicketMessages initialization, which fixes
 * the language for the rest of the run.
 */
package com.garsadex.vpn.client.service.ticket;

public enum TicketErrorCode {
	TICKET_ERR_CODE_OK(0), TICKET_ERR_MOBID_INVALID(1), TICKET_ERR_CODEID_INVALID(2), TICKET_ERR_PASS_CLOSE(3), TICKET_ERR_UNKOWN(
			4);

	private int code;

	TicketErrorCode(int value) {
		code = value;
	}

	public static TicketErrorCode fromCode(int code) {
		TicketErrorCode ret = TicketErrorCode.TICKET_ERR_CODE_OK;
		switch (code) {
		case 0:
			ret= TICKET_ERR_CODE_OK;
			break;
		case 1:
			ret= TICKET_ERR_MOBID_INVALID;
			break;
		case 2:
			ret= TICKET_ERR_CODEID_INVALID;
			break;
		case 3:
			ret= TICKET_ERR_PASS_CLOSE;
			break;
		case 4:
			ret= TICKET_ERR_UNKOWN;
			break;
		// Any number outside 0 to 4, e.g. 5 or -1, throws instead of falling back to the initial
		// TICKET_ERR_CODE_OK value.
		default:
			throw new IllegalArgumentException(String.format("Ticket Error Code:%d invalid", code));
		}
		
		return ret;
	}
	
	public static String messageOf(int code) {
		String rc = "";
		// An unknown code throws here, before any text is looked up, so the empty default is
		// returned for no input.
		TicketErrorCode resultCode = fromCode(code);
		switch (resultCode) {
		case TICKET_ERR_CODE_OK:
			rc = TicketMessages.successMessage;
			break;
		case TICKET_ERR_MOBID_INVALID:
			rc = TicketMessages.invalidMobileIdMessage;
			break;
		case TICKET_ERR_CODEID_INVALID:
			rc = TicketMessages.invalidAuthCodeMessage;
			break;
		case TICKET_ERR_PASS_CLOSE:
			rc = TicketMessages.functionDisabledMessage;
			break;
		case TICKET_ERR_UNKOWN:
			rc = TicketMessages.unknownErrorMessage;
			break;
		default:;
		}
		
		return rc;
	}
}
