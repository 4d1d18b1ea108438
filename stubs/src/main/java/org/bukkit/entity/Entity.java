// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.entity;

/** Anything that can deal or take damage; in this stand-in only players exist. */
public abstract class Entity {
}
