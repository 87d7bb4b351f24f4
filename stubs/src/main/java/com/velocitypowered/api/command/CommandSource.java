package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

/** Stand-in for Velocity's CommandSource: whoever runs a command, and receives messages. */
public interface CommandSource extends Audience {
    boolean hasPermission(String permission);
}
