/*
 * Parses and checks the fixed header at the start of a bsdiff patch stream. The constructor reads
 * the magic and the three offsets from the stream in that order, so the stream is left at the
 * first byte after the header. Each length is rejected if it is negative.
 */
package club.daltelio.rn.update.jbsdiff;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The 32-byte bsdiff header: the magic "BSDIFF40", then the control block length, the diff block
 * length and the length of the patched output, each an 8-byte offset value.
 */
class Header
{
    private static final byte[] HEADER_MAGIC = {'B', 'S', 'D', 'I', 'F', 'F', '4', '0'};

    private final int controlBlockLength;
    private final int diffBlockLength;
    private final int outputLength;

    public Header(InputStream in) throws IOException, InvalidHeaderException
    {
        byte[] magic = new byte[HEADER_MAGIC.length];
        // A read of fewer than eight bytes, including end of stream (-1), is reported as a bad
        // magic.
        if (in.read(magic) < magic.length || !Arrays.equals(magic, HEADER_MAGIC))
        {
            throw new InvalidHeaderException("Header magic is not " + new String(HEADER_MAGIC, "US-ASCII"));
        }
        controlBlockLength = Offset.readOffset(in);
        diffBlockLength = Offset.readOffset(in);
        outputLength = Offset.readOffset(in);
        // A negative length is reported together with its value rather than used as a size.
        if (controlBlockLength < 0) throw new InvalidHeaderException("control block length", controlBlockLength);
        if (diffBlockLength < 0) throw new InvalidHeaderException("diff block length", diffBlockLength);
        if (outputLength < 0) throw new InvalidHeaderException("output length", outputLength);
    }

    public int getControlBlockLength()
    {
        return controlBlockLength;
    }

    public int getDiffBlockLength()
    {
        return diffBlockLength;
    }

    public int getOutputLength()
    {
        return outputLength;
    }
}
