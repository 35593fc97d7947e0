/*
 * Declares no members and carries no state.
 */
package com.garsadex.vpn.client.service.auth;

class EmptyAuthMarker {

}
