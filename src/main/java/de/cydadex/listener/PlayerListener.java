/*
 * Keeps stored player records and economy accounts in step with logins and quits. On login it
 * makes sure a data record exists for the UUID and reconciles the stored name. Then, only for
 * allowed logins, it makes sure an economy account exists and schedules an inventory update. On
 * quit it calls updateMoney for the leaving player.
 */
package de.cydadex.listener;

import de.cydadex.ItemCurrency;
import de.cydadex.database.PlayerDataManager;
import de.cydadex.economy.EconomyInterface;
import de.cydadex.economy.MoneyManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

	private ItemCurrency plugin;
	private MoneyManager moneyMng;
	private PlayerDataManager pdMng;
	private EconomyInterface econInt;

	public PlayerListener(ItemCurrency plugin) {
		this.plugin = plugin;
		this.moneyMng = this.plugin.getMoneyManager();
		this.pdMng = this.plugin.getPlayerDataManager();
		this.econInt = this.plugin.getEconomyInterface();
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerConnect(PlayerLoginEvent e) {
		Player player = e.getPlayer();
		UUID uniqueId = player.getUniqueId();
		String name = player.getName();

		// The name is looked up before a new record holds it too, so at most one row matches.
		// When the stored UUID for this name differs, updateName gets both.
		UUID uuid = pdMng.getUUID(name);
		// Record creation does not depend on the login result, so refused logins also get a
		// record.
		if (pdMng.getData(uniqueId) == null)
			pdMng.createData(uniqueId, name);
		if (!uniqueId.equals(uuid))
			pdMng.updateName(uuid, uniqueId, name);

		if (e.getResult().equals(PlayerLoginEvent.Result.ALLOWED)) {
			if (!econInt.hasAccount(player))
				econInt.createPlayerAccount(player);

			// The task runs on a later server tick, after the login event has finished, rather
			// than inside it.
			Bukkit.getScheduler().runTask(plugin, new Runnable() {

				@Override
				public void run() {
					moneyMng.updateInventory(player);
				}
			});
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerDisconnect(PlayerQuitEvent e) {
		moneyMng.updateMoney(e.getPlayer());
	}
}
