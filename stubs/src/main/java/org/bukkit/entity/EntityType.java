// Bukkit stand-in.
package org.bukkit.entity;

public enum EntityType {
    /**
     * Bukkit gives specific classes here, such as Zombie.
     */
    ITEM(Item.class), ZOMBIE(Monster.class), SKELETON(Monster.class), CREEPER(Monster.class), SPIDER(Monster.class),
    WITHER(Monster.class), ELDER_GUARDIAN(Monster.class), COW(Entity.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
