/*
 * Wraps one of five int type codes in an object, with a factory method per type and boolean tests
 * on the stored code.
 */
package belvorix.query;

public class FieldType {
     /**
      * Codes 0 to 4 serve both as the public constants passed to CaseBuilder calls and as the
      * values stored in cursor.
      */
     public static final int NUMBER = 0;
     public static final int STRING = 1;
     public static final int DATETIME = 2;
     public static final int BOOLEAN = 3;
     public static final int BINARY = 4;
    /**
     * Holds the normalised code; it is -1 for any input outside 0 to 4 and is only assigned in the
     * constructor.
     */
    private int cursor;
    public static FieldType createFieldTypeByNumber(){       
        return new FieldType(NUMBER);      
    }
    public static FieldType createFieldTypeByString(){       
        return new FieldType(STRING);      
    }
    public static FieldType createFieldTypeByDateTime(){       
        return new FieldType(DATETIME);      
    }
    public static FieldType createFieldTypeByBoolean(){       
        return new FieldType(BOOLEAN);      
    }
    public static FieldType createFieldTypeByBinary(){       
        return new FieldType(BINARY);      
    }
    /**
     * Copies a known code unchanged; any other int, e.g. new FieldType(7), stores -1, so getType
     * returns -1 and every is test returns false.
     */
    public FieldType(int fieldtype) {
        switch (fieldtype) {
            case NUMBER:
                cursor = NUMBER;
                break;
            case STRING:
                cursor = STRING;
                break;
            case DATETIME:
                cursor = DATETIME;
                break;            
            case BOOLEAN:
                cursor = BOOLEAN;
                break;
             case BINARY:
                cursor = BINARY;
                break;
            default:
                cursor = -1;
                break;
        }
    }

    public int getType() {
        return cursor;
    }

    /**
     * Each test compares cursor with a single constant, so at most one of them returns true.
     */
    public boolean isNumber() {
        if (cursor == NUMBER) {
            return true;
        } 
        return false;
    }
    public boolean isString() {
        if (cursor == STRING) {
            return true;
        }
        return false;
    }

    public boolean isDateTime() {
        if (cursor == DATETIME) {
            return true;
        }
        return false;
    }
    
    public boolean isBoolean() {
        if (cursor == BOOLEAN) {
            return true;
        }
        return false;
    }
    
    public boolean isBinary() {
        if (cursor == BINARY) {
            return true;
        }
        return false;
    }   
}
