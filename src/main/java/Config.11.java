/*
 * Holds a game's screen panels, text, sprites and bitmap frames, and tears them all down in one
 * pass through releaseAll. The static Vectors activeSprites and actors are registries shared by
 * every Config instance: releaseAll walks each one, releases the sprites each entry owns and
 * removes the entry. Bitmap fields are then disposed, some in every stage and some only for the
 * current value of GameState.stage, so what gets freed depends on the stage still set when the
 * call is made. Each handle that is released or disposed is also set to null, so later null checks
 * skip it.
 */
import java.util.Vector;

public final class Config {
public int value;
public static boolean enabled;
public static boolean active;
public static boolean visible;
public static boolean ready;
public static boolean loaded;
public static boolean pending;
/**
 * Registry of SpriteEntry objects, static and therefore shared by all instances; releaseAll casts
 * each element to SpriteEntry, releases its primary and secondary sprites and removes every
 * non-null entry.
 */
private static Vector activeSprites = new Vector();
/**
 * Registry of Actor objects, also static; releaseAll frees each actor's three sprites, its three
 * frame arrays and its effect and overlay sprites before removing it.
 */
private static Vector actors = new Vector();
private Panel currentScreen;
private Panel nextScreen;
private Panel hudRegion;
private String introText;
private String levelName;
private String footerText;
private String[] menuItems;
/**
 * Static and dereferenced without a null check near the end of releaseAll, so it must be set
 * before that method runs.
 */
static Difficulty gameWorld;
private Sprite cursorSprite;
/**
 * Four slots, but releaseAll releases all four only when GameState.stage is 3; in any other stage
 * it releases just indices 0 and 1.
 */
private Sprite[] effectSprites = new Sprite[4];
private Sprite[] enemySprites = new Sprite[4];
private Sprite cursorSprite2;
private Sprite[] backgroundLayers = new Sprite[3];
private Sprite coinSprite = null;
private Sprite bossSprite = null;
private Bitmap[] digitFrames = new Bitmap[2];
private Bitmap[] letterFrames = new Bitmap[2];
private Bitmap iconFrame;
private Bitmap[] arrowFrames = new Bitmap[2];
private Bitmap[] bottomTiles = new Bitmap[5];
private Bitmap[] smokeFrames = new Bitmap[4];
private Bitmap floorTile;
private Bitmap auraFrame;
private Bitmap[] doorTiles = new Bitmap[3];
private Bitmap[] gateTiles = new Bitmap[3];
private Bitmap[] jumpFrames = new Bitmap[3];
private Bitmap[] enemies = new Bitmap[3];
private Bitmap[] effects2 = new Bitmap[3];
private Bitmap[] dieFrames = new Bitmap[3];
private Bitmap[] attackFrames = new Bitmap[3];
private Bitmap[] coinFrames = new Bitmap[3];
private Bitmap[] gemFrames = new Bitmap[3];
private Bitmap[] keyFrames = new Bitmap[3];
private Bitmap[] doorFrames = new Bitmap[3];
private Bitmap[] lanesExtra = new Bitmap[3];
private Bitmap[] helmFrames = new Bitmap[2];
private Bitmap[] bodyFrames = new Bitmap[3];
private Bitmap[] legFrames = new Bitmap[2];
private Bitmap[] fireFrames = new Bitmap[2];
private Bitmap[] footFrames = new Bitmap[2];
private Bitmap[] tailFrames = new Bitmap[2];
private Bitmap bannerTile;
private Bitmap badgeTile;
private Bitmap[] enemyAFrames = new Bitmap[3];
private Bitmap[] chestPieces = new Bitmap[2];
private Bitmap[] enemyCFrames = new Bitmap[5];
private Bitmap[] portalFrames = new Bitmap[2];
private Bitmap[] amuletPieces = new Bitmap[2];
private Bitmap[] chestFrames = new Bitmap[4];
private Bitmap[] bootPieces = new Bitmap[3];
private Bitmap[] crabFrames = new Bitmap[4];
private Bitmap[] beltPieces = new Bitmap[2];
private Bitmap[] cloakPieces = new Bitmap[2];
private Bitmap[] armorPieces = new Bitmap[4];
private Bitmap[] beetleFrames = new Bitmap[2];
private Bitmap[] bowPieces = new Bitmap[2];
private Bitmap[] cloudFrames = new Bitmap[8];
private Bitmap[] axePieces = new Bitmap[2];
private Bitmap hudTile;
private Bitmap chainFrame;
private Bitmap[] bridgeFrames = new Bitmap[2];
private Bitmap[] chatTiles = new Bitmap[2];
private Bitmap[] menuTiles = new Bitmap[2];
private Bitmap[] floorFrames = new Bitmap[2];
private Bitmap[] animFrames = new Bitmap[2];
private Bitmap[] buttonTiles = new Bitmap[2];
private Bitmap[] barrelFrames = new Bitmap[2];
private Bitmap[] checkTiles = new Bitmap[2];
private Bitmap[] potFrames = new Bitmap[2];
private Bitmap[] bagFrames = new Bitmap[2];
/**
 * Sixty bitmap slots addressed by fixed index; releaseAll disposes a stage-dependent subset of
 * them and then clears every slot.
 */
private Bitmap[] objectTypes = new Bitmap[60];
private Bitmap entryFrame;
private Sprite focusSprite;
/**
 * Public and static, so the nine font sprites are shared across instances; releaseAll releases and
 * nulls each non-null one.
 */
public static Sprite[] fontSprites = new Sprite[9];
private Sprite frameSprite2;
private Sprite borderSprite;
private Sprite backdropSprite;

/**
 * Cleanup all loaded resources to free memory.
 */
public final void releaseAll(){
    // Walks from the last index down so removing the current entry never shifts an index still to
    // be visited: with three entries i takes 2, 1, 0, and removing index 2 leaves indices 0 and 1
    // in place. Null entries are skipped and stay in the Vector.
    for (int i=activeSprites.size()-1;i>=0;i--){
        SpriteEntry spr = (SpriteEntry)activeSprites.elementAt(i);
        if(spr != null){
            // Each sprite is released and then nulled, so the entry holds no released handle once
            // this block finishes.
            if(spr.primary != null){
                spr.primary.release();
                spr.primary = null;
            }
            if(spr.secondary != null){
                spr.secondary.release();
                spr.secondary = null;
            }
            // The entry leaves the registry only after both of its sprites are freed, so the
            // Vector ends up holding nothing but null entries, if any.
            activeSprites.removeElement(spr);
        }
    }
    // Same backward walk as above, applied to Actor objects.
    for (int i=actors.size()-1;i>=0;i--){
        Actor spr = (Actor)actors.elementAt(i);
        if(spr != null){
            if(spr.sprite != null){ spr.sprite.release(); spr.sprite = null; }
            if(spr.altSprite != null){ spr.altSprite.release(); spr.altSprite = null; }
            if(spr.extraSprite != null){ spr.extraSprite.release(); spr.extraSprite = null; }
            // The three frame arrays are iterated by their own lengths; only their elements are
            // null-checked, so the arrays themselves must be non-null.
            for(int j=0;j<spr.frames.length;j++){ if(spr.frames[j]!=null){ spr.frames[j].release(); spr.frames[j]=null; } }
            for(int j=0;j<spr.altFrames.length;j++){ if(spr.altFrames[j]!=null){ spr.altFrames[j].release(); spr.altFrames[j]=null; } }
            for(int j=0;j<spr.extraFrames.length;j++){ if(spr.extraFrames[j]!=null){ spr.extraFrames[j].release(); spr.extraFrames[j]=null; } }
            if(spr.effectSprite != null){ spr.effectSprite.release(); spr.effectSprite = null; }
            if(spr.overlaySprite != null){ spr.overlaySprite.release(); spr.overlaySprite = null; }
            actors.removeElement(spr);
        }
    }
    // Runs after both registries are emptied and before any bitmap below is disposed.
    reset();

    if(auraFrame != null){ auraFrame.dispose(); auraFrame = null; }

    // release others
    if(checkTiles[0] != null){ checkTiles[0].dispose(); checkTiles[0] = null; }
    if(potFrames[0] != null){ potFrames[0].dispose(); potFrames[0] = null; }
    for(int i=0;i<doorTiles.length;i++){
        if(doorTiles[i] != null){ doorTiles[i].dispose(); doorTiles[i] = null; }
    }
    // Of these two-slot arrays only index 0 is disposed, except portalFrames, which has both slots
    // freed; the slot-1 entries keep their references after releaseAll.
    if(floorFrames[0] != null){ floorFrames[0].dispose(); floorFrames[0] = null; }
    if(bridgeFrames[0] != null){ bridgeFrames[0].dispose(); bridgeFrames[0] = null; }
    if(barrelFrames[0] != null){ barrelFrames[0].dispose(); barrelFrames[0] = null; }
    if(badgeTile != null){ badgeTile.dispose(); badgeTile = null; }
    if(chatTiles[0] != null){ chatTiles[0].dispose(); chatTiles[0] = null; }
    if(bannerTile != null){ bannerTile.dispose(); bannerTile = null; }
    if(menuTiles[0] != null){ menuTiles[0].dispose(); menuTiles[0] = null; }
    if(animFrames[0] != null){ animFrames[0].dispose(); animFrames[0] = null; }
    if(buttonTiles[0] != null){ buttonTiles[0].dispose(); buttonTiles[0] = null; }
    if(portalFrames[0] != null){ portalFrames[0].dispose(); portalFrames[0] = null; }
    if(portalFrames[1] != null){ portalFrames[1].dispose(); portalFrames[1] = null; }
    if(bagFrames[0] != null){ bagFrames[0].dispose(); bagFrames[0] = null; }
    // remaining objects
    if(objectTypes[6] != null){ objectTypes[6].dispose(); objectTypes[6] = null; }
    if(objectTypes[7] != null){ objectTypes[7].dispose(); objectTypes[7] = null; }
    if(objectTypes[29] != null){ objectTypes[29].dispose(); objectTypes[29] = null; }
    if(objectTypes[30] != null){ objectTypes[30].dispose(); objectTypes[30] = null; }
    if(objectTypes[31] != null){ objectTypes[31].dispose(); objectTypes[31] = null; }
    if(objectTypes[35] != null){ objectTypes[35].dispose(); objectTypes[35] = null; }
    if(objectTypes[38] != null){ objectTypes[38].dispose(); objectTypes[38] = null; }
    if(objectTypes[42] != null){ objectTypes[42].dispose(); objectTypes[42] = null; }
    if(objectTypes[43] != null){ objectTypes[43].dispose(); objectTypes[43] = null; }
    if(objectTypes[48] != null){ objectTypes[48].dispose(); objectTypes[48] = null; }
    if(objectTypes[49] != null){ objectTypes[49].dispose(); objectTypes[49] = null; }
    if(objectTypes[50] != null){ objectTypes[50].dispose(); objectTypes[50] = null; }
    if(objectTypes[51] != null){ objectTypes[51].dispose(); objectTypes[51] = null; }

    // First stage switch: each stage frees its own set of frame arrays. A stage value outside 0 to
    // 3 matches no case and frees nothing here.
    switch (GameState.stage) {
        // Stage 0 disposes these fifteen bitmaps without null checks, so every slot listed must be
        // filled whenever releaseAll runs in stage 0.
        case 0:
            enemies[0].dispose(); enemies[0] = null;
            enemies[1].dispose(); enemies[1] = null;
            enemies[2].dispose(); enemies[2] = null;
            effects2[0].dispose(); effects2[0] = null;
            effects2[1].dispose(); effects2[1] = null;
            effects2[2].dispose(); effects2[2] = null;
            fireFrames[0].dispose(); fireFrames[0] = null;
            fireFrames[1].dispose(); fireFrames[1] = null;
            legFrames[0].dispose(); legFrames[0] = null;
            legFrames[1].dispose(); legFrames[1] = null;
            beltPieces[0].dispose(); beltPieces[0] = null;
            beltPieces[1].dispose(); beltPieces[1] = null;
            enemyAFrames[0].dispose(); enemyAFrames[0] = null;
            enemyAFrames[1].dispose(); enemyAFrames[1] = null;
            enemyAFrames[2].dispose(); enemyAFrames[2] = null;
            break;
        case 1:
            for(int i=0;i<footFrames.length;i++){ if(footFrames[i]!=null){ footFrames[i].dispose(); footFrames[i]=null; } }
            for(int i=0;i<dieFrames.length;i++){ if(dieFrames[i]!=null){ dieFrames[i].dispose(); dieFrames[i]=null; } }
            break;
        // Stage 2 disposes bowPieces here; the later stage != 0 loop then finds those slots
        // already null and skips them, so nothing is disposed twice.
        case 2:
            for(int i=0;i<cloakPieces.length;i++){ if(cloakPieces[i]!=null){ cloakPieces[i].dispose(); cloakPieces[i]=null; } }
            for(int i=0;i<lanesExtra.length;i++){ if(lanesExtra[i]!=null){ lanesExtra[i].dispose(); lanesExtra[i]=null; } }
            for(int i=0;i<dieFrames.length;i++){ if(dieFrames[i]!=null){ dieFrames[i].dispose(); dieFrames[i]=null; } }
            for(int i=0;i<chestFrames.length;i++){ if(chestFrames[i]!=null){ chestFrames[i].dispose(); chestFrames[i]=null; } }
            for(int i=0;i<footFrames.length;i++){ if(footFrames[i]!=null){ footFrames[i].dispose(); footFrames[i]=null; } }
            for(int i=0;i<attackFrames.length;i++){ if(attackFrames[i]!=null){ attackFrames[i].dispose(); attackFrames[i]=null; } }
            if(floorTile != null){ floorTile.dispose(); floorTile = null; }
            for(int i=0;i<smokeFrames.length;i++){ if(smokeFrames[i]!=null){ smokeFrames[i].dispose(); smokeFrames[i]=null; } }
            for(int i=0;i<beetleFrames.length;i++){ if(beetleFrames[i]!=null){ beetleFrames[i].dispose(); beetleFrames[i]=null; } }
            for(int i=0;i<coinFrames.length;i++){ if(coinFrames[i]!=null){ coinFrames[i].dispose(); coinFrames[i]=null; } }
            for(int i=0;i<bowPieces.length;i++){ if(bowPieces[i]!=null){ bowPieces[i].dispose(); bowPieces[i]=null; } }
            break;
        // In stage 3, bodyFrames and objectTypes[10] are never disposed by this method, because
        // the later guards exclude that stage.
        case 3:
            for(int i=0;i<tailFrames.length;i++){ if(tailFrames[i]!=null){ tailFrames[i].dispose(); tailFrames[i]=null; } }
            for(int i=0;i<armorPieces.length;i++){ if(armorPieces[i]!=null){ armorPieces[i].dispose(); armorPieces[i]=null; } }
            for(int i=0;i<gemFrames.length;i++){ if(gemFrames[i]!=null){ gemFrames[i].dispose(); gemFrames[i]=null; } }
            for(int i=0;i<bottomTiles.length;i++){ if(bottomTiles[i]!=null){ bottomTiles[i].dispose(); bottomTiles[i]=null; } }
            for(int i=0;i<chestFrames.length;i++){ if(chestFrames[i]!=null){ chestFrames[i].dispose(); chestFrames[i]=null; } }
            for(int i=0;i<chestPieces.length;i++){ if(chestPieces[i]!=null){ chestPieces[i].dispose(); chestPieces[i]=null; } }
            for(int i=0;i<enemyCFrames.length;i++){ if(enemyCFrames[i]!=null){ enemyCFrames[i].dispose(); enemyCFrames[i]=null; } }
            for(int i=0;i<beetleFrames.length;i++){ if(beetleFrames[i]!=null){ beetleFrames[i].dispose(); beetleFrames[i]=null; } }
            for(int i=0;i<coinFrames.length;i++){ if(coinFrames[i]!=null){ coinFrames[i].dispose(); coinFrames[i]=null; } }
            for(int i=0;i<dieFrames.length;i++){ if(dieFrames[i]!=null){ dieFrames[i].dispose(); dieFrames[i]=null; } }
            break;
    }

    // Second stage switch selects objectTypes indices: stages 2 and 3 share 23, 32 and 39, and
    // stages 1 and 2 share 17, each guarded against null.
    switch (GameState.stage) {
        case 0:
            if(objectTypes[2] != null){ objectTypes[2].dispose(); objectTypes[2] = null; }
            if(objectTypes[4] != null){ objectTypes[4].dispose(); objectTypes[4] = null; }
            if(objectTypes[5] != null){ objectTypes[5].dispose(); objectTypes[5] = null; }
            if(objectTypes[11] != null){ objectTypes[11].dispose(); objectTypes[11] = null; }
            if(objectTypes[12] != null){ objectTypes[12].dispose(); objectTypes[12] = null; }
            if(objectTypes[33] != null){ objectTypes[33].dispose(); objectTypes[33] = null; }
            // entryFrame is disposed only in stage 0; in other stages this method leaves it set.
            if(entryFrame != null){ entryFrame.dispose(); entryFrame = null; }
            break;
        case 1:
            if(objectTypes[17] != null){ objectTypes[17].dispose(); objectTypes[17] = null; }
            break;
        case 2:
            if(objectTypes[17] != null){ objectTypes[17].dispose(); objectTypes[17] = null; }
            if(objectTypes[21] != null){ objectTypes[21].dispose(); objectTypes[21] = null; }
            if(objectTypes[22] != null){ objectTypes[22].dispose(); objectTypes[22] = null; }
            if(objectTypes[23] != null){ objectTypes[23].dispose(); objectTypes[23] = null; }
            if(objectTypes[32] != null){ objectTypes[32].dispose(); objectTypes[32] = null; }
            if(objectTypes[39] != null){ objectTypes[39].dispose(); objectTypes[39] = null; }
            if(objectTypes[47] != null){ objectTypes[47].dispose(); objectTypes[47] = null; }
            if(objectTypes[59] != null){ objectTypes[59].dispose(); objectTypes[59] = null; }
            break;
        case 3:
            if(objectTypes[23] != null){ objectTypes[23].dispose(); objectTypes[23] = null; }
            if(objectTypes[27] != null){ objectTypes[27].dispose(); objectTypes[27] = null; }
            if(objectTypes[28] != null){ objectTypes[28].dispose(); objectTypes[28] = null; }
            if(objectTypes[32] != null){ objectTypes[32].dispose(); objectTypes[32] = null; }
            if(objectTypes[36] != null){ objectTypes[36].dispose(); objectTypes[36] = null; }
            if(objectTypes[39] != null){ objectTypes[39].dispose(); objectTypes[39] = null; }
            if(objectTypes[44] != null){ objectTypes[44].dispose(); objectTypes[44] = null; }
            break;
    }
    // From here on these bitmaps are freed whatever the stage, each one guarded against null.
    for(int i=0;i<bootPieces.length;i++){ if(bootPieces[i]!=null){ bootPieces[i].dispose(); bootPieces[i]=null; } }
    for(int i=0;i<gateTiles.length;i++){ if(gateTiles[i]!=null){ gateTiles[i].dispose(); gateTiles[i]=null; } }
    for(int i=0;i<keyFrames.length;i++){ if(keyFrames[i]!=null){ keyFrames[i].dispose(); keyFrames[i]=null; } }
    for(int i=0;i<doorFrames.length;i++){ if(doorFrames[i]!=null){ doorFrames[i].dispose(); doorFrames[i]=null; } }
    for(int i=0;i<jumpFrames.length;i++){ if(jumpFrames[i]!=null){ jumpFrames[i].dispose(); jumpFrames[i]=null; } }
    for(int i=0;i<axePieces.length;i++){ if(axePieces[i]!=null){ axePieces[i].dispose(); axePieces[i]=null; } }
    if(hudTile != null){ hudTile.dispose(); hudTile = null; }
    if(chainFrame != null){ chainFrame.dispose(); chainFrame = null; }
    for(int i=0;i<crabFrames.length;i++){ if(crabFrames[i]!=null){ crabFrames[i].dispose(); crabFrames[i]=null; } }
    for(int i=0;i<cloudFrames.length;i++){ if(cloudFrames[i]!=null){ cloudFrames[i].dispose(); cloudFrames[i]=null; } }
    for(int i=0;i<helmFrames.length;i++){ if(helmFrames[i]!=null){ helmFrames[i].dispose(); helmFrames[i]=null; } }
    for(int i=0;i<digitFrames.length;i++){ if(digitFrames[i]!=null){ digitFrames[i].dispose(); digitFrames[i]=null; } }
    for(int i=0;i<letterFrames.length;i++){ if(letterFrames[i]!=null){ letterFrames[i].dispose(); letterFrames[i]=null; } }
    if(iconFrame != null){ iconFrame.dispose(); iconFrame = null; }
    for(int i=0;i<arrowFrames.length;i++){ if(arrowFrames[i]!=null){ arrowFrames[i].dispose(); arrowFrames[i]=null; } }
    // amuletPieces and bowPieces are disposed only outside stage 0; in stage 0 they keep their
    // references.
    if(GameState.stage != 0){
        for(int i=0;i<amuletPieces.length;i++){ if(amuletPieces[i]!=null){ amuletPieces[i].dispose(); amuletPieces[i]=null; } }
        for(int i=0;i<bowPieces.length;i++){ if(bowPieces[i]!=null){ bowPieces[i].dispose(); bowPieces[i]=null; } }
    }
    if(GameState.stage != 3){
        for(int i=0;i<bodyFrames.length;i++){ if(bodyFrames[i]!=null){ bodyFrames[i].dispose(); bodyFrames[i]=null; } }
    }
    if(objectTypes[0] != null){ objectTypes[0].dispose(); objectTypes[0] = null; }
    if(objectTypes[1] != null){ objectTypes[1].dispose(); objectTypes[1] = null; }
    if(objectTypes[8] != null){ objectTypes[8].dispose(); objectTypes[8] = null; }
    if(objectTypes[9] != null){ objectTypes[9].dispose(); objectTypes[9] = null; }
    // objectTypes[10] is skipped in stage 3, so the clearing loop below drops it without a dispose
    // in that stage.
    if(GameState.stage != 3 && objectTypes[10] != null){ objectTypes[10].dispose(); objectTypes[10] = null; }
    if(objectTypes[14] != null){ objectTypes[14].dispose(); objectTypes[14] = null; }
    if(objectTypes[15] != null){ objectTypes[15].dispose(); objectTypes[15] = null; }
    if(objectTypes[16] != null){ objectTypes[16].dispose(); objectTypes[16] = null; }
    // objectTypes[18] and [19] are disposed only outside stage 0; in stage 0 the clearing loop
    // below drops them undisposed.
    if(GameState.stage != 0){
        if(objectTypes[18] != null){ objectTypes[18].dispose(); objectTypes[18] = null; }
        if(objectTypes[19] != null){ objectTypes[19].dispose(); objectTypes[19] = null; }
    }
    if(objectTypes[20] != null){ objectTypes[20].dispose(); objectTypes[20] = null; }
    if(objectTypes[40] != null){ objectTypes[40].dispose(); objectTypes[40] = null; }
    if(objectTypes[41] != null){ objectTypes[41].dispose(); objectTypes[41] = null; }
    if(objectTypes[45] != null){ objectTypes[45].dispose(); objectTypes[45] = null; }
    if(objectTypes[46] != null){ objectTypes[46].dispose(); objectTypes[46] = null; }
    if(objectTypes[57] != null){ objectTypes[57].dispose(); objectTypes[57] = null; }
    if(objectTypes[58] != null){ objectTypes[58].dispose(); objectTypes[58] = null; }
    // drop every object frame reference
    for (int i=0;i<objectTypes.length;i++){
        if(objectTypes!=null) objectTypes[i]=null;
    }
    // Sprite fields are freed with release(), unlike the bitmaps above, which use dispose().
    for(int i=0;i<backgroundLayers.length;i++){ if(backgroundLayers[i]!=null){ backgroundLayers[i].release(); backgroundLayers[i]=null; } }
    for(int i=0;i<enemySprites.length;i++){ if(enemySprites[i]!=null){ enemySprites[i].release(); enemySprites[i]=null; } }
    if(cursorSprite2 != null){ cursorSprite2.release(); cursorSprite2=null; }
    if(frameSprite2 != null){ frameSprite2.release(); frameSprite2=null; }
    if(borderSprite != null){ borderSprite.release(); borderSprite=null; }
    // Stage 3 releases all four effect sprites; every other stage releases only the first two,
    // leaving slots 2 and 3 as they are.
    if(GameState.stage == 3){
        for(int i=0;i<4;i++){ if(effectSprites[i]!=null){ effectSprites[i].release(); effectSprites[i]=null; } }
    } else {
        for(int i=0;i<2;i++){ if(effectSprites[i]!=null){ effectSprites[i].release(); effectSprites[i]=null; } }
    }
    if(coinSprite != null){ coinSprite.release(); coinSprite = null; }
    if(bossSprite != null){ bossSprite.release(); bossSprite = null; }
    // gameWorld, backdropSprite and cursorSprite are dereferenced without checks, so all three
    // must be non-null when releaseAll reaches this point.
    gameWorld.unload();
    // frameSprite2 and borderSprite were already nulled above whenever they were set; these
    // assignments leave them null in every case.
    frameSprite2 = null;
    borderSprite = null;
    backdropSprite.release();
    backdropSprite = null;
    cursorSprite.release();
    cursorSprite = null;
    // fontSprites is static, so releasing it here affects every Config instance that reads those
    // font sprites.
    for(int i=0;i<fontSprites.length;i++){ if(fontSprites[i]!=null){ fontSprites[i].release(); fontSprites[i]=null; } }
    // focusSprite is freed last and, like the sprites above, nulled after its release.
    if(focusSprite != null){ focusSprite.release(); focusSprite = null; }
}
}
