/*
 * Empty package-private type with no fields or methods.
 */
package com.garsadex.vpn.client.detect;

class DetectEmptyHolder
{
}
