/*
 * Wraps a slice of a byte array for big-endian reads through DataInputStream, or collects written
 * bytes in a growing array. The factory used sets the mode through reading. Read methods let
 * EOFException escape undeclared so callers can stop at the end of the data, while other I/O
 * errors yield 0 or false. Write methods do nothing on a read buffer.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class DataBuffer {

   boolean reading;
   int size;
   int offset;
   private DataInputStream input;
   private DataOutputStream output;
   byte[] data;
   ByteArrayOutputStream byteBuffer;

   private DataBuffer() {
   }

   /**
    * Reads cover only data[offset] through data[offset + size - 1]. The array reference, offset
    * and size are stored alongside the stream.
    */
   public static DataBuffer wrap(byte[] data, int offset, int size) {
      DataBuffer buffer = new DataBuffer();
      ByteArrayInputStream stream = new ByteArrayInputStream(data, offset, size);
      buffer.input = new DataInputStream(stream);
      buffer.data = data;
      buffer.size = size;
      buffer.offset = offset;
      buffer.reading = true;
      return buffer;
   }

   public static DataBuffer create() {
      DataBuffer buffer = new DataBuffer();
      buffer.byteBuffer = new ByteArrayOutputStream();
      buffer.output = new DataOutputStream(buffer.byteBuffer);
      buffer.reading = false;
      return buffer;
   }

   /**
    * In read mode this is the slice length fixed at wrap; in write mode it is the number of bytes
    * written so far.
    */
   public final int getSize() {
      return this.reading?this.size:this.byteBuffer.size();
   }

   /**
    * Only a buffer from wrap has input set. EOFException propagates to the caller; any other
    * IOException is reported as false, just as the other reads report 0.
    */
   public final boolean readBoolean() {
      try {
         return this.input.readBoolean();
      } catch (EOFException e) {
         throw sneakyThrow(e);
      } catch (IOException e) {
         return false;
      }
   }

   public final byte readByte() {
      try {
         return this.input.readByte();
      } catch (EOFException e) {
         throw sneakyThrow(e);
      } catch (IOException e) {
         return 0;
      }
   }

   public final int readUnsignedByte() {
      try {
         return this.input.readUnsignedByte();
      } catch (EOFException e) {
         throw sneakyThrow(e);
      } catch (IOException e) {
         return 0;
      }
   }

   public final short readShort() {
      try {
         return this.input.readShort();
      } catch (EOFException e) {
         throw sneakyThrow(e);
      } catch (IOException e) {
         return 0;
      }
   }

   public final int readInt() {
      try {
         return this.input.readInt();
      } catch (EOFException e) {
         throw sneakyThrow(e);
      } catch (IOException e) {
         return 0;
      }
   }

   /**
    * skipBytes may skip fewer than count bytes near the end, and no error is raised.
    */
   public final void skip(int count) {
      try {
         this.input.skipBytes(count);
      } catch (IOException e) {
         ;
      }

   }

   public final void writeBoolean(boolean value) {
      if(!this.reading) {
         try {
            this.output.writeBoolean(value);
         } catch (IOException e) {
            ;
         }
      }

   }

   public final void writeByte(int value) {
      if(!this.reading) {
         try {
            this.output.writeByte(value);
         } catch (IOException e) {
            ;
         }
      }

   }

   public final void writeInt(int value) {
      if(!this.reading) {
         try {
            this.output.writeInt(value);
         } catch (IOException e) {
            ;
         }
      }

   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the original exception is thrown unchanged and the
      // method never returns. The RuntimeException return type only lets callers write throw
      // sneakyThrow(e).
      throw (T) thrown;
   }
}
