/*
 * Keeps each player's balance as EconomyAccount rows in the Ebean database and mirrors it as
 * marked coin items in the player's inventory: copper as clay brick worth 1, silver as iron ingot
 * worth 8, gold as gold ingot worth 64. Coins are recognised by a first lore line that begins with
 * loreCode. For an online player, the query and update methods other than createAccount first call
 * updateMoney, which overwrites the stored balance with the coins' value. The update methods then
 * change the stored value and, after saving it, call updateInventory, which adds, replaces or
 * drops coins until the inventory is worth the stored balance. coinsInInventory supplies the
 * marked stacks in both directions.
 */
package de.cydadex.economy;

import com.avaje.ebean.EbeanServer;
import com.google.common.collect.Lists;

import de.cydadex.ItemCurrency;
import de.cydadex.configuration.ConfigurationLoader;
import de.cydadex.util.ItemCurrencyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class MoneyManager {

	/**
	 * Display names and lores are formatted from the configuration once, in the constructor, so
	 * configuration changes made after construction do not reach new coins.
	 */
	private String COPPERNAME, COPPERLORE;
	private String SILVERNAME, SILVERLORE;
	private String GOLDNAME, GOLDLORE;
	
	/**
	 * Marker put at the start of every coin's lore; coinsInInventory accepts only stacks whose
	 * first lore line starts with it, so changing it leaves coins already handed out unrecognised.
	 */
	public static final String loreCode = ("§X§Z§X§r"); 
	
	private EbeanServer database;
	private ItemCurrency plugin;
	/**
	 * Reads the database and configuration loader from the plugin, so both must be available
	 * before this object is built.
	 */
	public MoneyManager(ItemCurrency plugin) {
		this.plugin = plugin;
		this.database = this.plugin.getDatabase();
		ConfigurationLoader config = this.plugin.getConfigurationLoader();
		this.COPPERNAME = ItemCurrencyUtil.formatString(config.copperCoinName, '$');
		this.COPPERLORE = ItemCurrencyUtil.formatString(config.copperCoinLore, '$');
		
		this.SILVERNAME = ItemCurrencyUtil.formatString(config.silverCoinName, '$');
		this.SILVERLORE = ItemCurrencyUtil.formatString(config.silverCoinLore, '$');
		
		this.GOLDNAME = ItemCurrencyUtil.formatString(config.goldCoinName, '$');
		this.GOLDLORE = ItemCurrencyUtil.formatString(config.goldCoinLore, '$');
	}
	
	/**
	 * Clamps the count to one stack of 1 to 64: 0 or -3 gives one coin, 100 gives 64; callers
	 * split larger counts into 64-stacks themselves.
	 */
	public ItemStack getCopperCoin(int amount){
		if (amount > 64) amount = 64;
		else if (amount < 1) amount = 1;
		ItemStack is = new ItemStack(Material.CLAY_BRICK, amount);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(COPPERNAME);
		im.setLore(Lists.newArrayList(loreCode+COPPERLORE));
		is.setItemMeta(im);
		return is;
	}
	
	/**
	 * Same clamping as getCopperCoin, with iron ingots and the silver name and lore.
	 */
	public ItemStack getSilverCoin(int amount){
		if (amount > 64) amount = 64;
		else if (amount < 1) amount = 1;
		ItemStack is = new ItemStack(Material.IRON_INGOT, amount);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(SILVERNAME);
		im.setLore(Lists.newArrayList(loreCode+SILVERLORE));
		is.setItemMeta(im);
		return is;
	}
	
	/**
	 * Same clamping as getCopperCoin, with gold ingots and the gold name and lore.
	 */
	public ItemStack getGoldCoin(int amount){
		if (amount > 64) amount = 64;
		else if (amount < 1) amount = 1;
		ItemStack is = new ItemStack(Material.GOLD_INGOT, amount);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(GOLDNAME);
		im.setLore(Lists.newArrayList(loreCode+GOLDLORE));
		is.setItemMeta(im);
		return is;
	}
	
	/**
	 * True when a row with this uuid exists; the inventory is not consulted.
	 */
	public boolean hasAccount(UUID uuid){
		final EconomyAccount acc = database.find(EconomyAccount.class).where().eq("uuid", uuid).findUnique();
		if (acc != null) return true;
		return false;
	}
	
	/**
	 * Saves only when no account exists, so an existing balance is kept and the passed balance is
	 * ignored; returns true in every case.
	 */
	public boolean createAccount(UUID uuid, int balance){
		if (!hasAccount(uuid)){
			EconomyAccount acc = new EconomyAccount();
			acc.setUuid(uuid);
			acc.setBalance(balance);
			database.save(acc);
		}
		if (Bukkit.getPlayer(uuid) != null){
			updateInventory(Bukkit.getPlayer(uuid));
		}
		return true;
	}
	
	/**
	 * An online player's balance is first recomputed from the coins carried, so the result is
	 * their inventory value; an offline player gets the stored value, or 0 with no account.
	 */
	public int getBalance(UUID uuid){
		if (Bukkit.getPlayer(uuid) != null){
			updateMoney(Bukkit.getPlayer(uuid));
		}
		if (!hasAccount(uuid)) return 0;
		final EconomyAccount acc = database.find(EconomyAccount.class).where().eq("uuid", uuid).findUnique();
		return acc.getBalance();
	}
	
	/**
	 * For an online player updateMoney has already saved an account, so the createAccount branch
	 * is reached for offline players; otherwise the stored value is replaced and the inventory
	 * reshaped to match.
	 */
	public void setBalance(UUID uuid, int balance){
		if (Bukkit.getPlayer(uuid) != null){
			updateMoney(Bukkit.getPlayer(uuid));
		}
		EconomyAccount acc = database.find(EconomyAccount.class).where().eq("uuid", uuid).findUnique();
		if (acc == null){
			createAccount(uuid, balance);
		}
		else {
			acc.setBalance(balance);
			database.save(acc);
			if (Bukkit.getPlayer(uuid) != null){
				updateInventory(Bukkit.getPlayer(uuid));
			}
		}
	}
	
	/**
	 * The amount is added to the balance just derived from the inventory; a missing account is
	 * created with the amount as its balance.
	 */
	public void addBalance(UUID uuid, int amount){
		if (Bukkit.getPlayer(uuid) != null){
			updateMoney(Bukkit.getPlayer(uuid));
		}
		EconomyAccount acc = database.find(EconomyAccount.class).where().eq("uuid", uuid).findUnique();
		if (acc == null){
			createAccount(uuid, amount);
		}
		else {
			acc.setBalance(acc.getBalance()+amount);
			database.save(acc);
			if (Bukkit.getPlayer(uuid) != null){
				updateInventory(Bukkit.getPlayer(uuid));
			}
		}
	}
	
	public void reduceBalance(UUID uuid, int amount){
		if (Bukkit.getPlayer(uuid) != null){
			updateMoney(Bukkit.getPlayer(uuid));
		}
		EconomyAccount acc = database.find(EconomyAccount.class).where().eq("uuid", uuid).findUnique();
		if (!has(uuid,amount)){
			if (acc != null){
				acc.setBalance(0);
			}
		} else {
			// has returns true only after finding an account, so acc is set here; with 20 stored
			// and 12 removed, 8 is saved and the inventory is reshaped to be worth 8.
			acc.setBalance(acc.getBalance()-amount);
			database.save(acc);
			if (Bukkit.getPlayer(uuid) != null){
				updateInventory(Bukkit.getPlayer(uuid));
			}
		}
	}
	
	/**
	 * An amount equal to the balance counts as covered: balance 10, amount 10 gives true.
	 */
	public boolean has(UUID uuid, int amount){
		if (Bukkit.getPlayer(uuid) != null){
			updateMoney(Bukkit.getPlayer(uuid));
		}
		EconomyAccount acc = database.find(EconomyAccount.class).where().eq("uuid", uuid).findUnique();
		if (acc == null) return false;
		else if (acc.getBalance() >= amount) return true;
		return false;
	}
	
	//Updates the player inventory with valid coins so that it matches the stored balance.
	//ATTENTION - DROPS REST AS ITEMS, THE PLAYER HAS TO CONFIRM HE
	//CAN SPARE THE INVENTORY SPACE!
	public void updateInventory(Player p){
		// Players without an account keep their inventory unchanged.
		if (hasAccount(p.getUniqueId())){
			List<ItemStack>[] stackLists = coinsInInventory(p);
			List<ItemStack> copper = stackLists[0];
			List<ItemStack> silver = stackLists[1];
			List<ItemStack> gold = stackLists[2];
			int copperAmount = 0;
			for (ItemStack s:copper){
				copperAmount += s.getAmount();
			}
			int silverAmount = 0;
			for (ItemStack s:silver){
				silverAmount += s.getAmount();
			}
			int goldAmount = 0;
			for (ItemStack s:gold){
				goldAmount += s.getAmount();
			}
			// Example: 3 copper, 2 silver and 1 gold are worth 3 + 16 + 64 = 83.
			int inventoryTotal = (copperAmount + 8* silverAmount + 64*goldAmount);
			int balance = 0;
			EconomyAccount acc = database.find(EconomyAccount.class).where().eq("uuid", p.getUniqueId()).findUnique();
			if (acc != null){
				balance = acc.getBalance();
			}
			// A positive difference means coins must be added, a negative one means value must be
			// taken away.
			int difference = balance - inventoryTotal;
			if (difference == 0){
				return;
			} 
			else if (difference > 0){
				//Update inventory with new valid coins
				int fillCopper = copperAmount%64;
				int fillSilver = silverAmount%64;
				int fillGold = goldAmount%64;
				//Limit the coins used to top up existing stacks to the missing value
				while (64*fillGold > difference){
					fillGold--;
				}
				while (8*fillSilver > difference - 64*fillGold){
					fillSilver--;
				}
				while (fillCopper > difference - 64*fillGold - 8*fillSilver){
					fillCopper--;
				}
				// Value still owed after the top-ups, 25 - 5 = 20 in the example.
				int diff = difference - 64*fillGold - 8*fillSilver - fillCopper;
				//Top up existing coin stacks
				for (ItemStack s:copper){
					if (fillCopper == 0) break;
					int stackAmount = s.getAmount();
					if (stackAmount < 64){
						int space = 64 - stackAmount;
						if (fillCopper >= space){
							s.setAmount(64);
							fillCopper -= space;
						} else {
							s.setAmount(stackAmount + fillCopper);
							fillCopper = 0;
						}
					}
				}
				for (ItemStack s:silver){
					if (fillSilver == 0) break;
					int stackAmount = s.getAmount();
					if (stackAmount < 64){
						int space = 64 - stackAmount;
						if (fillSilver >= space){
							s.setAmount(64);
							fillSilver -= space;
						} else {
							s.setAmount(stackAmount + fillSilver);
							fillSilver = 0;
						}
					}
				}
				for (ItemStack s:gold){
					if (fillGold == 0) break;
					int stackAmount = s.getAmount();
					if (stackAmount < 64){
						int space = 64 - stackAmount;
						if (fillGold >= space){
							s.setAmount(64);
							fillGold -= space;
						} else {
							s.setAmount(stackAmount + fillGold);
							fillGold = 0;
						}
					}
				}
				// What found no space in the existing stacks is handed out as new coins too.
				diff += 64*fillGold + 8*fillSilver + fillCopper;
				
				// Greedy split into the largest coins: 20 gives 0 gold, 2 silver and 4 copper, so
				// the example ends at 14 copper and 2 silver, worth 30.
				int addGold = (int) Math.floor((double) diff/64);
				int addSilver = (int) Math.floor((double) (diff - addGold*64)/8);
				int addCopper = diff - addGold*64 - addSilver*8;
				PlayerInventory inventory = p.getInventory();
				
				// addItem returns what did not fit; those stacks are collected and counted per
				// kind, and the list is reset before the next kind.
				List<ItemStack> couldNotArrive = new ArrayList<ItemStack>();
				while (addCopper > 0){
					if (addCopper >= 64){
						couldNotArrive.addAll(inventory.addItem(this.getCopperCoin(64)).values());
						addCopper-=64;
					} else {
						couldNotArrive.addAll(inventory.addItem(this.getCopperCoin(addCopper)).values());
						addCopper = 0;
					}
				}
				int couldNotArriveCopperAmount = 0;
				for (ItemStack s:couldNotArrive){couldNotArriveCopperAmount +=s.getAmount();}
				couldNotArrive = new ArrayList<ItemStack>();
				
				while (addSilver > 0){
					if (addSilver >=64){
						couldNotArrive.addAll(inventory.addItem(this.getSilverCoin(64)).values());
						addSilver-=64;
					} else {
						couldNotArrive.addAll(inventory.addItem(this.getSilverCoin(addSilver)).values());
						addSilver = 0;
					}
				}
				
				int couldNotArriveSilverAmount = 0;
				for (ItemStack s:couldNotArrive){couldNotArriveSilverAmount +=s.getAmount();}
				couldNotArrive = new ArrayList<ItemStack>();
				
				while (addGold > 0){
					if (addGold >=64){
						couldNotArrive.addAll(inventory.addItem(this.getGoldCoin(64)).values());
						addGold-=64;
					} else {
						couldNotArrive.addAll(inventory.addItem(this.getGoldCoin(addGold)).values());
						addGold = 0;
					}
				}
				
				int couldNotArriveGoldAmount = 0;
				for (ItemStack s:couldNotArrive){couldNotArriveGoldAmount +=s.getAmount();}
				couldNotArrive = new ArrayList<ItemStack>();
				
				// Coins that found no room are dropped two blocks above the player in stacks of at
				// most 64.
				World w = p.getWorld();
				Location loc = p.getLocation().add(0,2,0);
				while (couldNotArriveCopperAmount > 0){
					if (couldNotArriveCopperAmount > 64){
						w.dropItem(loc, getCopperCoin(64));
						couldNotArriveCopperAmount-=64;
					} else {
						w.dropItem(loc, getCopperCoin(couldNotArriveCopperAmount));
						couldNotArriveCopperAmount = 0;
					}
				}
				while (couldNotArriveSilverAmount > 0){
					if (couldNotArriveSilverAmount > 64){
						w.dropItem(loc, getSilverCoin(64));
						couldNotArriveSilverAmount-=64;
					} else {
						w.dropItem(loc, getSilverCoin(couldNotArriveSilverAmount));
						couldNotArriveSilverAmount = 0;
					}
				}
				while (couldNotArriveGoldAmount > 0){
					if (couldNotArriveGoldAmount > 64){
						w.dropItem(loc, getGoldCoin(64));
						couldNotArriveGoldAmount-=64;
					} else {
						w.dropItem(loc, getGoldCoin(couldNotArriveGoldAmount));
						couldNotArriveGoldAmount = 0;
					}
				}
			} else if (difference < 0){
				//remove coins from inventory and put back the remaining value
				int removeGold = (int) Math.floor((double) Math.abs(difference)/64);
				if (removeGold > goldAmount){
					removeGold = goldAmount;
				}
				int removeSilver = (int) Math.floor((double) (Math.abs(difference) - removeGold*64)/8);
				if (removeSilver > silverAmount){
					removeSilver = silverAmount;
				}
				int removeCopper = Math.abs(difference) - removeGold*64 - removeSilver*8;
				int diff = Math.abs(difference) - removeGold*64 - removeSilver*8 - removeCopper;
				//remove all coins!
				PlayerInventory p_inventory = p.getInventory();
				// The removedX counts hold what is handed back per kind and are negative when more
				// must go than is held. Example: 2 gold, balance 100, difference -28: removeGold
				// 0, removeSilver capped to 0, removeCopper 28, so gold 2, silver 0, copper -28.
				int removedGold = goldAmount - removeGold;
				for (ItemStack s: gold){
					p_inventory.removeItem(s);
				}
				int removedSilver = silverAmount - removeSilver;
				for (ItemStack s:silver){
					p_inventory.removeItem(s);
				}
				int removedCopper = copperAmount - removeCopper;
				for (ItemStack s:copper){
					p_inventory.removeItem(s);
				}
				//fill up removed coins with other kinds of coins
				while (removedCopper < 0){ //when more removed than possible, break a larger coin into smaller ones
					removedSilver--;
					removedCopper+=8;
				}
				// Copper borrows from silver before silver borrows from gold, so silver that went
				// negative through copper's borrowing is covered too. Example: copper -28 becomes
				// 4 with silver -4, then silver becomes 4 with gold 1, worth 64 + 32 + 4 = 100.
				while (removedSilver < 0){
					removedGold--;
					removedSilver+=8;
				}
				// Hands back the coins the same way as the adding branch, collecting what addItem
				// could not place.
				List<ItemStack> couldNotArrive = new ArrayList<ItemStack>();
				while (removedCopper > 0){
					if (removedCopper >= 64){
						couldNotArrive.addAll(p_inventory.addItem(this.getCopperCoin(64)).values());
						removedCopper-=64;
					} else {
						couldNotArrive.addAll(p_inventory.addItem(this.getCopperCoin(removedCopper)).values());
						removedCopper = 0;
					}
				}
				int couldNotArriveCopperAmount = 0;
				for (ItemStack s:couldNotArrive){couldNotArriveCopperAmount +=s.getAmount();}
				couldNotArrive = new ArrayList<ItemStack>();
				
				while (removedSilver > 0){
					if (removedSilver >=64){
						couldNotArrive.addAll(p_inventory.addItem(this.getSilverCoin(64)).values());
						removedSilver-=64;
					} else {
						couldNotArrive.addAll(p_inventory.addItem(this.getSilverCoin(removedSilver)).values());
						removedSilver = 0;
					}
				}
				
				int couldNotArriveSilverAmount = 0;
				for (ItemStack s:couldNotArrive){couldNotArriveSilverAmount +=s.getAmount();}
				couldNotArrive = new ArrayList<ItemStack>();
				
				while (removedGold > 0){
					if (removedGold >=64){
						couldNotArrive.addAll(p_inventory.addItem(this.getGoldCoin(64)).values());
						removedGold-=64;
					} else {
						couldNotArrive.addAll(p_inventory.addItem(this.getGoldCoin(removedGold)).values());
						removedGold = 0;
					}
				}
				
				int couldNotArriveGoldAmount = 0;
				for (ItemStack s:couldNotArrive){couldNotArriveGoldAmount +=s.getAmount();}
				couldNotArrive = new ArrayList<ItemStack>();
				
				// Leftovers are dropped two blocks above the player, as in the adding branch.
				World w = p.getWorld();
				Location loc = p.getLocation().add(0,2,0);
				while (couldNotArriveCopperAmount > 0){
					if (couldNotArriveCopperAmount > 64){
						w.dropItem(loc, getCopperCoin(64));
						couldNotArriveCopperAmount-=64;
					} else {
						w.dropItem(loc, getCopperCoin(couldNotArriveCopperAmount));
						couldNotArriveCopperAmount = 0;
					}
				}
				while (couldNotArriveSilverAmount > 0){
					if (couldNotArriveSilverAmount > 64){
						w.dropItem(loc, getSilverCoin(64));
						couldNotArriveSilverAmount-=64;
					} else {
						w.dropItem(loc, getSilverCoin(couldNotArriveSilverAmount));
						couldNotArriveSilverAmount = 0;
					}
				}
				while (couldNotArriveGoldAmount > 0){
					if (couldNotArriveGoldAmount > 64){
						w.dropItem(loc, getGoldCoin(64));
						couldNotArriveGoldAmount-=64;
					} else {
						w.dropItem(loc, getGoldCoin(couldNotArriveGoldAmount));
						couldNotArriveGoldAmount = 0;
					}
				}
			}
		}
	}
	
	/**
	 * The stored balance is overwritten by the inventory's coin value, with a new account created
	 * if none exists; a player carrying no coins is saved with 0.
	 */
	public void updateMoney(Player p){
		//Update internal values with correct worth of items in inventory.
		List<ItemStack>[] stackLists = coinsInInventory(p);
		List<ItemStack> copper = stackLists[0];
		List<ItemStack> silver = stackLists[1];
		List<ItemStack> gold = stackLists[2];
		int copperAmount = 0;
		for (ItemStack s:copper){
			copperAmount += s.getAmount();
		}
		int silverAmount = 0;
		for (ItemStack s:silver){
			silverAmount += s.getAmount();
		}
		int goldAmount = 0;
		for (ItemStack s:gold){
			goldAmount += s.getAmount();
		}
		int inventoryTotal = (copperAmount + 8* silverAmount + 64*goldAmount);
		EconomyAccount acc = database.find(EconomyAccount.class).where().eq("uuid", p.getUniqueId()).findUnique();
		if (acc == null){
			acc = new EconomyAccount();
			acc.setUuid(p.getUniqueId());
		}
		acc.setBalance(inventoryTotal);
		database.save(acc);
	}
	
	/**
	 * Index 0 holds copper, 1 silver, 2 gold; updateInventory and updateMoney depend on this
	 * order.
	 */
	public List<ItemStack>[] coinsInInventory(Player p){
		List[] outerList = new List[]{new ArrayList<ItemStack>(), new ArrayList<ItemStack>(), new ArrayList<ItemStack>()};
		// Empty slots are null and skipped; bricks and ingots without the marked first lore line
		// are ignored and never count toward a balance.
		for (ItemStack is: p.getInventory().getContents()){
			if (is != null){
				if (is.getType().equals(Material.CLAY_BRICK)){
					if (is.hasItemMeta() && is.getItemMeta().getLore() != null && !is.getItemMeta().getLore().isEmpty() && is.getItemMeta().getLore().get(0).startsWith(loreCode)){
						outerList[0].add(is);
					}
				} else if (is.getType().equals(Material.IRON_INGOT)){
					if (is.hasItemMeta() && is.getItemMeta().getLore() != null && !is.getItemMeta().getLore().isEmpty() && is.getItemMeta().getLore().get(0).startsWith(loreCode)){
						outerList[1].add(is);
					}
				} else if (is.getType().equals(Material.GOLD_INGOT)){
					if (is.hasItemMeta() && is.getItemMeta().getLore() != null && !is.getItemMeta().getLore().isEmpty() && is.getItemMeta().getLore().get(0).startsWith(loreCode)){
						outerList[2].add(is);
					}
				}
			}
		}
		return outerList;
	}
	
}
