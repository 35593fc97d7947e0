/*
 * Checked exception thrown when a reply or its Auth object is null.
 */
package com.garsadex.vpn.client.service.auth;

class NullAuthResultException extends Exception {

}
