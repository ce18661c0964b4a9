/*
 * Holds one control triple that Patch.applyPatch reads on each loop pass: how many diff bytes to
 * add to old bytes, how many extra bytes to copy, then a signed move of the old-file position.
 */
package club.daltelio.rn.update.jbsdiff;

import java.io.IOException;
import java.io.InputStream;

class ControlBlock
{
    private int diffLength;
    private int extraLength;
    private int seekAdjust;

    public ControlBlock()
    {
    }

    public int getDiffLength()
    {
        return diffLength;
    }

    public int getSeekAdjust()
    {
        return seekAdjust;
    }

    public int getExtraLength()
    {
        return extraLength;
    }

    @Override
    public String toString()
    {
        return diffLength + ", " + extraLength + ", " + seekAdjust;
    }

    public ControlBlock(InputStream controlStream) throws IOException
    {
        // The three offsets are read in this fixed order, 24 bytes in all, and any failure
        // propagates as IOException.
        diffLength = Offset.readOffset(controlStream);
        extraLength = Offset.readOffset(controlStream);
        seekAdjust = Offset.readOffset(controlStream);
    }
}
