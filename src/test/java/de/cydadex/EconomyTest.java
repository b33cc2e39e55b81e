/*
 * Uses the economy as another plug-in would, by fetching the Economy provider from the services
 * manager, and checks balances, responses, rounding and bank support. Changes made through it also
 * show up as coins in the player's inventory.
 */
package de.cydadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.junit.Before;
import org.junit.Test;

/**
 * The economy as another plug-in gets it from Vault through the services manager.
 */
public class EconomyTest extends StandInTest {

    private Economy economy;

    @Before
    public void enablePlugin() throws Exception {
        start();
        run("join Steve");
        // Fetched after enabling, as the provider is only registered then.
        economy = server().getServicesManager().getRegistration(Economy.class).getProvider();
    }

    @Test
    public void otherPluginsUseTheEconomy() {
        assertEquals("RealMoney", economy.getName());
        OfflinePlayer alex = server().getOfflinePlayer("Alex");
        assertFalse(economy.hasAccount(alex));
        // The world name makes no difference here: the account is then also found by name with the
        // same world.
        assertTrue(economy.createPlayerAccount(alex, "world"));
        assertTrue(economy.hasAccount("Alex", "world"));
        assertEquals(ResponseType.SUCCESS, economy.depositPlayer("Steve", 100).type);
        assertEquals(ResponseType.SUCCESS, economy.depositPlayer(alex, "world", 7).type);
        EconomyResponse taken = economy.withdrawPlayer("Steve", "world", 36);
        // Steve had 100, so the response reports 64 left and 36 taken.
        assertEquals(64, taken.balance, 0);
        assertEquals(36, taken.amount, 0);
        assertTrue(run("inv Steve").endsWith("1 GOLD_INGOT '§eGold Coin' [§X§Z§X§r§7Worth 64]"));
        assertTrue(economy.has(player("Steve"), 64));
        assertEquals(7, economy.getBalance(alex), 0);
        assertEquals(0, economy.fractionalDigits());
    }

    @Test
    public void amountsAreRoundedToWholeCoins() {
        // Traced from these cases, amounts round half up to whole coins: 2.5 gives 3, 3.4 gives 3,
        // 3.5 gives 4 and 1.4 gives 1.
        assertEquals(3, economy.depositPlayer(player("Steve"), 2.5).amount, 0);
        assertEquals(3, economy.getBalance("Steve", "world"), 0);
        assertTrue(economy.has("Steve", 3.4));
        // 3.5 rounds to 4, which is more than the balance of 3.
        assertFalse(economy.has("Steve", "world", 3.5));
        assertEquals("3", economy.format(2.5));
        assertEquals(1, economy.withdrawPlayer(player("Steve"), 1.4).amount, 0);
    }

    @Test
    public void withdrawFailsWithoutAccountOrMoney() {
        EconomyResponse none = economy.withdrawPlayer("Nobody", 1);
        assertEquals(ResponseType.FAILURE, none.type);
        assertEquals("Player Has No Account.", none.errorMessage);
        EconomyResponse poor = economy.withdrawPlayer(player("Steve"), "world", 1);
        // Steve has an account but a balance of 0.
        assertEquals("Player Does Not Have Enough Money.", poor.errorMessage);
        // Without an account even an amount of zero is not available.
        assertFalse(economy.has("Nobody", 0));
        assertEquals(0, economy.getBalance("Nobody"), 0);
    }

    @Test
    public void banksAreNotImplemented() {
        assertFalse(economy.hasBankSupport());
        assertEquals(ResponseType.NOT_IMPLEMENTED, economy.createBank("bank", "Steve").type);
        assertEquals(ResponseType.NOT_IMPLEMENTED, economy.bankDeposit("bank", 1).type);
        assertTrue(economy.getBanks().isEmpty());
    }
}
