/*
 * Reads and updates PlayerData rows through the plugin's Ebean server, linking each player UUID to
 * the last name seen for it. Lookups by UUID use exact equality. Lookups by name use ieq, so they
 * ignore case. Every query uses findUnique and so expects at most one matching row. An empty
 * lastNameKnown marks a row whose name has been handed to another UUID by updateName.
 */
package de.cydadex.database;

import com.avaje.ebean.EbeanServer;

import de.cydadex.ItemCurrency;

import java.util.UUID;

public class PlayerDataManager {

    EbeanServer database;

    public PlayerDataManager(ItemCurrency plugin) {
        this.database = plugin.getDatabase();
    }

    // Methods for information collecting

    public boolean hasLastNameKnown(UUID uuid) {
        PlayerData data = database.find(PlayerData.class).where().eq("uuid", uuid).findUnique();
        if (data != null) {
            // An empty name counts as unknown, matching the value updateName writes when a name
            // moves to another player.
            if (!data.getLastNameKnown().equals("")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean hasUUID(String playername) {
        PlayerData data = database.find(PlayerData.class).where().ieq("lastNameKnown", playername).findUnique();
        if (data != null) {
            if (data.getUuid() != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getLastNameKnown(UUID uuid) {
        PlayerData data = database.find(PlayerData.class).where().eq("uuid", uuid).findUnique();
        if (data != null) {
            return data.getLastNameKnown();
        } else {
            // A missing row and a cleared name give the same empty result, so callers cannot tell
            // them apart.
            return "";
        }
    }

    public UUID getUUID(String lastName) {
        PlayerData data = database.find(PlayerData.class).where().ieq("lastNameKnown", lastName).findUnique();
        if (data != null) {
            return data.getUuid();
        } else {
            return null;
        }
    }

    // Methods for modifying data

    public void updateName(UUID oldUUID, UUID newUUID, String newName) {
        PlayerData oldData = database.find(PlayerData.class).where().eq("uuid", oldUUID).findUnique();
        if (oldData != null) {
            // For example, if UUID A was last known as "Steve" and UUID B now joins as "steve",
            // A's name is cleared. A later lookup of "steve" by name then matches only B's row.
            if (oldData.getLastNameKnown().equalsIgnoreCase(newName)) {
                oldData.setLastNameKnown("");
                database.save(oldData);
            }
        }

        PlayerData newData = database.find(PlayerData.class).where().eq("uuid", newUUID).findUnique();
        if (newData != null) {
            newData.setLastNameKnown(newName);
            database.save(newData);
        } else {
            // No row exists yet for this UUID, so one is inserted with the new name.
            createData(newUUID, newName);
        }
    }

    // Getters for player data

    public PlayerData getData(UUID uuid) {
        return database.find(PlayerData.class).where().eq("uuid", uuid).findUnique();
    }

    public PlayerData getData(String lastName) {
        return database.find(PlayerData.class).where().ieq("lastNameKnown", lastName).findUnique();
    }

    // Data creator

    public void createData(UUID uuid, String name) {
        PlayerData data = new PlayerData();
        data.setUuid(uuid);
        data.setLastNameKnown(name);
        database.save(data);
    }
}
