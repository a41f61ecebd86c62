/**
 * Fixed-point sine and cosine: a full turn is 65536 angle units and 32768 stands for 1. Values
 * come from a 256-entry table, built on first use, with linear interpolation between entries.
 */
public final class Trig {

   private static int[] sineTable;
   static int randomSeed;

   public static final int sin(int angle) {
      if(sineTable == null) {
         sineTable = new int[256];
         int sine = 0;
         int cosine = 32768;

         int n;
         for(n = 0; n < 64; ++n) {
            sineTable[n] = sine;
            sine += (cosine -= sine * 804 >> 15) * 804 >> 15;
         }

         sineTable[n++] = 32768;

         for(; n <= 128; ++n) {
            sineTable[n] = sineTable[64 - (n - 64)];
         }

         while(n < 256) {
            sineTable[n] = -sineTable[n - 128];
            ++n;
         }
      }

      int fraction = angle & 255;
      // For example, angle 16384 gives index 64 and fraction 0, so the result is 32768.
      return sineTable[(angle >> 8) + 1 & 255] * fraction + sineTable[(angle >> 8) + 0 & 255] * (256 - fraction) >> 8;
   }

   public static final int cos(int angle) {
      return sin(angle + 16384);
   }
}
