/*
 * Declares a package-private class with no members or behavior.
 */
package com.garsadex.vpn.client.service.mdm.settings;

class MdmReserved {
}
