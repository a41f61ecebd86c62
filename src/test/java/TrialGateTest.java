import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The trial gate (SmallFont) counts launches and lets play go on until its limit, then only sells or quits. */
public class TrialGateTest {

   /** The shipped descriptor with a limit of one launch. */
   private static final String TRIAL = "src/test/resources/trial.jad";

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void launchesAreCountedAndThePageAfterTheLimitOnlyBuysOrQuits() {
      Phone.reset();
      phone = Phone.start(TRIAL);
      phone.waitScreen(5, 10000);
      phone.press(Phone.FIRE);
      phone.waitScreen(4, 3000);
      phone.press(Phone.FIRE);
      phone.waitScreen(20, 8000);
      assertEquals(1, launches());
      // Page 0 continues to the main menu.
      phone.waitSoftKeys(1, -1);
      phone.press(Phone.LEFT_SOFT);
      phone.waitScreen(0, 3000);
      // The first item, buy, opens the closing page: buy, or go on to the menu.
      phone.press(Phone.FIRE);
      phone.waitScreen(21, 3000);
      phone.waitSoftKeys(24, 5);
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);
      // Confirming the mode intro (41) on the way to the game stores progress in the full version only.
      PlayTest.play(phone, 0);
      for (String record : new String[] {"gamedata1", "gamedata2", "gamedata3", "gamedata4"}) {
         assertNull(record, phone.call("Screen", "loadRecord", record));
      }
      phone.stop();

      // The next launch (no language or sound question now: condition 44 false) is past the limit: the expired
      // page offers buy and quit, and buy asks the platform for the link, then quits.
      phone = Phone.start(TRIAL);
      phone.waitScreen(20, 12000);
      assertEquals(2, launches());
      phone.waitSoftKeys(24, 6);
      Object midlet = phone.get("MainGameMidlet", "instance");
      phone.press(Phone.LEFT_SOFT);
      Phone.until("the MIDlet ends", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
      assertEquals(Arrays.asList("http://localhost/buy"), Phone.requests);
   }

   @Test
   public void withoutTheTrialAttributesTheGateIsOff() {
      // Page 20 passes by itself (toMainMenu presses nothing there); no launch is counted and the menu has no buy item.
      phone = Phone.toMainMenu(Phone.FULL);
      assertNull(phone.call("Screen", "loadRecord", "pc"));
      Object menu = phone.panel();
      assertEquals(1, Phone.get(menu, "selectedIndex"));
   }

   private int launches() {
      Object record = phone.call("Screen", "loadRecord", "pc");
      assertNotNull("no pc record", record);
      return ((byte[]) Phone.get(record, "data"))[0];
   }
}
