package club.daltelio.rn.update.jbsdiff;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for reading offset values.
 * Offset values are integers encoded as 64 bit, sign-magnitude, 
 * little-endian integers with the sign bit in the MSB instead of the LSB.
 */
class Offset
{
    /**
     * Only static use through readOffset.
     */
    private Offset()
    {
    }
    
    /**
     *
     * @param inputStream
     * @return An Offset value, read from the inputStream
     * @throws IOException if {@link InputStream#read(byte[])} throws an IOException,
     * not enough bytes are available on the InputStream, or the value does not fit in an int
     */
    public static int readOffset(InputStream inputStream) throws IOException
    {
        // Every offset takes exactly 8 bytes. A read returning fewer is retried until the stream
        // ends, which throws.
        byte buffer[] = new byte[8];
        
        int bytesRead = 0;
        while (bytesRead < buffer.length)
        {
            int n = inputStream.read(buffer, bytesRead, buffer.length - bytesRead);
            if (n < 0) throw new IOException("Could not read offset.");
            bytesRead += n;
        }
        
        // Builds the magnitude from byte 7 down to byte 0, with the sign bit masked off byte 7.
        // Bytes 05 01 00 00 00 00 00 80 give 1*256 + 5 = 261, and the sign bit then makes it -261.
        int value = ((buffer[7] & 0x7f) * 256);
        value += (buffer[6] & 0xff);
        value *= 256;
        value += (buffer[5] & 0xff);
        value *= 256;
        value += (buffer[4] & 0xff);
        value *= 256;
        value += (buffer[3] & 0xff);
        value *= 256;
        value += (buffer[2] & 0xff);
        value *= 256;
        value += (buffer[1] & 0xff);
        value *= 256;
        value += (buffer[0] & 0xff);

        // Rejects a magnitude that wrapped to a negative int. For example, byte 3 = 0x80 with the
        // rest zero gives 128 * 2^24, which wraps to -2^31.
        if (value < 0)
        {
            throw new IOException("Integer overflow: 64-bit offsets not supported.");
        }

        /*
         * The most significant bit is used for the sign.
         */
        if ((buffer[7] & 0x80) != 0)
        {
            value = -value;
        }

        return value;
    }
}
