package me.peldatia.signseeker.model;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;

// Holds the location and the non-empty text lines of a found sign
public record SignData(Location location, List<Component> lines) {}
