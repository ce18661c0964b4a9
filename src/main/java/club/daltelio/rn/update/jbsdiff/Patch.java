package club.daltelio.rn.update.jbsdiff;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

/**
 * Patch utility class for delta updating files
 * using a byte level diff.
 * Includes a method to apply updates (patches) to old files
 * to produce new files.
 */

public class Patch
{
    /**
     * Not instantiable; applyPatch is the entry point.
     */
    private Patch()
    {
    }
    
    /**
     * Patches an old file with a delta to produce a new file.
     * 
     * @param oldFile Any old file;  it is not modified by this method.
     * @param newFile This is an output parameter and will be clobbered by this method if it already exists.
     * @param patchFile A patch made against the oldFile.
     * @throws CompressorException If the patchFile is corrupt
     * @throws InvalidHeaderException If the patchFile has an invalid header
     * @throws IOException If an IOException occurs reading the patch, old, or new files.
     */
    public static void applyPatch(File oldFile, File newFile, File patchFile) throws CompressorException, InvalidHeaderException, IOException
    {
        // The header is parsed from its own stream, which is closed once the header is read. Each
        // block then gets a separate stream over the same file.
        InputStream patchStream = new FileInputStream(patchFile);
        Header header = new Header(patchStream);
        patchStream.close();
        
        // Three independent streams let the control, diff and extra blocks be consumed in lockstep
        // without seeking back and forth. Buffering gives the mark/reset support that the
        // factory's format detection needs.
        InputStream controlBlockStream = new BufferedInputStream(new FileInputStream(patchFile));
        InputStream diffBlockStream    = new BufferedInputStream(new FileInputStream(patchFile));
        InputStream extraBlockStream   = new BufferedInputStream(new FileInputStream(patchFile));
        
        try
        {
            // Layout is a 32-byte header, then the control block, diff block and extra block. With
            // control 100 and diff 400, the diff block starts at 132 and the extra block at 532.
            controlBlockStream.skip(32L);
            diffBlockStream.skip(32 + header.getControlBlockLength());
            extraBlockStream.skip(32 + header.getControlBlockLength() + header.getDiffBlockLength());
            
            CompressorStreamFactory factory = new CompressorStreamFactory();
            // The factory detects each block's compression from its leading bytes. An unrecognised
            // or corrupt block raises CompressorException.
            controlBlockStream = factory.createCompressorInputStream(controlBlockStream);
            diffBlockStream    = factory.createCompressorInputStream(diffBlockStream);
            extraBlockStream   = factory.createCompressorInputStream(extraBlockStream);
            
            FileInputStream old = new FileInputStream(oldFile);
            // The whole old file is held in memory, with its length cast to int.
            byte oldBuffer[] = new byte[(int)oldFile.length()];
            old.read(oldBuffer);
            old.close();
            OutputStream newBuffer =
                    new BufferedOutputStream(new FileOutputStream(newFile));
            int newSize = header.getOutputLength();
            int offset = 0;
            int oldOffset = 0;
            // Each control triple emits diffLength bytes of old-plus-diff, then extraLength bytes
            // copied straight from the extra block.
            while (offset < newSize)
            {
                ControlBlock controlBlock = new ControlBlock(controlBlockStream);
                int diffLength = controlBlock.getDiffLength();
                int extraLength = controlBlock.getExtraLength();
                // Rejects negative lengths and lengths that would run past the declared output
                // size. Using subtractions instead of sums keeps the comparison from overflowing
                // int.
                if (diffLength < 0 || extraLength < 0
                        || diffLength > newSize - offset
                        || extraLength > newSize - offset - diffLength)
                {
                    // Closed before throwing; the finally block closes only the three patch
                    // streams.
                    newBuffer.close();
                    throw new IOException("Corrupt patch; control block = " + controlBlock
                            + " exceeds output length = " + newSize + " at offset = " + offset);
                }
                byte[] blockBuffer = new byte[diffLength + extraLength];
                readFully(diffBlockStream, blockBuffer, 0, diffLength);
                for (int i = 0; i < diffLength; ++i)
                {
                    int oldIndex = oldOffset + i;
                    // oldOffset can leave the old file's range through seekAdjust. Bytes outside
                    // it add nothing, so the diff byte is written as is.
                    if ((oldIndex >= 0) && (oldIndex < oldBuffer.length))
                    {
                        // Byte addition wraps modulo 256: old 0xF0 plus diff 0x20 gives 0x10.
                        blockBuffer[i] += oldBuffer[oldIndex];
                    }
                }
                readFully(extraBlockStream, blockBuffer, diffLength, extraLength);
                newBuffer.write(blockBuffer);
                // With diff 10, extra 3 and seek -2, output advances by 13 and the old position by
                // 8.
                offset += diffLength + extraLength;
                oldOffset += diffLength + controlBlock.getSeekAdjust();
            }
            newBuffer.close();
        } finally
        {

            controlBlockStream.close();
            diffBlockStream.close();
            extraBlockStream.close();
        }
    }
    
    private static void readFully(InputStream in, byte buffer[], int offset, int length) throws IOException
    {
        // A zero length returns without touching the stream.
        if (length == 0)
        {
            return;
        }
        int totalBytesRead = 0;
        while (totalBytesRead < length)
        {
            int bytesRead = in.read(buffer, offset + totalBytesRead, length - totalBytesRead);
            // End of stream (-1) fails this check.
            if (bytesRead < 0)
            {
                throw new IOException("Corrupt patch; bytes expected = " + length + " bytes read = " + totalBytesRead);
            }
            totalBytesRead += bytesRead;
        }
    }
    
}
