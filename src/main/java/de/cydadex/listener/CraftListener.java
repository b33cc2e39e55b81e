/*
 * Controls which crafting results are allowed for items whose first lore line starts with
 * MoneyManager.loreCode, so they can only be exchanged in fixed layouts. The handler clears the
 * result, sorts the grid's stacks by material, then picks a branch by the exact count of each
 * material. Each branch counts tagged stacks and sets a coin, the recipe's own result, or nothing.
 * Layouts matching no branch but holding a tagged item get AIR.
 */
package de.cydadex.listener;

import de.cydadex.ItemCurrency;
import de.cydadex.economy.MoneyManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class CraftListener implements Listener {

	private MoneyManager moneyMng;

	public CraftListener(ItemCurrency inst) {
		this.moneyMng = inst.getMoneyManager();
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onCraft(PrepareItemCraftEvent e) {
		// Because the result is cleared first, any path below that sets nothing, such as a grid
		// mixing tagged and untagged stacks, ends with no result.
		e.getInventory().setResult(null);

		Recipe recipe = e.getRecipe();
		CraftingInventory inv = e.getInventory();
		ItemStack result = recipe.getResult();
		ItemStack[] matrix = inv.getMatrix();
		List<ItemStack> bricks = new ArrayList<ItemStack>();
		List<ItemStack> iron = new ArrayList<ItemStack>();
		List<ItemStack> gold = new ArrayList<ItemStack>();
		List<ItemStack> others = new ArrayList<ItemStack>();

		// Null and AIR slots are skipped. Every other material lands in others, which must be
		// empty for an exchange branch.
		for (ItemStack stack : matrix)
			if (stack != null)
				if (stack.getType().equals(Material.CLAY_BRICK))
					bricks.add(stack);
				else if (stack.getType().equals(Material.IRON_INGOT))
					iron.add(stack);
				else if (stack.getType().equals(Material.GOLD_INGOT))
					gold.add(stack);
				else if (!stack.getType().equals(Material.AIR))
					others.add(stack);

		// Exactly eight bricks and nothing else. Eight tagged bricks give one silver coin. Zero
		// tagged bricks keep the recipe result unless it is an iron ingot. One to seven tagged
		// bricks leave the result cleared.
		if (bricks.size() == 8 && iron.size() + gold.size() + others.size() == 0) {
			int amount = 0;
			for (ItemStack stack : bricks)
				if (stack.hasItemMeta() && stack.getItemMeta().hasLore() && !stack.getItemMeta().getLore().isEmpty())
					if (stack.getItemMeta().getLore().get(0).startsWith(MoneyManager.loreCode))
						amount++;
			if (amount == 8)
				inv.setResult(moneyMng.getSilverCoin(1));
			else if (!result.getType().equals(Material.IRON_INGOT) && amount == 0)
				inv.setResult(result);
		} else if (iron.size() == 8 && bricks.size() + gold.size() + others.size() == 0) {
			int amount = 0;
			for (ItemStack stack : iron)
				if (stack.hasItemMeta() && stack.getItemMeta().hasLore() && !stack.getItemMeta().getLore().isEmpty())
					if (stack.getItemMeta().getLore().get(0).startsWith(MoneyManager.loreCode))
						amount++;
			if (amount == 8)
				inv.setResult(moneyMng.getGoldCoin(1));
			else if (!result.getType().equals(Material.GOLD_INGOT) && amount == 0)
				inv.setResult(result);
		} else if (iron.size() == 1 && bricks.size() + gold.size() + others.size() == 0) {
			int amount = 0;
			for (ItemStack stack : iron)
				if (stack.hasItemMeta() && stack.getItemMeta().hasLore() && !stack.getItemMeta().getLore().isEmpty())
					if (stack.getItemMeta().getLore().get(0).startsWith(MoneyManager.loreCode))
						amount++;
			if (amount == 1)
				inv.setResult(moneyMng.getCopperCoin(8));
			else if (!result.getType().equals(Material.CLAY_BRICK) && amount == 0)
				inv.setResult(result);
		} else if (gold.size() == 1 && bricks.size() + iron.size() + others.size() == 0) {
			int amount = 0;
			for (ItemStack stack : gold)
				if (stack.hasItemMeta() && stack.getItemMeta().hasLore() && !stack.getItemMeta().getLore().isEmpty())
					if (stack.getItemMeta().getLore().get(0).startsWith(MoneyManager.loreCode))
						amount++;
			if (amount == 1)
				inv.setResult(moneyMng.getSilverCoin(8));
			else if (!result.getType().equals(Material.IRON_INGOT) && amount == 0)
				inv.setResult(result);
		} else {
			// Any other layout: one tagged brick, iron or gold stack makes the result AIR, so two
			// tagged bricks with a stick give nothing. Grids without these materials keep the
			// recipe result.
			if (bricks.size() + iron.size() + gold.size() > 0) {
				int amount = 0;
				List<ItemStack> stacks = new ArrayList<ItemStack>();
				stacks.addAll(bricks);
				stacks.addAll(iron);
				stacks.addAll(gold);
				for (ItemStack item : stacks)
					if (item.hasItemMeta() && item.getItemMeta().hasLore() && !item.getItemMeta().getLore().isEmpty())
						if (item.getItemMeta().getLore().get(0).startsWith(MoneyManager.loreCode))
							amount++;
				if (amount > 0)
					inv.setResult(new ItemStack(Material.AIR));
				else
					inv.setResult(result);
			} else
				inv.setResult(result);
		}
	}
}
