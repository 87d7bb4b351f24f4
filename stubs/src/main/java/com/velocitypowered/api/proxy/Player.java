package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

import java.util.UUID;

/** Stand-in for Velocity's Player. */
public interface Player extends CommandSource {
    String getUsername();

    UUID getUniqueId();
}
