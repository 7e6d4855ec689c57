// Stand-in for Bukkit's ChatColor: the colours that the plug-ins name, as section-sign codes.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'),
	LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String translateAlternateColorCodes(char alt, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote("" + alt) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
	}

	/**
	 * Strips the section sign before any character, Bukkit only before codes.
	 */
	public static String stripColor(String text) {
		return text.replaceAll("\u00a7.", "");
	}
}
