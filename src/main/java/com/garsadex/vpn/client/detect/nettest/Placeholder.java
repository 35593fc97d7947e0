/*
 * Empty package-private class with no members or behavior.
 */
package com.garsadex.vpn.client.detect.nettest;

class Placeholder {
}
