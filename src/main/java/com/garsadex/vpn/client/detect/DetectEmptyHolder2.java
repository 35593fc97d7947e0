package com.garsadex.vpn.client.detect;

/**
 * Placeholder holder type with no view references.
 */
class DetectEmptyHolder2
{
	// no need any properties
}
