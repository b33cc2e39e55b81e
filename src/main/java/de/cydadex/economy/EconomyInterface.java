/*
 * Exposes the plugin's whole-number player balances as a Vault Economy provider, so other plugins
 * can read and change them through the standard interface. Name-based calls turn the name into a
 * UUID with Bukkit's offline-player lookup; OfflinePlayer calls use the player's UUID directly.
 * All per-world overloads ignore the world and use the one account per UUID. Amounts are rounded
 * to whole numbers before reaching the MoneyManager. Deposits create a missing account first,
 * while withdrawals fail when there is no account or too little money. Bank operations are
 * reported as unsupported.
 */
package de.cydadex.economy;

import de.cydadex.ItemCurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

public class EconomyInterface implements Economy {

	private ItemCurrency plugin;
	private MoneyManager moneyMng;
	
	/**
	 * Registers this instance with Bukkit's services manager only when a plugin named Vault is
	 * loaded, at Normal priority; without Vault the object still works when called directly. The
	 * money manager is fetched once here, so the plugin must already have created it.
	 */
	public EconomyInterface(ItemCurrency plugin) {
		Plugin vaultPlugin = Bukkit.getPluginManager().getPlugin("Vault");
		if (vaultPlugin != null) {
			Bukkit.getServicesManager().register(Economy.class, this, vaultPlugin, ServicePriority.Normal);
		}
		this.plugin = plugin;
		this.moneyMng = this.plugin.getMoneyManager();
	}
	
	@Override
	public EconomyResponse bankBalance(String bankName) {
		// Every bank method returns a NOT_IMPLEMENTED response with zero amount and balance,
		// matching hasBankSupport returning false.
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse bankDeposit(String bankName, double value) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse bankHas(String bankName, double value) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse bankWithdraw(String bankName, double value) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse createBank(String bankName, String playerName) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse createBank(String bankName, OfflinePlayer player) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	/**
	 * Returns true whether the account was just created with a zero balance or already existed, so
	 * callers cannot tell the two cases apart.
	 */
	@Override
	public boolean createPlayerAccount(String playerName) {
		if (!this.hasAccount(playerName))
			moneyMng.createAccount(getUUID(playerName), 0);
		return true;
	}

	@Override
	public boolean createPlayerAccount(OfflinePlayer player) {
		if (!this.hasAccount(player))
			moneyMng.createAccount(player.getUniqueId(), 0);
		return true;
	}

	@Override
	public boolean createPlayerAccount(String playerName, String worldName) {
		if (!this.hasAccount(playerName, worldName))
			moneyMng.createAccount(getUUID(playerName), 0);
		return true;
	}

	@Override
	public boolean createPlayerAccount(OfflinePlayer player, String worldName) {
		if (!this.hasAccount(player, worldName))
			moneyMng.createAccount(player.getUniqueId(), 0);
		return true;
	}

	@Override
	public String currencyNamePlural() {
		return "";
	}

	@Override
	public String currencyNameSingular() {
		return "";
	}

	@Override
	public EconomyResponse deleteBank(String bankName) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse depositPlayer(String playerName, double value) {
		// Math.round rounds half up before the int cast, so 2.5 deposits 3, 2.4 deposits 2 and
		// -0.5 deposits 0.
		int amount = (int) Math.round(value);
		// Deposits never fail for a missing account; one is opened at zero first, so the
		// addBalance call below always targets an existing account.
		if (!this.hasAccount(playerName))
			this.createPlayerAccount(playerName);
		moneyMng.addBalance(getUUID(playerName), amount);
		// The response carries the rounded amount rather than the requested value, and the balance
		// is read back after the change.
		return new EconomyResponse(amount, this.getBalance(playerName), ResponseType.SUCCESS, "");
	}

	@Override
	public EconomyResponse depositPlayer(OfflinePlayer player, double value) {
		int amount = (int) Math.round(value);
		if (!this.hasAccount(player))
			this.createPlayerAccount(player);
		moneyMng.addBalance(player.getUniqueId(), amount);
		return new EconomyResponse(amount, this.getBalance(player), ResponseType.SUCCESS, "");
	}

	@Override
	public EconomyResponse depositPlayer(String playerName, String worldName, double value) {
		int amount = (int) Math.round(value);
		if (!this.hasAccount(playerName, worldName))
			this.createPlayerAccount(playerName, worldName);
		moneyMng.addBalance(getUUID(playerName), amount);
		return new EconomyResponse(amount, this.getBalance(playerName, worldName), ResponseType.SUCCESS, "");
	}

	@Override
	public EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double value) {
		int amount = (int) Math.round(value);
		if (!this.hasAccount(player, worldName))
			this.createPlayerAccount(player, worldName);
		moneyMng.addBalance(player.getUniqueId(), amount);
		return new EconomyResponse(amount, this.getBalance(player, worldName), ResponseType.SUCCESS, "");
	}

	@Override
	public String format(double value) {
		// Rounds to the nearest whole number and prints it without a currency name or separators,
		// so 12.6 becomes "13". This matches fractionalDigits returning 0.
		long amount = Math.round(value);
		return amount + "";
	}

	@Override
	public int fractionalDigits() {
		return 0;
	}

	@Override
	public double getBalance(String playerName) {
		// A missing account reads as zero here, and no account is created.
		if (!this.hasAccount(playerName))
			return 0;
		return moneyMng.getBalance(getUUID(playerName));
	}

	@Override
	public double getBalance(OfflinePlayer player) {
		if (!this.hasAccount(player))
			return 0;
		return moneyMng.getBalance(player.getUniqueId());
	}

	@Override
	public double getBalance(String playerName, String worldName) {
		if (!this.hasAccount(playerName, worldName))
			return 0;
		return moneyMng.getBalance(getUUID(playerName));
	}

	@Override
	public double getBalance(OfflinePlayer player, String worldName) {
		if (!this.hasAccount(player, worldName))
			return 0;
		return moneyMng.getBalance(player.getUniqueId());
	}

	@Override
	public List<String> getBanks() {
		return new ArrayList<String>();
	}

	@Override
	public String getName() {
		// The provider name that Vault reports for this economy.
		return "RealMoney";
	}

	@Override
	public boolean has(String playerName, double value) {
		if (!this.hasAccount(playerName))
			return false;
		// The requested value is rounded before the comparison. With a balance of 10, a value of
		// 10.4 rounds to 10 and passes, while 10.5 rounds to 11 and fails.
		int amount = (int) Math.round(value);
		if (this.getBalance(playerName) >= amount)
			return true;
		return false;
		
	}

	@Override
	public boolean has(OfflinePlayer player, double value) {
		if (!this.hasAccount(player))
			return false;
		int amount = (int) Math.round(value);
		if (this.getBalance(player) >= amount)
			return true;
		return false;
	}

	@Override
	public boolean has(String playerName, String worldName, double value) {
		if (!this.hasAccount(playerName, worldName))
			return false;
		int amount = (int) Math.round(value);
		if (this.getBalance(playerName, worldName) >= amount)
			return true;
		return false;
	}

	@Override
	public boolean has(OfflinePlayer player, String worldName, double value) {
		if (!this.hasAccount(player, worldName))
			return false;
		int amount = (int) Math.round(value);
		if (this.getBalance(player, worldName) >= amount)
			return true;
		return false;
	}

	@Override
	public boolean hasAccount(String playerName) {
		// Each call resolves the name to a UUID afresh through getUUID. Name-based and
		// OfflinePlayer-based calls reach the same account whenever they resolve to the same UUID.
		return moneyMng.hasAccount(getUUID(playerName));
	}

	@Override
	public boolean hasAccount(OfflinePlayer player) {
		return moneyMng.hasAccount(player.getUniqueId());
	}

	@Override
	public boolean hasAccount(String playerName, String worldName) {
		// The world name is not used; every world shares one account per UUID.
		return moneyMng.hasAccount(getUUID(playerName));
	}

	@Override
	public boolean hasAccount(OfflinePlayer player, String worldName) {
		return moneyMng.hasAccount(player.getUniqueId());
	}

	@Override
	public boolean hasBankSupport() {
		return false;
	}

	@Override
	public EconomyResponse isBankMember(String bankName, String playerName) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse isBankMember(String bankName, OfflinePlayer player) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse isBankOwner(String bankName, String playerName) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public EconomyResponse isBankOwner(String bankName, OfflinePlayer player) {
		return new EconomyResponse(0.0, 0.0, ResponseType.NOT_IMPLEMENTED, "No Bank Support.");
	}

	@Override
	public boolean isEnabled() {
		// Reports enabled unconditionally, even when the constructor found no Vault plugin and
		// skipped registration.
		return true;
	}

	@Override
	public EconomyResponse withdrawPlayer(String playerName, double value) {
		// Checks run in order: rounding, then account existence, then sufficient funds. Only after
		// both checks pass is the balance reduced. Both failure responses report zero amount and
		// zero balance.
		int amount = (int) Math.round(value);
		if (!this.hasAccount(playerName))
			return new EconomyResponse(0.0, 0.0, ResponseType.FAILURE, "Player Has No Account.");
		
		// Passing the already-rounded int to has makes its own rounding a no-op, so the check and
		// the reduction use the same amount.
		if (!this.has(playerName, amount))
			return new EconomyResponse(0.0, 0.0, ResponseType.FAILURE, "Player Does Not Have Enough Money.");
		// Only reached after this call confirmed the balance is at least the amount, so a
		// non-negative withdrawal here cannot take the balance below zero.
		moneyMng.reduceBalance(getUUID(playerName), amount);
		// The balance in the response is read again after the reduction, giving the remaining
		// funds.
		return new EconomyResponse(amount, this.getBalance(playerName), ResponseType.SUCCESS, "");
	}

	@Override
	public EconomyResponse withdrawPlayer(OfflinePlayer player, double value) {
		int amount = (int) Math.round(value);
		if (!this.hasAccount(player))
			return new EconomyResponse(0.0, 0.0, ResponseType.FAILURE, "Player Has No Account.");
		
		if (!this.has(player, amount))
			return new EconomyResponse(0.0, 0.0, ResponseType.FAILURE, "Player Does Not Have Enough Money.");
		moneyMng.reduceBalance(player.getUniqueId(), amount);
		return new EconomyResponse(amount, this.getBalance(player), ResponseType.SUCCESS, "");
	}

	@Override
	public EconomyResponse withdrawPlayer(String playerName, String worldName, double value) {
		int amount = (int) Math.round(value);
		if (!this.hasAccount(playerName, worldName))
			return new EconomyResponse(0.0, 0.0, ResponseType.FAILURE, "Player Has No Account.");

		if (!this.has(playerName, worldName, amount))
			return new EconomyResponse(0.0, 0.0, ResponseType.FAILURE, "Player Does Not Have Enough Money.");
		moneyMng.reduceBalance(getUUID(playerName), amount);
		return new EconomyResponse(amount, this.getBalance(playerName, worldName), ResponseType.SUCCESS, "");
	}

	@Override
	public EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double value) {
		// Same flow as the other withdrawals. The world is passed along but ignored by hasAccount,
		// has and getBalance.
		int amount = (int) Math.round(value);
		if (!this.hasAccount(player, worldName))
			return new EconomyResponse(0.0, 0.0, ResponseType.FAILURE, "Player Has No Account.");
		
		if (!this.has(player, worldName, amount))
			return new EconomyResponse(0.0, 0.0, ResponseType.FAILURE, "Player Does Not Have Enough Money.");
		moneyMng.reduceBalance(player.getUniqueId(), amount);
		return new EconomyResponse(amount, this.getBalance(player, worldName), ResponseType.SUCCESS, "");
	}

	/**
	 * Maps a player name to the UUID that Bukkit's getOfflinePlayer(String) resolves. Every
	 * name-based method depends on this, so a name resolving to a different UUID reaches a
	 * different account.
	 */
	private UUID getUUID (String playername) {
		return Bukkit.getOfflinePlayer(playername).getUniqueId();
	}
}
