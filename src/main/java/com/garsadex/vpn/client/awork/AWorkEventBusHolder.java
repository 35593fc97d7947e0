package com.garsadex.vpn.client.awork;

class AWorkEventBusHolder
{
  static final AWorkEventBus instance = new AWorkEventBus();
}
