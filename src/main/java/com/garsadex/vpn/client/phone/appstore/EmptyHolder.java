/*
 * Class with no fields or methods, so it holds no state.
 */
package com.garsadex.vpn.client.phone.appstore;

class EmptyHolder {
}
