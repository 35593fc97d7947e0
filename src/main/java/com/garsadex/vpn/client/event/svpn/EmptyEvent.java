package com.garsadex.vpn.client.event.svpn;

public class EmptyEvent {}
