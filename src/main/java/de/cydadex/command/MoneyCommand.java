/*
 * Serves the money command and its tab completion: showing a balance, adding to or taking from an
 * account, and paying between two accounts. onCommand reads the first argument and either hands
 * off to the add, take or pay handler or treats it as a player name for a balance lookup. Each
 * handler checks a permission and the argument count, resolves names to players, parses an int
 * amount, calls the economy interface, and reports with a message from the configuration formatted
 * through ItemCurrencyUtil.formatString with '$'. A name is looked up first among online players,
 * then through the plugin's player data manager by UUID. Pay goes through transferMoney, which
 * withdraws before it deposits and puts the money back if the deposit fails.
 */
package de.cydadex.command;

import com.google.common.collect.Lists;

import de.cydadex.ItemCurrency;
import de.cydadex.configuration.ConfigurationLoader;
import de.cydadex.economy.EconomyInterface;
import de.cydadex.util.ItemCurrencyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Class to handle the 'money' command.
 */
public class MoneyCommand implements CommandExecutor, TabCompleter {

    /**
     * Owning plugin; the constructor reads the other services from it, and getOfflinePlayer reads
     * the player data manager from it on each call.
     */
    private ItemCurrency plugin;

    /**
     * Economy backend for every balance read, deposit and withdrawal made by this command.
     */
    private EconomyInterface econ;
    /**
     * Permission service; every handler checks the sender against it before any economy call.
     */
    private Permission perm;
    /**
     * Source of every user-facing message text sent by this class.
     */
    private ConfigurationLoader config;
    /**
     * The economy, permission and configuration references are read once here and kept, so the
     * plugin must have them set up before this command is constructed.
     */
    public MoneyCommand(ItemCurrency plugin) {
        this.plugin = plugin;
        this.econ = this.plugin.getEconomyInterface();
        this.perm = this.plugin.getPermission();
        config = this.plugin.getConfigurationLoader();
    }

    /**
     * Returns false only when the command name is not "money"; every other path returns true after
     * sending a message or delegating. "/money" alone shows the sender's own balance, "/money
     * add|take|pay ..." delegates, and "/money <name>" shows that player's balance.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String args[]) {
        // The command name is compared without regard to case, so this executor answers only to
        // "money".
        if(command.getName().equalsIgnoreCase("money")){
            if(args.length > 0) {
                // The subcommand word is matched without regard to case, so "ADD" and "add" both
                // reach onMoneyAddCommand.
                String cmd = args[0];
                if(cmd.equalsIgnoreCase("add"))
                    return onMoneyAddCommand(sender, command, label, args);
                else if(cmd.equalsIgnoreCase("take"))
                    return onMoneyTakeCommand(sender, command, label, args);
                else if(cmd.equalsIgnoreCase("pay"))
                    return onMoneyPayCommand(sender, command, label, args);
                else {
                    // Any first argument that is not add, take or pay is taken as a player name,
                    // so "/money Steve" needs itemcurrency.money.get.
                    if (!perm.has(sender, "itemcurrency.money.get")) {
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                        return true;
                    }
                    // An online player matching the name is used first; only if none is found is
                    // the name resolved to an offline player through getOfflinePlayer.
                    OfflinePlayer op = Bukkit.getPlayer(args[0]);
                    if(op == null){ // Check for online player
                        op = getOfflinePlayer(args[0]);
                        if(op == null){
                            sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                            return true;
                        }
                    }
                    // The double balance is cast to int, which drops any fraction: a balance of
                    // 12.75 is shown as 12.
                    int bal = (int) econ.getBalance(op);
                    // The placeholder and value arrays line up by index: %b gets the balance, %p
                    // the name and %u the UUID.
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageBalanceMessage, '$', new String[]{"%b", "%p", "%u"}, new String[]{bal+"", op.getName(), op.getUniqueId().toString()}));
                }
            }else{ // get self balance
                // The own-balance form works only for players; the console gets messageNoPlayer
                // instead.
                if(sender instanceof Player){
                    if (!perm.has(sender, "itemcurrency.money.getself")) {
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                        return true;
                    }
                    Player p = (Player) sender;
                    // Same int cast as the other-player lookup, so fractions are dropped here too.
                    int bal = (int) econ.getBalance(p);
                    p.sendMessage(ItemCurrencyUtil.formatString(config.messageBalanceMessageSelf, '$', new String[]{"%b", "%p", "%u"}, new String[]{bal+"", p.getName(), p.getUniqueId().toString()}));
                }else{
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPlayer, '$'));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Handles 'money add' command
     * @param sender The who send the command
     * @param command The command
     * @param label The alias
     * @param args The args for the command
     * @return Always true
     */
    public boolean onMoneyAddCommand(CommandSender sender, Command command, String label, String[] args) {
        // Players may use both the three-argument form (target and amount) and the two-argument
        // form (amount only, to themselves); other senders only the three-argument form.
        if(sender instanceof Player){
            // args[0] is "add", args[1] the target name and args[2] the amount. The count is
            // checked before the permission, so a wrong count gets the usage message even without
            // permission.
            if(args.length == 3) {
                if (!perm.has(sender, "itemcurrency.money.add")) {
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }

                OfflinePlayer op = Bukkit.getPlayer(args[1]);
                if(op == null){ // Check for online player
                    op = getOfflinePlayer(args[1]);
                    if(op == null){
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                        return true;
                    }
                }
                int amount;
                try {
                    // Text that is not a whole int, such as "abc", "2.5" or a value beyond
                    // Integer.MAX_VALUE, throws NumberFormatException and leads to
                    // messageArgumentNoNumber.
                    amount = Integer.parseInt(args[2]);
                } catch ( NumberFormatException ex){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }

                EconomyResponse res = econ.depositPlayer(op, amount);
                // SUCCESS and FAILURE get their own messages; any other response type, such as
                // NOT_IMPLEMENTED, gets messageTransactionUnknown.
                switch (res.type){
                    case SUCCESS:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionSuccess, '$'));
                        break;
                    case FAILURE:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionFailure, '$'));
                        break;
                    default:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionUnknown, '$'));
                }
                return true;
            } else if(args.length == 2){ // op self
                // The cast holds because this branch is reached only when sender is a Player.
                Player p = (Player) sender;
                // Either addself or the general add permission allows the self form.
                if(!(perm.has(sender, "itemcurrency.money.addself") || perm.has(sender, "itemcurrency.money.add"))){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }

                int amount;
                try {
                    amount = Integer.parseInt(args[1]);
                } catch ( NumberFormatException ex){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }

                EconomyResponse res = econ.depositPlayer(p, amount);
                switch (res.type){
                    case SUCCESS:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionSuccess, '$'));
                        break;
                    case FAILURE:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionFailure, '$'));
                        break;
                    default:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionUnknown, '$'));
                }
                return true;
            } else {
                sender.sendMessage(ItemCurrencyUtil.formatString(config.messageMoneyAddWrongUsage, '$'));
                return true;
            }
        }else{
            // A console sender has no account of its own, so only the three-argument form is
            // accepted here; "/money add 50" from the console gets messageMoneyAddWrongUsage.
            if(args.length == 3) {
                if (!perm.has(sender, "itemcurrency.money.add")) {
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }

                OfflinePlayer op = Bukkit.getPlayer(args[1]);
                if(op == null){ // Check for online player
                    op = getOfflinePlayer(args[1]);
                    if(op == null){
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                        return true;
                    }
                }
                int amount;
                try {
                    amount = Integer.parseInt(args[2]);
                } catch ( NumberFormatException ex){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }

                // Same deposit and reporting as the player branch above.
                EconomyResponse res = econ.depositPlayer(op, amount);
                switch (res.type){
                    case SUCCESS:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionSuccess, '$'));
                        break;
                    case FAILURE:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionFailure, '$'));
                        break;
                    default:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionUnknown, '$'));
                }
                return true;
            }else{
                sender.sendMessage(ItemCurrencyUtil.formatString(config.messageMoneyAddWrongUsage, '$'));
                return true;
            }
        }
    }

    /**
     * Handles 'money take' command
     * @param sender The who send the command
     * @param command The command
     * @param label The alias
     * @param args The args for the command
     * @return Always true
     */
    public boolean onMoneyTakeCommand(CommandSender sender, Command command, String label, String[] args) {
        // Mirrors onMoneyAddCommand, but withdraws instead of depositing: three arguments take
        // from a named player, and two arguments (players only) take from the sender.
        if(sender instanceof Player){
            // args[1] is the target name and args[2] the amount; the argument count is checked
            // before the permission.
            if(args.length == 3) {
                if (!perm.has(sender, "itemcurrency.money.take")) {
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }

                OfflinePlayer op = Bukkit.getPlayer(args[1]);
                if(op == null){ // Check for online player
                    op = getOfflinePlayer(args[1]);
                    if(op == null){
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                        return true;
                    }
                }
                int amount;
                try {
                    // A non-integer amount stops the command with messageArgumentNoNumber before
                    // any withdrawal.
                    amount = Integer.parseInt(args[2]);
                } catch ( NumberFormatException ex){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }

                // The economy backend decides whether the withdrawal succeeds; its response type
                // alone picks the message below.
                EconomyResponse res = econ.withdrawPlayer(op, amount);
                switch (res.type){
                    case SUCCESS:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionSuccess, '$'));
                        break;
                    case FAILURE:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionFailure, '$'));
                        break;
                    default:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionUnknown, '$'));
                }
                return true;
            } else if(args.length == 2){
                Player p = (Player) sender;
                // Either takeself or the general take permission allows the self form.
                if(!(perm.has(sender, "itemcurrency.money.takeself") || perm.has(sender, "itemcurrency.money.take"))){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }

                int amount;
                try {
                    amount = Integer.parseInt(args[1]);
                } catch ( NumberFormatException ex){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }

                EconomyResponse res = econ.withdrawPlayer(p, amount);
                switch (res.type){
                    case SUCCESS:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionSuccess, '$'));
                        break;
                    case FAILURE:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionFailure, '$'));
                        break;
                    default:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionUnknown, '$'));
                }
                return true;
            } else {
                sender.sendMessage(ItemCurrencyUtil.formatString(config.messageMoneyTakeWrongUsage, '$'));
                return true;
            }
        }else{
            // The console may use only the three-argument form with an explicit target.
            if(args.length == 3) {
                if (!perm.has(sender, "itemcurrency.money.take")) {
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }

                OfflinePlayer op = Bukkit.getPlayer(args[1]);
                if(op == null){ // Check for online player
                    op = getOfflinePlayer(args[1]);
                    if(op == null){
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                        return true;
                    }
                }
                int amount;
                try {
                    amount = Integer.parseInt(args[2]);
                } catch ( NumberFormatException ex){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }

                // Same withdrawal and reporting as the player branch.
                EconomyResponse res = econ.withdrawPlayer(op, amount);
                switch (res.type){
                    case SUCCESS:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionSuccess, '$'));
                        break;
                    case FAILURE:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionFailure, '$'));
                        break;
                    default:
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionUnknown, '$'));
                }
                return true;
            }else{
                sender.sendMessage(ItemCurrencyUtil.formatString(config.messageMoneyTakeWrongUsage, '$'));
                return true;
            }
        }
    }

    /**
     * Handles 'money pay' command
     * @param sender The who send the command
     * @param command The command
     * @param label The alias
     * @param args The args for the command
     * @return Always true
     */
    public boolean onMoneyPayCommand(CommandSender sender, Command command, String label, String[] args) {
        // For players, four arguments move money from args[1] to args[2] in the amount args[3];
        // three arguments pay args[2] from the sender to args[1].
        if(sender instanceof Player){
            // The four-argument form needs itemcurrency.money.pay; payself alone is not enough.
            if(args.length == 4) {
                if(!perm.has(sender, "itemcurrency.money.pay")) {
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }

                // Both names are resolved before anything else; the first name that cannot be
                // found stops the command with messagePlayerNotFound.
                OfflinePlayer op1 = Bukkit.getPlayer(args[1]);
                if(op1 == null){ // Check for online player
                    op1 = getOfflinePlayer(args[1]);
                    if(op1 == null) {
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                        return true;
                    }
                }
                OfflinePlayer op2 = Bukkit.getPlayer(args[2]);
                if(op2 == null){ // Check for online player
                    op2 = getOfflinePlayer(args[2]);
                    if(op2 == null) {
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                        return true;
                    }
                }
                // Payer and payee with the same UUID end the command with no message and no
                // transfer.
                if(op1.getUniqueId().equals(op2.getUniqueId())){
                    return true;
                }
                Player p = (Player) sender;
                // A player who is either party ends the command here without a message, so players
                // use the three-argument form to pay from their own account.
                if(p.getUniqueId().equals(op1.getUniqueId()) || p.getUniqueId().equals(op2.getUniqueId())){
                    return true;
                }

                int amount;
                try {
                    amount = Integer.parseInt(args[3]);
                } catch ( NumberFormatException ex){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }
                // Negative amounts are refused with the same message as unparseable ones; zero
                // passes and is handed to transferMoney.
                if(amount < 0){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }

                // Transfer the money
                transferMoney(sender, op1, op2, amount);
                return true;
            } else if(args.length == 3){
                // The three-argument form accepts either the pay or the payself permission; the
                // sender is always the payer.
                if(perm.has(sender, "itemcurrency.money.pay") || perm.has(sender, "itemcurrency.money.payself")) {
                    Player p = (Player) sender;

                    OfflinePlayer op = Bukkit.getPlayer(args[1]);
                    if(op == null){ // Check for online player
                        op = getOfflinePlayer(args[1]);
                        if(op == null) {
                            sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                            return true;
                        }
                    }
                    // Paying oneself ends the command with no message and no transfer.
                    if(p.getUniqueId().equals(op.getUniqueId())){
                        return true;
                    }

                    int amount;
                    try {
                        amount = Integer.parseInt(args[2]);
                    } catch ( NumberFormatException ex){
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                        return true;
                    }
                    if(amount < 0){
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                        return true;
                    }
                    // The sender, as a Player, is the account debited: "/money pay Alex 20" moves
                    // 20 from the sender to Alex.
                    transferMoney(sender, p, op, amount);
                    return true;
                }else{
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }
            } else {
                sender.sendMessage(ItemCurrencyUtil.formatString(config.messageMoneyPayWrongUsage, '$'));
                return true;
            }
        }else{
            // The console has only the four-argument form, with both parties named; there is no
            // sender identity to compare against.
            if(args.length == 4) {
                if(!perm.has(sender, "itemcurrency.money.pay")) {
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                    return true;
                }

                OfflinePlayer op1 = Bukkit.getPlayer(args[1]);
                if(op1 == null){ // Check for online player
                    op1 = getOfflinePlayer(args[1]);
                    if(op1 == null) {
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                        return true;
                    }
                }
                OfflinePlayer op2 = Bukkit.getPlayer(args[2]);
                if(op2 == null){ // Check for online player
                    op2 = getOfflinePlayer(args[2]);
                    if(op2 == null) {
                        sender.sendMessage(ItemCurrencyUtil.formatString(config.messagePlayerNotFound, '$'));
                        return true;
                    }
                }
                // Unlike the player branch, a same-account transfer from the console sends the
                // literal text "fail" instead of a configured message.
                if(op1.getUniqueId().equals(op2.getUniqueId())){
                    sender.sendMessage("fail");
                    return true;
                }

                int amount;
                try {
                    amount = Integer.parseInt(args[3]);
                } catch ( NumberFormatException ex){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }
                // As in the player branch, negatives are refused and zero is passed on.
                if(amount < 0){
                    sender.sendMessage(ItemCurrencyUtil.formatString(config.messageArgumentNoNumber, '$'));
                    return true;
                }

                // Transfer the money
                transferMoney(sender, op1, op2, amount);
                return true;
            }  else {
                sender.sendMessage(ItemCurrencyUtil.formatString(config.messageMoneyPayWrongUsage, '$'));
                return true;
            }
        }
    }

    /**
     * Proposes completions by position: subcommand words for the first argument, online player
     * names for the second after add, take or pay, and for the third after pay. Matching is a
     * case-insensitive prefix test, so typing "pa" gives ["pay"]; any other position returns an
     * empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if(command.getName().equalsIgnoreCase("money")) {
            if (args.length == 1) {
                List<String> strings = new ArrayList<>();
                // The list is copied into an ArrayList so entries can be removed through the
                // iterator while filtering.
                strings.addAll(Lists.newArrayList("add", "take", "pay"));
                String word = args[0];
                Iterator<String> it = strings.iterator();
                while (it.hasNext()) {
                    String s = it.next();
                    // Both sides are lower-cased so "T" still matches "take"; an empty typed word
                    // matches every entry.
                    if (!s.toLowerCase().startsWith(word.toLowerCase())) {
                        it.remove();
                    }
                }
                return strings;
            } else if (args.length == 2) {
                String cmd = args[0];
                // Only the three subcommands get name suggestions; a second argument after a
                // player name falls through to the empty list at the end.
                if (cmd.equalsIgnoreCase("add") || cmd.equalsIgnoreCase("take") || cmd.equalsIgnoreCase("pay")) {
                    List<String> strings = new ArrayList<>();
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        strings.add(p.getName());
                    }
                    String word = args[1];
                    Iterator<String> it = strings.iterator();
                    while (it.hasNext()) {
                        String s = it.next();
                        if (!s.toLowerCase().startsWith(word.toLowerCase())) {
                            it.remove();
                        }
                    }
                    return strings;
                }
            } else if (args.length == 3 && args[0].equalsIgnoreCase("pay")) {
                List<String> strings = new ArrayList<>();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    strings.add(p.getName());
                }
                String word = args[2];
                Iterator<String> it = strings.iterator();
                while (it.hasNext()) {
                    String s = it.next();
                    if (!s.toLowerCase().startsWith(word.toLowerCase())) {
                        it.remove();
                    }
                }
                return strings;
            }
        }
        // An empty list rather than null, so no completions are offered here.
        return new ArrayList<>();
    }

    /**
     * Withdraws from the payer first and deposits to the payee only after a successful withdrawal,
     * sending exactly one message to the sender. If the deposit fails, the amount is deposited
     * back to the payer: with 100, a withdrawal from A succeeds, the deposit to B fails, and 100
     * is deposited back to A.
     */
    private void transferMoney(CommandSender sender, OfflinePlayer from, OfflinePlayer to, int amount){
        EconomyResponse resp1 = econ.withdrawPlayer(from, amount);
        // A backend that does not implement withdrawals gets the unknown-transaction message and
        // nothing is changed.
        if(resp1.type.equals(EconomyResponse.ResponseType.NOT_IMPLEMENTED)){
            sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionUnknown, '$'));
            return;
        }
        // Any other non-success, such as too little balance, stops before the payee is touched.
        if(!resp1.type.equals(EconomyResponse.ResponseType.SUCCESS)){
            sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionFailure, '$'));
            return;
        }
        // Reached only after the payer's account has been debited.
        EconomyResponse resp2 = econ.depositPlayer(to, amount);
        if(resp2.type.equals(EconomyResponse.ResponseType.SUCCESS)){
            sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionSuccess, '$'));
            return;
        }
        // Puts the withdrawn amount back into the payer's account so the failed deposit does not
        // lose the money; the payer still gets the failure message.
        econ.depositPlayer(from, amount);
        sender.sendMessage(ItemCurrencyUtil.formatString(config.messageTransactionFailure, '$'));
    }

    /**
     * Resolves a name to a player through the plugin's own name-to-UUID records rather than by
     * name with Bukkit. Returns null when no UUID is on record, which callers turn into
     * messagePlayerNotFound.
     */
    private OfflinePlayer getOfflinePlayer(String name){
        // The player data manager is fetched from the plugin on every call, not kept in a field.
        UUID uuid = plugin.getPlayerDataManager().getUUID(name);
        if(uuid != null){
            return Bukkit.getOfflinePlayer(uuid);
        }
        return null;
    }

    /**
     * Returns a new map with the entries of the given map ordered by ascending value: {a=3, b=1,
     * c=2} becomes {b=1, c=2, a=3}. Collections.sort is stable, so entries with equal values keep
     * the iteration order of the input map. Values must be non-null, since compareTo is called on
     * them.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue( Map<K, V> map ){
        // The entries are copied into a list because a map's entry set cannot be reordered in
        // place.
        List<Map.Entry<K, V>> list = new LinkedList<>( map.entrySet() );
        Collections.sort( list, new Comparator<Map.Entry<K, V>>()
        {
            @Override
            public int compare( Map.Entry<K, V> o1, Map.Entry<K, V> o2 )
            {
                // Natural ordering of the values gives ascending order; swapping o1 and o2 would
                // give descending.
                return (o1.getValue()).compareTo( o2.getValue() );
            }
        } );

        // LinkedHashMap keeps insertion order, so iterating the result follows the sorted order.
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list)
        {
            result.put( entry.getKey(), entry.getValue() );
        }
        return result;
    }

}
