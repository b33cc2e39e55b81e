/*
 * Checks what login and quit do to the stored name, the account and the coins in the inventory.
 * Coins are added, taken or changed into smaller ones so that the inventory matches the balance.
 * Worths used below: gold 64, silver 8, copper 1.
 */
package de.cydadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.cydadex.economy.MoneyManager;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;

/**
 * Login and quit, and the inventory sync of the MoneyManager that they rest on.
 */
public class PlayerTest extends StandInTest {

    @Before
    public void enablePlugin() throws Exception {
        start();
        run("join Steve");
    }

    private MoneyManager coins() {
        return itemCurrency().getMoneyManager();
    }

    @Test
    public void loginCreatesNameRecordAndAccount() {
        assertFalse(server().getOutput().toString().contains("SEVERE"));
        // Login alone records the name with the UUID and opens an account with 0.
        assertEquals("Steve:" + player("Steve").getUniqueId(), run("getuuid Steve"));
        assertEquals("§aSteve§7 has §60§7.", run("money Steve"));
    }

    @Test
    public void movedNameLeavesOldRowWithoutName() {
        String old = player("Steve").getUniqueId().toString();
        run("quit Steve");
        // Steve returns with another UUID.
        String out = run("join Steve 11111111-2222-3333-4444-555555555555");
        assertFalse(out, out.contains("SEVERE"));
        assertEquals("Steve:11111111-2222-3333-4444-555555555555", run("getuuid Steve"));
        // The old UUID's row stays, but without a name.
        assertEquals("§cNo name known for this UUID.", run("getname " + old));
    }

    @Test
    public void loginAddsMissingCoins() {
        run("quit Steve");
        run("money add Steve 100");
        run("join Steve");
        String inv = run("inv Steve");
        // 100 is 64 + 4 × 8 + 4, which login adds while Steve was away.
        assertTrue(inv, inv.contains("1 GOLD_INGOT '§eGold Coin'") && inv.contains("4 IRON_INGOT '§fSilver Coin'")
                && inv.contains("4 CLAY_BRICK '§6Copper Coin'"));
    }

    @Test
    public void quitStoresWorthOfMarkedCoinsOnly() {
        player("Steve").getInventory().addItem(coins().getGoldCoin(2), coins().getSilverCoin(3),
                coins().getCopperCoin(5), new ItemStack(Material.GOLD_INGOT, 9));
        run("quit Steve");
        // 2 × 64 + 3 × 8 + 5 = 157; the nine plain gold ingots add nothing.
        assertEquals("§aSteve§7 has §6157§7.", run("money Steve"));
    }

    @Test
    public void surplusIsTakenWithChangeGivenBack() {
        run("money add Steve 64");
        run("money take Steve 4");
        String inv = run("inv Steve");
        // Taking 4 of 64 breaks the gold coin: 60 is 7 × 8 + 4.
        assertTrue(inv, inv.contains("7 IRON_INGOT") && inv.contains("4 CLAY_BRICK") && !inv.contains("GOLD"));
    }

    @Test
    public void fullStacksOverflowIntoNewStacks() {
        player("Steve").getInventory().addItem(coins().getCopperCoin(60));
        run("money add Steve 10");
        // The 60 copper coins already held count towards the 70.
        assertEquals("§aSteve§7 has §670§7.", run("money Steve"));
    }

    @Test
    public void coinsThatDoNotFitAreDropped() {
        // 2304 sticks are 36 stacks of 64, enough to fill every slot.
        run("give Steve stick 2304");
        String out = run("money add Steve 10");
        // 10 is one silver and two copper coins, all dropped as no slot is free.
        assertTrue(out, out.contains("dropped 1 IRON_INGOT") && out.contains("dropped 2 CLAY_BRICK"));
    }
}
