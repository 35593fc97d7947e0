/*
 * Empty package-private class with no members or behaviour.
 */
package com.garsadex.vpn.client.awork.screenlock;

class ScreenLockStub
{
}
