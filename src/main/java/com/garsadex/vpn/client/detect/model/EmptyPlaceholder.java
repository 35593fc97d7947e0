/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garsadex.vpn.client.detect.model;

class EmptyPlaceholder {
}
