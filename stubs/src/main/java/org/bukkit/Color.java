// Stand-in for Bukkit's Color: an RGB value.
package org.bukkit;

public class Color {
	public static final Color BLACK = new Color(0);

	private final int rgb;

	public Color(int rgb) {
		this.rgb = rgb;
	}

	@Override
	public String toString() {
		return String.format("#%06x", rgb);
	}
}
