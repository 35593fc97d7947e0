/*
 * Declares an empty package-private class that has no members.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

class ReservedR {

}
