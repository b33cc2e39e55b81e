/*
 * JPA entity holding one player UUID's balance as a whole number, keyed by a separate int id,
 * while the UUID is an ordinary column.
 */
package de.cydadex.economy;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * The stored balance of a player's UUID.
 */
@Entity
public class EconomyAccount {

	@Id
	private int id;
	private UUID uuid;
	private int balance;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}
}
