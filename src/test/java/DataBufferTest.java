import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;

import org.junit.Test;

/** The record format every save rests on: what a buffer writes reads back, and its end ends a read loop. */
public class DataBufferTest {

   @Test
   public void recordReadsBackWhatWasWrittenThenEndsWithEOFException() {
      DataBuffer out = DataBuffer.create();
      out.writeByte(200);
      out.writeInt(-123456);
      out.writeBoolean(true);
      byte[] bytes = out.byteBuffer.toByteArray();

      DataBuffer in = DataBuffer.wrap(bytes, 0, bytes.length);
      assertEquals(200, in.readUnsignedByte());
      assertEquals(-123456, in.readInt());
      assertTrue(in.readBoolean());
      try {
         in.readByte();
         throw new AssertionError("read past the end");
      } catch (Exception e) {
         assertTrue(e instanceof EOFException);
      }
   }
}
