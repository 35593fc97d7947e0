/*
 * Holds the one shared MdmSessionService, created when this class is first loaded.
 */
package com.garsadex.vpn.client.service.mdm;

/**
 * session service holder
 * 
 */
final class MdmSessionHolder {

    static final MdmSessionService sessionService = new MdmSessionService();
}
