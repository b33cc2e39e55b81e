/*
 * Crafts through the plugin's coin recipes and checks what comes out, by a console command that
 * takes a player and one inventory slot for each grid item. Conversions must keep the balance
 * unchanged, while plain items, coins mixed with plain items and coins in foreign recipes must
 * craft nothing.
 */
package de.cydadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.Before;
import org.junit.Test;

/**
 * The four coin conversions, and the grids that the CraftListener keeps from crafting.
 */
public class CraftTest extends StandInTest {

    /**
     * Eight grid items, all taken from slot 0.
     */
    private static final String EIGHT = " 0 0 0 0 0 0 0 0";

    @Before
    public void enablePlugin() throws Exception {
        start();
        run("join Steve");
    }

    @Test
    public void coinsConvertBothWays() {
        run("money add Steve 64");
        // The 64 worth is one gold coin in slot 0, which becomes eight silver coins.
        assertEquals("Steve crafted 8 IRON_INGOT '§fSilver Coin' [§X§Z§X§r§7Worth 8].", run("craft Steve 0"));
        assertEquals("Steve crafted 8 CLAY_BRICK '§6Copper Coin' [§X§Z§X§r§7Worth 1].", run("craft Steve 0"));
        // Eight copper coins, worth 8, turn back into one silver coin.
        assertEquals("Steve crafted 1 IRON_INGOT '§fSilver Coin' [§X§Z§X§r§7Worth 8].", run("craft Steve 1 1 1 1 1 1 1 1"));
        assertEquals("Steve crafted 1 GOLD_INGOT '§eGold Coin' [§X§Z§X§r§7Worth 64].", run("craft Steve" + EIGHT));
        // After four conversions the balance is still 64.
        assertEquals("§aSteve§7 has §664§7.", run("money Steve"));
    }

    @Test
    public void plainItemsAreNotConverted() {
        run("give Steve clay_brick 8");
        assertEquals("Steve crafted nothing.", run("craft Steve" + EIGHT));
        run("give Steve gold_ingot 1");
        assertEquals("Steve crafted nothing.", run("craft Steve 1"));
        // The plain gold ingot stays in the inventory rather than being used up.
        assertTrue(run("inv Steve").contains("slot 1: 1 GOLD_INGOT"));
    }

    @Test
    public void coinsMixedWithPlainItemsCraftNothing() {
        run("money add Steve 8");
        run("give Steve iron_ingot 7");
        // One silver coin, worth 8, in slot 0 next to seven plain iron ingots in slot 1.
        assertEquals("Steve crafted nothing.", run("craft Steve 0 1 1 1 1 1 1 1"));
    }

    @Test
    public void coinsInAnotherRecipeCraftNothing() {
        server().addRecipe(new ShapelessRecipe(new ItemStack(Material.GOLD_BLOCK)).addIngredient(8, Material.GOLD_INGOT)
                .addIngredient(1, Material.STICK));
        // 512 is eight gold coins of 64 each.
        run("money add Steve 512");
        run("give Steve stick 1");
        assertEquals("Steve crafted nothing.", run("craft Steve" + EIGHT + " 1"));
        run("money take Steve 512");
        run("give Steve gold_ingot 8");
        // With the coins taken away and plain ingots given, the same recipe works.
        assertEquals("Steve crafted 1 GOLD_BLOCK.", run("craft Steve 1" + EIGHT));
    }
}
