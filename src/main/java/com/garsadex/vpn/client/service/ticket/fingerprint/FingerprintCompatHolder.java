package com.garsadex.vpn.client.service.ticket.fingerprint;

class FingerprintCompatHolder {

    /**
     * Created when this holder class is first loaded, on first getInstance.
     */
    static final FingerprintCompat instance = new FingerprintCompat();

}
