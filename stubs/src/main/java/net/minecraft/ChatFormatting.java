// Stand-in for the game's ChatFormatting (not the game's code): styles are ignored in text.
package net.minecraft;

/**
 * Only two of the game's many formats.
 */
public enum ChatFormatting { GREEN, RED }
