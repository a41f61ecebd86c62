import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Hands out shared Sequences and cached images by id ((pack << 16) | index), built on first use
 * from the catalogue /sprites.txt. Each catalogue row is one sequence whose frames all draw the
 * image of the same id; id -1 is the shared empty sequence.
 */
public final class FrameTable {

   private static Hashtable rows;
   private static Hashtable sequences = new Hashtable();
   private static Hashtable images = new Hashtable();
   private static Sequence empty = new Sequence(new Track[]{new Track(new int[0][], new Frame[0])}, new int[]{1}, false, 0, 0, 0, 0);

   /**
    * Reads the catalogue: numbers only, '#' starts a comment, one row a line:
    * id W H frames ms loop originX originY, then any number of rectangles x y w h. A row of only
    * id W H is an image. A sequence with no rectangle gets one of 0 0 W H.
    */
   public static void initialize() {
      if(rows != null) {
         return;
      }

      rows = new Hashtable();
      InputStream in = FrameTable.class.getResourceAsStream("/sprites.txt");
      if(in == null) {
         return;
      }

      try {
         int[] row = new int[64];
         int count = 0;
         int value = -1;
         int sign = 1;
         boolean comment = false;
         int c;
         do {
            c = in.read();
            comment = c == '#' || comment && c != '\n';
            if(!comment && c >= '0' && c <= '9') {
               value = (value < 0 ? 0 : value * 10) + c - '0';
            } else {
               if(value >= 0 && count < row.length) {
                  row[count++] = sign * value;
               }
               value = -1;
               sign = !comment && c == '-' ? -1 : 1;
               if((c == '\n' || c == -1) && count >= 3) {
                  int[] entry = new int[count - 1];
                  System.arraycopy(row, 1, entry, 0, count - 1);
                  rows.put(new Integer(row[0]), entry);
               }
               if(c == '\n') {
                  count = 0;
               }
            }
         } while(c != -1);
         in.close();
      } catch (IOException e) {
         ;
      }
   }

   /**
    * Nothing is preloaded: everything loads when first used.
    */
   public static int size() {
      return 0;
   }

   public static void loadNext() {
   }

   public static Sequence[] load(int id) {
      return new Sequence[]{loadSequence(id, false)};
   }

   public static Sequence[] load(int[] ids) {
      Sequence[] list = new Sequence[ids.length];
      for(int i = 0; i < ids.length; ++i) {
         list[i] = loadSequence(ids[i], false);
      }

      return list;
   }

   public static Sequence loadFrames(int id) {
      return loadSequence(id, false);
   }

   /**
    * The same id gives the same instance while it is cached. hold adds one reference for the
    * caller, who drops it with Sequence.release. An id missing from the catalogue gives the empty
    * sequence.
    */
   public static Sequence loadSequence(int id, boolean hold) {
      initialize();
      Integer key = new Integer(id);
      Sequence seq = (Sequence)sequences.get(key);
      int[] row = (int[])rows.get(key);
      if(seq == null && row != null) {
         int frames = row.length > 2 ? Math.max(row[2], 1) : 1;
         int ms = row.length > 3 ? Math.max(row[3], 1) : 100;
         int originX = row.length > 5 ? row[5] : 0;
         int originY = row.length > 6 ? row[6] : 0;
         Frame[] rects = new Frame[Math.max((row.length - 7) / 4, 1)];
         rects[0] = new Frame(0, 0, row[0], row[1]);
         for(int i = 7; i + 3 < row.length; i += 4) {
            rects[(i - 7) / 4] = new Frame(row[i], row[i + 1], row[i + 2], row[i + 3]);
         }

         Track track = new Track(new int[][]{{1, -originX, -originY, id, 0}}, rects);
         Track[] tracks = new Track[frames];
         int[] durations = new int[frames];
         for(int i = 0; i < frames; ++i) {
            tracks[i] = track;
            durations[i] = ms;
         }

         seq = new Sequence(tracks, durations, row.length <= 4 || row[4] != 0, originX, originY, row[0], row[1]);
         sequences.put(key, seq);
      }

      if(seq == null) {
         seq = empty;
      }

      if(hold) {
         ++seq.refs;
      }

      return seq;
   }

   /**
    * The image of a catalogue id that has no PNG is a transparent one of its size; any other
    * missing image is null.
    */
   public static ImageBuffer getImage(int id) {
      initialize();
      Integer key = new Integer(id);
      ImageBuffer buffer = (ImageBuffer)images.get(key);
      if(buffer == null) {
         Image image = Screen.getImage(id);
         int[] row = (int[])rows.get(key);
         if(image == null && row != null && row[0] > 0 && row[1] > 0) {
            image = Image.createRGBImage(new int[row[0] * row[1]], row[0], row[1], true);
         }
         if(image == null) {
            return null;
         }
         buffer = new ImageBuffer(image);
         images.put(key, buffer);
      }

      return buffer;
   }

   public static void addRef(Sequence seq, int count) {
      if(seq != null) {
         seq.refs += count;
      }
   }

   /**
    * Forgets cached sequences nobody holds. The objects themselves stay intact, so a holder whose
    * count was never taken can go on using its copy.
    */
   public static void purge() {
      Vector unused = new Vector();
      Enumeration keys = sequences.keys();
      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         if(((Sequence)sequences.get(key)).refs <= 0) {
            unused.addElement(key);
         }
      }

      for(int i = 0; i < unused.size(); ++i) {
         sequences.remove(unused.elementAt(i));
      }
   }
}
