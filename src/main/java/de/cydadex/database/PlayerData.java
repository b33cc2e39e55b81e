package de.cydadex.database;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * The last name known for a player's UUID. An empty name means the name has moved to another UUID.
 */
@Entity
public class PlayerData {

    @Id
    private int    id;
    private UUID   uuid;
    private String lastNameKnown;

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

    public String getLastNameKnown() {
        return lastNameKnown;
    }

    public void setLastNameKnown(String lastNameKnown) {
        this.lastNameKnown = lastNameKnown;
    }
}
