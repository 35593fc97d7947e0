/*
 * Empty class with no fields or methods; it carries no behavior.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

class Placeholder {
}
