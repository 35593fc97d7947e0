package com.garsadex.vpn.client.service.ticket.fingerprint;

class FingerprintManager3Holder {

    /**
     * Created when this holder class is first loaded, on first getInstance.
     */
    static final FingerprintManager3 instance = new FingerprintManager3();

}
