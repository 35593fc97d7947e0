/*
 * Builds the plist dictionaries the client sends back to the MDM server: an idle device-info
 * record, and status reports keyed by device id and optionally tied to a command's CommandUUID.
 */
package com.garsadex.vpn.client.service.mdm;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistString;

public class MdmMessageFactory {
	public static PlistDict createDeviceInfo() {
		PlistDict root = new PlistDict();
		root.put("Platform", "Android");
		root.put("UDID", MdmManager.getValue("device_id"));
		root.put("Status", "Idle");
		return root;
	}

	public static PlistDict createAcknowledgement(PlistDict plist,
			String statusValue) {
		String commandUuid = null;
		// A null plist yields a report with no CommandUUID; a missing key falls back to
		// PlistString.DEFAULT.
		if (plist != null)
			commandUuid = ((PlistString) plist.get(
					"CommandUUID", PlistString.DEFAULT)).getValue();
		return createStatusReport(commandUuid, statusValue);
	}

	public static PlistDict createStatusReport(String commandUuid,
			String statusValue) {
		PlistDict root = new PlistDict();
		root.put("Platform", "Android");
		root.put("UDID", MdmManager.getValue("device_id"));
		// The device id is written under both UDID and mobileid.
		root.put("mobileid", MdmManager.getValue("device_id"));
		// Null arguments are left out of the dictionary rather than written.
		if (commandUuid != null)
			root.put("CommandUUID", commandUuid);
		if (statusValue != null)
			root.put("Status", statusValue);
		return root;
	}
}
