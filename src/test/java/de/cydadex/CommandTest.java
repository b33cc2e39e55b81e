/*
 * Drives the money, getuuid and getname commands through console lines, as the console or as a
 * player, and checks the exact coloured replies. Each reply that went to a player comes back
 * prefixed with that player's name, so the same command can be checked for both senders. The
 * balances in each test are traced from zero, since every test boots a fresh server.
 */
package de.cydadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The commands money, getuuid and getname, with their usage and permission branches.
 */
public class CommandTest extends StandInTest {

    /**
     * The reply for a sender who lacks the permission, in the form a message sent to Steve takes
     * in the output.
     */
    private static final String NO_PERMISSION = "[to Steve] §cYou do not have permission to do this.";

    /**
     * Runs before each test, so both players are online and start with no money.
     */
    @Before
    public void enablePlugin() throws Exception {
        start();
        run("join Steve");
        run("join Alex");
    }

    @Test
    public void moneyShowsOwnBalance() {
        run("money add Steve 100");
        assertEquals("[to Steve] §7Your balance: §6100§7.", run("as Steve money"));
        // The console has no balance of its own, so the bare command is refused.
        assertEquals("§cOnly players can do this.", run("money"));
    }

    @Test
    public void moneyShowsBalanceOfKnownPlayers() {
        run("quit Alex");
        run("money add Alex 5");
        // The lower-case name still finds Alex, who is offline, and the reply uses the stored
        // spelling.
        assertEquals("§aAlex§7 has §65§7.", run("money alex"));
        assertEquals("§cPlayer not found.", run("money Nobody"));
        assertEquals(NO_PERMISSION, run("as Steve money Alex"));
    }

    @Test
    public void addAndTakeChangeBalanceAndCoins() {
        assertEquals("§aTransaction successful.", run("money add Steve 100"));
        assertEquals("§aTransaction successful.", run("money take Steve 36"));
        // 100 minus 36 leaves 64, which the inventory holds as a single gold coin rather than
        // smaller coins.
        assertEquals("slot 0: 1 GOLD_INGOT '§eGold Coin' [§X§Z§X§r§7Worth 64]", run("inv Steve"));
        // Taking 65 from a balance of 64 fails instead of going negative.
        assertEquals("§cTransaction failed.", run("money take Steve 65"));
        assertEquals("§cThe amount must be a whole number.", run("money add Steve ten"));
        assertEquals("§cPlayer not found.", run("money take Nobody 1"));
        // From the console a single argument is not enough, as there is no sender to stand in for
        // the player.
        assertEquals("§cUsage: /money add [player] <amount>", run("money add 5"));
        assertEquals("§cUsage: /money take [player] <amount>", run("money take"));
    }

    @Test
    public void addAndTakeNeedPermission() {
        assertEquals(NO_PERMISSION, run("as Steve money add 5"));
        assertEquals(NO_PERMISSION, run("as Steve money take Alex 5"));
        run("op Steve");
        // After op, the player form without a name acts on Steve himself: 5 added, then 2 taken,
        // leaves the 3 checked at the end.
        assertEquals("[to Steve] §aTransaction successful.", run("as Steve money add 5"));
        assertEquals("[to Steve] §aTransaction successful.", run("as Steve money take 2"));
        assertEquals("[to Steve] §aTransaction successful.", run("as Steve money add Alex 5"));
        assertEquals("[to Steve] §cUsage: /money add [player] <amount>", run("as Steve money add"));
        assertEquals("§aSteve§7 has §63§7.", run("money Steve"));
    }

    @Test
    public void payTransfersAndFailsWithoutChange() {
        run("money add Steve 50");
        assertEquals("[to Steve] §aTransaction successful.", run("as Steve money pay Alex 20"));
        // A negative amount is refused with the same message as one that is not a number.
        assertEquals("[to Steve] §cThe amount must be a whole number.", run("as Steve money pay Alex -1"));
        // Steve has 30 left after paying 20, so 31 fails.
        assertEquals("[to Steve] §cTransaction failed.", run("as Steve money pay Alex 31"));
        // The three-argument form pays from Alex to Steve: Steve goes from 30 to 35 and Alex from
        // 20 to 15.
        assertEquals("§aTransaction successful.", run("money pay Alex Steve 5"));
        assertEquals("§aSteve§7 has §635§7.", run("money Steve"));
        assertEquals("§aAlex§7 has §615§7.", run("money Alex"));
        assertEquals(NO_PERMISSION, run("as Steve money pay Alex Steve 5"));
        assertEquals("§cUsage: /money pay [from] <to> <amount>", run("money pay Alex 5"));
    }

    @Test
    public void tabCompletesSubCommandsThenPlayers() {
        // Sub-commands are offered in this order, and the prefix match ignores case.
        assertEquals("[add, take, pay]", run("tab money "));
        assertEquals("[take]", run("tab money T"));
        assertEquals("[Steve]", run("tab money add s"));
        assertEquals("[Alex]", run("tab money pay Steve A"));
    }

    @Test
    public void getUuidAndGetName() {
        String uuid = player("Steve").getUniqueId().toString();
        assertEquals("Steve:" + uuid, run("getuuid Steve"));
        assertEquals("§cNo UUID known for this name.", run("getuuid Nobody"));
        assertEquals("§cUsage: /getuuid <name>", run("getuuid"));
        assertEquals("[to Alex] Steve:" + uuid, run("as Alex getuuid Steve"));
        assertEquals("Steve:" + uuid, run("getname " + uuid));
        assertEquals("Invalid UUID.", run("getname Steve"));
        assertEquals("§cNo name known for this UUID.", run("getname 11111111-2222-3333-4444-555555555555"));
        assertEquals("§cUsage: /getname <uuid>", run("getname"));
        // Alex may look up a UUID but not a name.
        assertEquals("[to Alex] §cYou do not have permission to do this.", run("as Alex getname " + uuid));
        assertTrue(run("unknowncommand").startsWith("Unknown command"));
    }
}
