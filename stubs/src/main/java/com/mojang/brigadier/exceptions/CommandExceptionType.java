// Stand-in for brigadier com.mojang.brigadier.exceptions.CommandExceptionType: plain replacement of the members this mod's host calls.
package com.mojang.brigadier.exceptions;

/** Marks a kind of command error. */
public interface CommandExceptionType {
}
