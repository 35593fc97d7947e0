package com.garsadex.vpn.client.awork;

public final class AWorkConstants {}
