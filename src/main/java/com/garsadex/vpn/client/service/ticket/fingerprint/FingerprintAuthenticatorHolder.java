package com.garsadex.vpn.client.service.ticket.fingerprint;

class FingerprintManager2Holder {

    /**
     * Created when this holder class is first loaded, on first getInstance.
     */
    static final FingerprintManager2 instance = new FingerprintManager2();

}
