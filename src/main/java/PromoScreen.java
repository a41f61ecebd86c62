import javax.microedition.lcdui.Image;

/**
 * The "more games" pages shown by GameScreen's promo screens: one page a link from property 5, a
 * page for a link that cannot be opened and one for "nolink", and the arrows between pages.
 */
final class PromoScreen {

   static String[] links = new String[0];
   static Dialog[] pages;
   static Dialog failPage;
   static Dialog noLinkPage;
   static Dialog currentPage;
   static int currentIndex;
   static int targetPage;
   static int returnPage;
   static String currentLink;
   static int selectAction;
   static int pageCount;
   static Image leftArrow;
   static Image rightArrow;
   static int timer;
   /**
    * Resource 196612, column-wise: layoutData[j][i] is value j of page i. Values: 0 title image id
    * (-1 none), 1 title text id, 2 unused, 3 body text id.
    */
   static int[][] layoutData;

   /**
    * Builds one page a link, taking page i's texts and image from entry i of the layout, or the
    * default texts 146 (title) and 147 (body) when the layout has no entry i. Each page offers the
    * select command (open the link) and the back command.
    */
   static void setup(int[] titles, int[] bodies, int[] images, int[] unused, String[] links, int selectAction, int backAction) {
      PromoScreen.links = links;
      PromoScreen.selectAction = selectAction;
      pageCount = links.length;
      leftArrow = arrow(-1);
      rightArrow = arrow(1);
      // With several pages the content leaves room for an arrow on each side.
      int width = Screen.getScreenWidth();
      if(pageCount > 1) {
         width -= rightArrow.getWidth() + 5 << 1;
      }

      pages = new Dialog[links.length];

      for(int i = 0; i < links.length; ++i) {
         int image = i < images.length?images[i]:-1;
         pages[i] = page(i < titles.length?titles[i]:146, i < bodies.length?bodies[i]:147, image < 0?null:Screen.getImage(image), width, selectAction, backAction);
      }

      failPage = page(146, 151, (Image)null, Screen.getScreenWidth(), backAction, -1);
      noLinkPage = page(146, 148, (Image)null, Screen.getScreenWidth(), backAction, -1);
      currentPage = null;
      currentIndex = 0;
      targetPage = 0;
      returnPage = 0;
      currentLink = null;
      timer = 0;
   }

   private static Dialog page(int title, int body, Image image, int width, int left, int right) {
      Dialog page = new Dialog();
      page.init(1, 1, 0);
      page.setTitle(Screen.getText(title), image, 1);
      page.setItem(0, 1, Screen.getText(body), (Image[])null, 0);
      page.options[0] = left;
      page.options[1] = right;
      page.layout(width, Screen.getScreenHeight(), false);
      return page;
   }

   /**
    * A small white triangle on a clear background, pointing left (-1) or right (1).
    */
   private static Image arrow(int direction) {
      int width = 7;
      int height = 13;
      int[] pixels = new int[width * height];

      for(int y = 0; y < height; ++y) {
         int reach = height / 2 - Math.abs(y - height / 2);

         for(int x = 0; x <= reach && x < width; ++x) {
            pixels[y * width + (direction < 0?width - 1 - x:x)] = -1;
         }
      }

      return Image.createRGBImage(pixels, width, height, true);
   }
}
