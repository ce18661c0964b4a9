package club.daltelio.rn.update.jbsdiff;

/**
 * Signals a patch header that cannot be used.
 */
public class InvalidHeaderException extends Exception
{
    private static final long serialVersionUID = -3712364093810940826L;
    
    public InvalidHeaderException()
    {
        super();
    }
    
    public InvalidHeaderException(String message)
    {
        super(message);
    }
    
    /**
     * @param field The name of the field which is invalid
     * @param value The invalid value
     */
    public InvalidHeaderException(String field, int value)
    {
        // For example, field "x" with value -1 gives "Invalid header field; x = -1".
        super("Invalid header field; " + field + " = " + value);
    }
    
}
