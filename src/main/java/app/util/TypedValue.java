/*
 * Pairs a value with the EmailSender it came from, made only through three factories that set the
 * kind: int, string with a table index, or empty. Getters check the kind and fall back to "" or -1
 * when it does not match. The getSource methods forward to the source object at call time.
 */
package app.util;

/**
 * A value of one of several kinds (int, string with index, or empty)
 * tied to the EmailSender it came from.
 */
public class TypedValue {

    /**
     * Set only by the factories; a fresh TypedValue starts with kind 0, which matches none of
     * these.
     */
    public static int KIND_INT = 1;
    public static int KIND_EMPTY = 2;
    public static int KIND_STRING = 3;
    
    public static int TYPE_0 = 0;
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int TYPE_4 = 4;
    
    public static int MODE_0 = 0;
    public static int MODE_1 = 1;
    public static int MODE_2 = 2;

    /** what kind of value */
    private int kind = 0;
    private EmailSender source;
    private Object value;
    private Object index;
    
     
    public static TypedValue ofIndexedString(EmailSender source, int table, String value) {
        
        TypedValue result  = new TypedValue();
        
        result.kind = KIND_STRING;
        result.source = source;
        result.value = value;
        // The table number is boxed into index; getIndex unboxes it only for the string kind.
        result.index = new Integer(table);
        
        return result;
        
    } // ofIndexedString()


    public static TypedValue ofInt(EmailSender source, int value) {
        
        TypedValue result  = new TypedValue();
        
        result.kind = KIND_INT;
        result.source = source;
        result.value = new Integer(value);
        
        return result;
        
    } // ofInt()


    public static TypedValue ofEmpty(EmailSender source) {
        
        TypedValue result  = new TypedValue();
        
        result.kind = KIND_EMPTY;
        result.source = source;
        
        return result;
        
    } // ofEmpty()

    
    public EmailSender getSource() {
        return source;
    }

    
    public CommandSpec getSourceOptions() {
        return source.getMessage();
    }

    
    public boolean isKind(int kind) {
        if(this.kind==kind)
            return true;
        
        return false;
    }

    
    public String getString() {
        return kind==KIND_STRING ?
                (String)value :
                    "";
    } // getString()

    
    public int getIndex() {
        
        return kind==KIND_STRING ?
                ((Integer)index).intValue() :
                    -1;
                
    } // getIndex()

    
    /** checks whether 'intValue' is equal to the int 'value'
     */
    public boolean matchesIntValue(int value) {
        
        // Non-int kinds report -1 from getIntValue, so matchesIntValue(-1) is also true for empty
        // and string values.
        if(getIntValue()==value)
            return true;
        
        return false;
        
    } // matchesIntValue()

    
    /** returns the int value if this has the int kind, otherwise -1
     */
    public int getIntValue() {
        return kind==KIND_INT ?
                ((Integer)value).intValue() :
                    -1;
    } // getIntValue()



    public float getSourceScale() {

        return source.getProgress();
        
    } // getSourceScale()
    
    
    
    public float getSourceStep() {
        
        // Reads the percent from the source's controller, the same object getSourceSettings
        // returns.
        return source.getController().getPercent();
        
    } // getSourceStep()


    public CheckGroup getSourceSettings() {
        
        return source.getController();
        
    } // getSourceSettings()
    
}
