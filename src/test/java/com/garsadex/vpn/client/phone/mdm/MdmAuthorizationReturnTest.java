package com.garsadex.vpn.client.phone.mdm;

/** X8: the approver returns the request; the applicant's list shows it as not agreed, no longer waiting. */
public class MdmAuthorizationReturnTest extends MdmAuthorizationTest {
	@Override
	protected String decision() {
		return "return_bt";
	}

	@Override
	protected String statusAfter() {
		return "Rejected";
	}
}
