/*
 * Creates the single MdmWorkerModule, and with it starts its thread, on first access.
 */
package com.garsadex.vpn.client.service.mdm;

/**
 * WorkerModule Holder
 * 
 */
final class MdmWorkerModuleHolder {
	static final MdmWorkerModule instance = new MdmWorkerModule();
}
