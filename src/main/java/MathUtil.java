/**
 * Integer helpers for CLDC, which has no floating-point square root on every device.
 */
public final class MathUtil {

   /**
    * The integer square root: the largest r with r * r <= n. A negative n (an overflowed sum of
    * squares) throws ArithmeticException.
    */
   public static int sqrt(int n) {
      if(n < 0) {
         throw new ArithmeticException("sqrt of " + n);
      }
      int root = 0;
      int bit = 1 << 30;
      while(bit > n) {
         bit >>= 2;
      }
      while(bit != 0) {
         if(n >= root + bit) {
            n -= root + bit;
            root = (root >> 1) + bit;
         } else {
            root >>= 1;
         }
         bit >>= 2;
      }
      return root;
   }
}
