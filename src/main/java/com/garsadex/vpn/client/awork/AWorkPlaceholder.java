package com.garsadex.vpn.client.awork;

class AWorkPlaceholder {}
