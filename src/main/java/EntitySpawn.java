/**
 * Holds one pending spawn: a position and game, plus either a sprite with a type or an index, the
 * index form fixing type at 2; extra and flagged keep their defaults.
 */
public final class EntitySpawn {

    Animator sprite;
    int posX;
    int posY;
    GameScene game;
    int type;
    int index;
    int extra;
    boolean flagged;

    public EntitySpawn(Animator sprite, int posX, int posY, GameScene game, int type) {
        this.game = game;
        this.posX = posX;
        this.posY = posY;
        this.sprite = sprite;
        this.type = type;
    }

    public EntitySpawn(int index, int posX, int posY, GameScene game) {
        this.game = game;
        this.posX = posX;
        this.posY = posY;
        this.type = 2;
        this.index = index;
    }
}
