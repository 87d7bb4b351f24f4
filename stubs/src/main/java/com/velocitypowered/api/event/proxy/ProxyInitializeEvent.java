package com.velocitypowered.api.event.proxy;

/** Stand-in for Velocity's ProxyInitializeEvent, fired once the plugin is loaded. */
public class ProxyInitializeEvent {
}
