/*
 * Holds the random number and rank put in an authorization request; update stores both and marks
 * the challenge ready for verification.
 */
package com.garsadex.vpn.client.service.auth;

class AuthChallenge {
    boolean ready = false;

    int random;
    int rank;

    public AuthChallenge() {

    }

    public AuthChallenge(int random, int rank) {
        this.random = random;
        this.rank = rank;
    }

    public void update(int random, int rank) {
        this.random = random;
        this.rank = rank;

        ready = true;
    }
}
