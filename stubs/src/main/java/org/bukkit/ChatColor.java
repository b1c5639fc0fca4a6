/* Stand-in of the Bukkit API, not the real one: only the colours that BeldeVel uses. */
package org.bukkit;

public enum ChatColor {
	GOLD('6'), RED('c'), GREEN('a'), GRAY('7'), WHITE('f'), DARK_GRAY('8');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}

	/** Drops the colour codes, as a console shows the text. */
	public static String stripColor(String input) {
		return input.replaceAll("\u00a7.", "");
	}
}
