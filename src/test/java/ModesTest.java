import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * Every mode plays: each of the four towers loads and runs through its five stages, spawning,
 * updating and drawing every wave its Palette tables hold. The game loop is stopped and the game
 * is updated and painted here, frame by frame, with the player shielded and full of energy so the
 * run lasts.
 */
public class ModesTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void everyModeLoadsAndPlaysThroughItsFiveStages() {
      for (int mode = 0; mode < 4; mode++) {
         if (phone != null) {
            phone.stop();
         }
         phone = Phone.toMainMenu(Phone.JAD);
         phone.set("GameScreen", "scrollTipShown", true);
         phone.set("GameScreen", "modeOneAvailable", true);
         phone.set("GameScreen", "modeTwoAvailable", true);
         phone.set("GameScreen", "modeThreeAvailable", true);
         Object game = PlayTest.play(phone, mode);
         PlayTest.start(phone, game);
         phone.setPaused(true);

         int[] thresholds = (int[]) Phone.get(game, "stageThresholds");
         for (int stage = 0; stage < 5; stage++) {
            int to = stage == 0 ? 0 : thresholds[stage - 1] + 1;
            phone.set("GameScene", "distanceBias", (Integer) phone.get("GameScene", "distanceBias") + to - PlayTest.distance(phone));
            for (int frame = 0; frame < 250; frame++) {
               phone.set("GameScene", "sprintMode", true);
               phone.set("PlayerSpriteController", "sprintTimer", 0);
               phone.set("GameScene", "energy", 100);
               Phone.call(game, "updateFrame", 40);
               if (frame % 10 == 0) {
                  phone.screen();
               }
            }
            assertEquals("mode " + mode, stage, phone.get("GameScene", "stage"));
            assertEquals("mode " + mode + " stage " + stage + " still running", false, phone.get("GameScene", "freezeCamera"));
         }
      }
   }
}
