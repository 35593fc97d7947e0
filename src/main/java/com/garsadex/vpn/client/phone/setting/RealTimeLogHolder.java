/*
 * Holds one shared RealTimeLogModel, created once when this class first loads.
 */
package com.garsadex.vpn.client.phone.setting;

final class RealTimeLogHolder {
    static final RealTimeLogModel logModel = new RealTimeLogModel();
}
