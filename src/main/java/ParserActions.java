/*
 * Collects the instructions produced as the parser reduces grammar rules. performAction maps each
 * action number to at most one emit call and returns a new Operand, IntPair or ErrorBase built
 * from a fixed number. emit appends one entry across four parallel arrays (opcode, operand text,
 * value, extra value) at index count, so each index below count describes one instruction.
 * Operands come from the parse stack at fixed distances below top, read as Operand.value or
 * CodedMessage.message. When parsing is done, copyInto hands the first count entries to caller
 * arrays.
 */
import java.util.Stack;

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
    /**
     * Parallel arrays of 128 slots: the instruction at index i is opcodes[i], operands[i],
     * values[i] and extraValues[i] together.
     */
    public int opcodes[] = new int[128];
    public String operands[] = new String[128];
    public float values[] = new float[128];
    public float extraValues[] = new float[128];
    /**
     * Index of the slot emit writes next; emit stops raising it at 127.
     */
    public int count = 0;

    /**
     * Copies indices 0 to count - 1 of each array into the caller's arrays at the same positions,
     * leaving later elements of the targets untouched. Each target must hold at least count
     * elements or an ArrayIndexOutOfBoundsException is thrown; values arrive already narrowed to
     * float by emit.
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
     * Stores one instruction in slot count, narrowing both doubles to float. For opcodes 3 and 12
     * the narrowed value is then replaced when operand matches an event name: "$positionx" sits at
     * index 7 and is stored as 8.0, while an unmatched operand keeps the value passed in. operand
     * must be non-null for these opcodes, since equalsIgnoreCase is called on it.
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
            for (int index = 0; index < eventNames.length; index++)
            {
                if (! operand.equalsIgnoreCase(eventNames[index]))
                    continue;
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
     * Runs the semantic step for one reduce action, reading symbols at fixed offsets below top
     * (top - 0 is the topmost). The casts expect an Operand or a CodedMessage at each offset and
     * throw ClassCastException otherwise. Each case returns a new object with a fixed int
     * argument; every action from 0 to 52 has a case.
     */
    public final IntPair performAction(int action, Parser parser, Stack stack, int top)
        throws Exception
    {
        switch (action)
        {
        case 52:
            emit(5, "", ((Operand)stack.elementAt(top - 1)).value, 0.0D);
            return new Operand(26);

        case 51:
            emit(4, "", ((Operand)stack.elementAt(top - 0)).value, 0.0D);
            return new Operand(26);

        case 1:
            // The only action that uses the parser argument; it emits nothing.
            parser.reset();
            return new ErrorBase(0);

        case 49:
            emit(2, ((CodedMessage)stack.elementAt(top - 0)).message, 0.0D, 0.0D);
            return new Operand(26);

        case 50:
            // The value passed is 0.0, so it stays 0.0 unless the message names an event, in which
            // case emit stores that event's 1-based position.
            emit(3, ((CodedMessage)stack.elementAt(top - 0)).message, 0.0D, 0.0D);
            return new Operand(26);

        case 48:
            emit(1, "", ((Operand)stack.elementAt(top - 0)).value, 0.0D);
            return new Operand(26);

        case 36:
            emit(13, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return new IntPair(6);

        case 34:
            // The operand text comes from one below top and the two numbers from the symbols on
            // either side of it, top - 2 and top.
            emit(14, ((CodedMessage)stack.elementAt(top - 1)).message, ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return new IntPair(8);

        case 28:
            emit(19, "", 0.0D, 0.0D);
            return new IntPair(13);

        case 33:
            // Actions that emit nothing only return a new object with their fixed number, as here
            // and in the many cases returning IntPair(2).
            return new IntPair(7);

        case 24:
            // Reads seven symbols deep, the value from top - 6 and the extra value from top - 4;
            // action 23 (opcode 20) uses the same offsets.
            emit(27, "", ((Operand)stack.elementAt(top - 6)).value, ((Operand)stack.elementAt(top - 4)).value);
            return new IntPair(14);

        case 26:
            emit(22, "", 0.0D, 0.0D);
            return new IntPair(18);

        case 43:
            emit(10, "", ((Operand)stack.elementAt(top - 1)).value, 0.0D);
            return new Operand(24);

        case 15:
            return new IntPair(2);

        case 31:
            emit(17, ((CodedMessage)stack.elementAt(top - 1)).message, ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return new IntPair(11);

        case 40:
            emit(11, ((CodedMessage)stack.elementAt(top - 2)).message, ((Operand)stack.elementAt(top - 0)).value, 0.0D);
            return new IntPair(4);

        case 20:
            emit(25, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return new IntPair(21);

        case 38:
            return new IntPair(3);

        case 7:
            return new IntPair(2);

        case 16:
            return new IntPair(2);

        case 11:
            return new IntPair(2);

        case 27:
            emit(21, "", ((Operand)stack.elementAt(top - 4)).value, ((Operand)stack.elementAt(top - 2)).value);
            return new IntPair(17);

        case 30:
            return new IntPair(10);

        case 17:
            return new IntPair(2);

        case 12:
            return new IntPair(2);

        case 18:
            emit(29, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return new IntPair(23);

        case 39:
            // With opcode 12 the number read at top is kept only when the text at top - 2 names no
            // event; otherwise emit overwrites it with the event's position.
            emit(12, ((CodedMessage)stack.elementAt(top - 2)).message, ((Operand)stack.elementAt(top - 0)).value, 0.0D);
            return new IntPair(5);

        case 8:
            return new IntPair(2);

        case 4:
            return new IntPair(2);

        case 45:
            emit(7, "", ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return new Operand(25);

        case 22:
            emit(24, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return new IntPair(15);

        case 42:
            emit(8, "", ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return new Operand(24);

        case 2:
            return new IntPair(1);

        case 21:
            emit(28, "", ((Operand)stack.elementAt(top - 4)).value, ((Operand)stack.elementAt(top - 2)).value);
            return new IntPair(20);

        case 10:
            return new IntPair(2);

        case 0:
            return new IntPair(1);

        case 41:
            emit(9, "", ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return new Operand(24);

        case 9:
            return new IntPair(2);

        case 14:
            return new IntPair(2);

        case 25:
            emit(23, "", ((Operand)stack.elementAt(top - 2)).value, 0.0D);
            return new IntPair(19);

        case 46:
            emit(6, "", ((Operand)stack.elementAt(top - 2)).value, ((Operand)stack.elementAt(top - 0)).value);
            return new Operand(25);

        case 44:
            return new Operand(24);

        case 5:
            return new IntPair(2);

        case 35:
            emit(15, "", 0.0D, 0.0D);
            return new IntPair(9);

        case 32:
            emit(18, "", 0.0D, 0.0D);
            return new IntPair(12);

        case 23:
            emit(20, "", ((Operand)stack.elementAt(top - 6)).value, ((Operand)stack.elementAt(top - 4)).value);
            return new IntPair(16);

        case 3:
            return new IntPair(2);

        case 19:
            emit(26, "", 0.0D, 0.0D);
            return new IntPair(22);

        case 37:
            return new IntPair(3);

        case 13:
            return new IntPair(2);

        case 6:
            return new IntPair(2);

        case 29:
            emit(16, "", 0.0D, 0.0D);
            // Action 29 is the only one that both emits and returns an ErrorBase; action 1 returns
            // one without emitting.
            return new ErrorBase(27);

        case 47:
            return new Operand(25);

        default:
            // Reached for any action number outside 0 to 52.
            throw new Exception("Invalid action number found in internal parse table");
        }
    }
}
