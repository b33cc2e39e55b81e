package de.cydadex.util;

import net.md_5.bungee.api.ChatColor;

public class ItemCurrencyUtil {
	
	/**
	 * Formats the given String with given char as color code for net.md_5.bungee.api.ChatColor and replaces given placeholder according to the arrays' indexes.
	 * @param message
	 * @param colorChar
	 * @param regexes
	 * @param replacements
	 * @return
	 */
	public static String formatString(String message, char colorChar, String[] regexes, String[] replacements) {
		if (regexes.length != replacements.length)
			throw new IllegalArgumentException("The arrays are of different length.");
		// Only an empty message is rejected. A null one throws a NullPointerException here.
		if (message.equals(""))
			throw new IllegalArgumentException("The given string is null.");
		String out = ChatColor.translateAlternateColorCodes(colorChar, message);
		// Pairs run in array order after color translation, so later patterns see earlier
		// replacements. Replacements treat $ and \ specially.
		for (int i = 0; i < regexes.length; i++)
			out = out.replaceAll(regexes[i], replacements[i]);
		return out;
	}
	/**
	 * Formats the given String with given char as color code for net.md_5.bungee.api.ChatColor.
	 * @param message
	 * @param colorChar
	 * @return
	 */
	public static String formatString(String message, char colorChar){
		return ChatColor.translateAlternateColorCodes(colorChar, message);
	}
}
