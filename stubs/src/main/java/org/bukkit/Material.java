// Stand-in for Paper's API: the item types the plug-in makes.
package org.bukkit;

public enum Material {
    WRITTEN_BOOK
}
