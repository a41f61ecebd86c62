import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The "more games" pages (screen 19), one a link of the descriptor with its texts from resource 196612; select
 * opens the link, "nolink" shows the no-link page, a refused link the failure page, back closes them.
 */
public class PromoTest {

   private Phone phone;

   @After
   public void stop() {
      phone.stop();
   }

   @Test
   public void pagesFollowTheLinksAndSelectOpensOrExplains() {
      phone = Phone.toMainMenu(Phone.JAD);
      phone.press(Phone.DOWN);
      phone.press(Phone.FIRE);
      phone.waitScreen(19, 3000);
      waitPage(0);
      Object[] pages = (Object[]) phone.get("PromoScreen", "pages");
      String[] links = (String[]) phone.get("PromoScreen", "links");
      assertEquals(3, pages.length);
      assertTrue(links[0], links[0].startsWith("http://localhost/more-games?from=game&"));
      assertTrue(links[1], links[1].startsWith("http://localhost/news?from=game&"));
      assertEquals("nolink", links[2]);
      // Titles from the layout's entries (texts 3 and 9); the third page, past the layout, has the default title 146.
      assertEquals(text(3), Phone.get(pages[0], "titleText"));
      assertEquals(text(9), Phone.get(pages[1], "titleText"));
      assertEquals(text(146), Phone.get(pages[2], "titleText"));

      // Right and left move between the pages, wrapping around.
      phone.press(Phone.RIGHT);
      waitPage(1);
      phone.press(Phone.LEFT);
      waitPage(0);
      phone.press(Phone.LEFT);
      waitPage(2);
      // "nolink": select shows the no-link page, whose back returns to the page.
      phone.press(Phone.LEFT_SOFT);
      waitPage(-2);
      phone.press(Phone.RIGHT_SOFT);
      waitPage(2);
      // A link the platform refuses: the failure page, whose back closes the pages.
      phone.press(Phone.RIGHT);
      waitPage(0);
      phone.press(Phone.LEFT_SOFT);
      waitPage(-1);
      assertEquals(links[0], Phone.requests.get(0));
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);

      // Back on the menu its "more games" item (now the seen variant, 7) stays highlighted. Back on a page closes
      // the pages; a link the platform accepts closes them too.
      phone.press(Phone.FIRE);
      phone.waitScreen(19, 3000);
      waitPage(0);
      phone.press(Phone.RIGHT_SOFT);
      phone.waitScreen(0, 3000);
      phone.press(Phone.FIRE);
      phone.waitScreen(19, 3000);
      waitPage(0);
      phone.press(Phone.RIGHT);
      waitPage(1);
      Phone.accept = true;
      phone.press(Phone.LEFT_SOFT);
      phone.waitScreen(0, 3000);
      assertEquals(links[1], Phone.requests.get(1));
      assertEquals(2, Phone.requests.size());
   }

   private String text(int id) {
      return (String) phone.call("Screen", "getText", id);
   }

   /** Waits until the page is open: 0 and up a link page, -1 the failure page, -2 the no-link page. */
   private void waitPage(int page) {
      Phone.until("page " + page, 3000, () -> phone.get("PromoScreen", "currentPage") != null
            && (Integer) phone.get("PromoScreen", "currentIndex") == page);
   }
}
