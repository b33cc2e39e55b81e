package de.cydadex.log;

import de.cydadex.ItemCurrency;

import java.util.logging.Level;

import org.bukkit.plugin.PluginLogger;

public class LogManager {
	private ItemCurrency plugin;
	private PluginLogger logger;
	private LogInterest interest = LogInterest.NORMAL;

	public enum LogInterest {
		FORCED(0), IMPORTANT(1), NORMAL(2), DETAIL(3), DEBUG(4);

		private final int value;

		LogInterest(int c) {
			this.value = c;
		}

		public int value() {
			return this.value;
		}

		/**
		 * True when this level is at least as important, e.g. IMPORTANT(1).lOE(NORMAL(2)) is true.
		 */
		public boolean lOE(LogInterest other) {
			if (this.value <= other.value) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Initializes a new LogManager.
	 * 
	 * @param plugin
	 */
	public LogManager(ItemCurrency plugin) {
		this.plugin = plugin;
		this.logger = new PluginLogger(this.plugin);
	}

	/**
	 * Logs an interested message to the console with given logging level.
	 * 
	 * @param interest
	 * @param level
	 * @param message
	 */
	public void log(LogInterest interest, Level level, String message) {
		// With the default NORMAL, FORCED, IMPORTANT and NORMAL messages print, while DETAIL and
		// DEBUG are dropped.
		if (interest.lOE(this.interest))
			logToConsole(level, message);
	}

	/**
	 * Logs a message to the console with given logging level.
	 * 
	 * @param level
	 * @param message
	 */
	private void logToConsole(Level level, String message) {
		logger.log(level, message);
	}

	/**
	 * Sets the log interest to the new value. The highest interest is FORCED (0), the lowest is
	 * DEBUG (4). The log of the plugin works like an index: Messages that are just as interested as
	 * the index itself or more will be printed in console.
	 * 
	 * @param index
	 */
	public void setInterest(int index) {
		switch (index) {
			case 0:
				this.interest = LogInterest.FORCED;
				break;
			case 1:
				this.interest = LogInterest.IMPORTANT;
				break;
			case 2:
				this.interest = LogInterest.NORMAL;
				break;
			case 3:
				this.interest = LogInterest.DETAIL;
				break;
			case 4:
				this.interest = LogInterest.DEBUG;
				break;
			// Any index outside 0 to 4, such as -1 or 7, falls back to NORMAL instead of throwing.
			default:
				this.interest = LogInterest.NORMAL;
				break;
		}
	}
}
