/*
 * Declares a package-private class whose body is empty.
 */
package com.garsadex.vpn.l3vpn.service;

class EmptyHolder {}
