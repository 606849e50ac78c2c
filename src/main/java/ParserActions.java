import java.util.Stack;

/**
 * Turns parser reductions into instructions held in four parallel arrays; entry i of each array is
 * one instruction, and count is how many are filled.
 */
public final class ParserActions
{
    /**
     * Order matters: for opcodes 3 and 12 the value stored is an entry's position plus one, so
     * inserting or reordering entries changes the emitted values. Matching ignores case, so
     * "$anglez" and "$angleZ" name the same entry.
     */
    private String[] eventNames = {"$event",
                                   "$evtcollisionwall",
                                   "$evtcollisionenemy",
                                   "$evtproximitywall",
                                   "$evtproximityenemy",
                                   "$evtmessage",
                                   "$keypressed",
                                   "$positionx",
                                   "$positiony",
                                   "$positionz",
                                   "$angley",
                                   "$angleZ",
                                   "$colisionteam",
                                   "$proximityangley",
                                   "$proximityanglez",
                                   "$proximityteam",
                                   "$msgtype",
                                   "$msgteam",
                                   "$life",
                                   "$team",
                                   "$speed"};
    public int opcodes[] = new int[128];
    public String operands[] = new String[128];
    public float values[] = new float[128];
    public float extraValues[] = new float[128];
    public int count = 0;

    /**
     * Copies only the first count entries; each target must have length of at least count, and
     * slots past count are left untouched.
     */
    public final void copyInto(int arr1[], String arr2[], float arr3[], float arr4[])
    {
        for (int i = 0; i < count; i++)
        {
            arr1[i] = opcodes[i];
            arr2[i] = operands[i];
            arr3[i] = values[i];
            arr4[i] = extraValues[i];
        }
    }

    /**
     * Appends one instruction at index count; both values are narrowed to float.
     */
    private void emit(int opcode, String operand, double value, double extraValue)
    {
        opcodes[count] = opcode;
        operands[count] = operand;
        values[count] = (float)value;
        extraValues[count] = (float)extraValue;
        // for these opcodes the operand names an event variable, stored as its 1-based index
        if (opcode == 3 || opcode == 12)
        {
            // For opcodes 3 and 12 the operand must be non-null. When no name matches, the value
            // passed in is kept.
            for (int index = 0; index < eventNames.length; index++)
            {
                if (! operand.equalsIgnoreCase(eventNames[index]))
                    continue;
                // Example: "$evtcollisionwall" is at index 1, so the value becomes 2.0.
                values[count] = (float)(index + 1);
                break;
            }

        }
        // Past the limit the error is only printed and is not passed to the caller, so parsing
        // continues, each further instruction taking the last of the 128 slots.
        if (count < 127)
        {
            count++;
        } else
        {
            try
            {
                throw new Exception("Erro. Num max bytecodes excedido.");
            }
            catch (InstantiationException error)
            {
                error.printStackTrace();
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }
        }
    }

    /**
     * The action number selects the reduction. top is the index of the topmost stack element, so
     * top - n reads the element n places below it. The returned object is the reduction's result;
     * unknown action numbers throw.
     */
    public final IntPair performAction(int action, Parser parser, Stack stack, int top)
        throws Exception
    {
        switch (action)
        {
        case 52: // '4'
            Operand operand332 = new Operand(26);
            // Reads the element below the top; the topmost symbol is not used here.
            emit(5, "", ((Operand)stack.elementAt(top - 1)).value, 0.0D);
            return operand332;

        case 51: // '3'
            Operand operand330 = new Operand(26);
            emit(4, "", ((Operand)stack.elementAt(top - 0)).value, 0.0D);
            return operand330;

        case 1: // '\001'
            ErrorBase errorbase1 = new ErrorBase(0);
            // Only this action resets the parser, and it emits no instruction.
            parser.reset();
            return errorbase1;

        case 49: // '1'
            Operand operand328 = new Operand(26);
            emit(2, ((CodedMessage)stack.elementAt(top - 0)).message, 0.0D, 0.0D);
            return operand328;

        case 50: // '2'
            Operand operand = new Operand(26);
            emit(3, ((CodedMessage)stack.elementAt(top - 0)).message, 0.0D, 0.0D);
            return operand;

        case 48: // '0'
            Operand operand326 = new Operand(26);
            emit(1, "", ((Operand)stack.elementAt(top - 0)).value, 0.0D);
            return operand326;

        case 36: // '$'
            IntPair pair244 = new IntPair(6);
            emit(13, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return pair244;

        case 34: // '"'
            IntPair pair = new IntPair(8);
            // The message comes from the middle symbol, the value from the one below it and the
            // extra value from the top.
            emit(14, ((CodedMessage)stack.elementAt(top - 1)).message, ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return pair;

        case 28: // '\034'
            IntPair pair232 = new IntPair(13);
            emit(19, "", 0.0D, 0.0D);
            return pair232;

        case 33: // '!'
            // Like the other bare returns, this reduction emits no instruction.
            return new IntPair(7);

        case 24: // '\030'
            IntPair pair230 = new IntPair(14);
            // The value comes from six below the top and the extra value from four below.
            double value24 = ((Operand)stack.elementAt(top - 6)).value;
            double extra24 = ((Operand)stack.elementAt(top - 4)).value;
            stack.elementAt(top - 2);
            emit(27, "", value24, extra24);
            return pair230;

        case 26: // '\032'
            IntPair pair228 = new IntPair(18);
            emit(22, "", 0.0D, 0.0D);
            return pair228;

        case 43: // '+'
            Operand operand212 = new Operand(24);
            emit(10, "", ((Operand)stack.elementAt(top - 1)).value, 0.0D);
            return operand212;

        case 15: // '\017'
            return new IntPair(2);

        case 31: // '\037'
            IntPair pair196 = new IntPair(11);
            emit(17, ((CodedMessage)stack.elementAt(top - 1)).message, ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return pair196;

        case 40: // '('
            IntPair pair194 = new IntPair(4);
            // The message is two below the top and the value is at the top.
            emit(11, ((CodedMessage)stack.elementAt(top - 2)).message, ((Operand)stack.elementAt(top - 0)).value, 0.0D);
            return pair194;

        case 20: // '\024'
            IntPair pair192 = new IntPair(21);
            emit(25, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return pair192;

        case 38: // '&'
            return new IntPair(3);

        case 7: // '\007'
            return new IntPair(2);

        case 16: // '\020'
            return new IntPair(2);

        case 11: // '\013'
            return new IntPair(2);

        case 27: // '\033'
            IntPair pair182 = new IntPair(17);
            // The value is four below the top and the extra value two below.
            emit(21, "", ((Operand)stack.elementAt(top - 4)).value, ((Operand)stack.elementAt(top - 2)).value);
            return pair182;

        case 30: // '\036'
            return new IntPair(10);

        case 17: // '\021'
            return new IntPair(2);

        case 12: // '\f'
            return new IntPair(2);

        case 18: // '\022'
            IntPair pair180 = new IntPair(23);
            emit(29, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return pair180;

        case 39: // '\''
            IntPair pair152 = new IntPair(5);
            emit(12, ((CodedMessage)stack.elementAt(top - 2)).message, ((Operand)stack.elementAt(top - 0)).value, 0.0D);
            return pair152;

        case 8: // '\b'
            return new IntPair(2);

        case 4: // '\004'
            return new IntPair(2);

        case 45: // '-'
            Operand operand106 = new Operand(25);
            emit(7, "", ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return operand106;

        case 22: // '\026'
            IntPair pair104 = new IntPair(15);
            emit(24, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return pair104;

        case 42: // '*'
            Operand operand102 = new Operand(24);
            emit(8, "", ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return operand102;

        case 2: // '\002'
            return new IntPair(1);

        case 21: // '\025'
            IntPair pair100 = new IntPair(20);
            emit(28, "", ((Operand)stack.elementAt(top - 4)).value, ((Operand)stack.elementAt(top - 2)).value);
            return pair100;

        case 10: // '\n'
            return new IntPair(2);

        case 0: // '\0'
            return new IntPair(1);

        case 41: // ')'
            Operand operand98 = new Operand(24);
            emit(9, "", ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return operand98;

        case 9: // '\t'
            return new IntPair(2);

        case 14: // '\016'
            return new IntPair(2);

        case 25: // '\031'
            IntPair pair94 = new IntPair(19);
            emit(23, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return pair94;

        case 46: // '.'
            Operand operand88 = new Operand(25);
            emit(6, "", ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return operand88;

        case 44: // ','
            return new Operand(24);

        case 5: // '\005'
            return new IntPair(2);

        case 35: // '#'
            IntPair pair35 = new IntPair(9);
            emit(15, "", 0.0D, 0.0D);
            return pair35;

        case 32: // ' '
            IntPair pair32 = new IntPair(12);
            emit(18, "", 0.0D, 0.0D);
            return pair32;

        case 23: // '\027'
            IntPair pair66 = new IntPair(16);
            double value23 = ((Operand)stack.elementAt(top - 6)).value;
            double extra23 = ((Operand)stack.elementAt(top - 4)).value;
            stack.elementAt(top - 2);
            emit(20, "", value23, extra23);
            return pair66;

        case 3: // '\003'
            return new IntPair(2);

        case 19: // '\023'
            IntPair pair22 = new IntPair(22);
            emit(26, "", 0.0D, 0.0D);
            return pair22;

        case 37: // '%'
            return new IntPair(3);

        case 13: // '\r'
            return new IntPair(2);

        case 6: // '\006'
            return new IntPair(2);

        case 29: // '\035'
            ErrorBase errorbase = new ErrorBase(27);
            emit(16, "", 0.0D, 0.0D);
            return errorbase;

        case 47: // '/'
            return new Operand(25);

        default:
            // Any action number without a case ends the parse with an exception.
            throw new Exception("Invalid action number found in internal parse table");
        }
    }
}
