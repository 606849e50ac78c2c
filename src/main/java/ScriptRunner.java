/*
 * Interprets a compiled script for one CharacterAgent as a small stack machine that runs a slice
 * of the script on each call. loadProgram copies the Script's parallel opcode and operand arrays
 * in. Each execute call first lets a running timed animation or delay finish. It then steps
 * opcodes from pc until one yields: it pushes floats onto a 50-slot stack, jumps over or back to
 * matched block markers, and drives the actor's movement, animation, visibility, sound and fields.
 * pc, the stack and the named variables persist across calls, so the script resumes where it
 * yielded; reset rewinds them, and after release no other method may be called.
 */
import java.util.Hashtable;

public final class ScriptRunner
{
    /**
     * Opcode of each instruction; stringOperands, numberOperands and auxOperands hold that
     * instruction's operands at the same index, and codeLength is their common length.
     */
    private int[] opcodes = null;
    private String[] stringOperands = null;
    private float[] numberOperands = null;
    private float[] auxOperands = null;
    private int codeLength = 0;
    /**
     * Index of the next instruction, kept between execute calls so a yielded script resumes at the
     * following instruction.
     */
    private int pc = 0;
    /**
     * Operand stack of 50 slots; stackTop is the first free slot, so the top value is
     * stack[stackTop - 1]. Pushes are not bounds-checked.
     */
    private float[] stack = new float[ 0x32 ];
    private int stackTop = 0;
    /**
     * Script variables by name, holding Float values.
     */
    private Hashtable variables = new Hashtable();
    /**
     * Zero means no walk is in progress: the next advance call re-initialises step and bounce, and
     * processWait skips its idle check. The opcodes that move, show, freeze, animate or delay the
     * actor clear it.
     */
    private long startTime = 0L;
    private long lastTime = 0L;
    /**
     * Derived once from actor.moveSpeed in the constructor, so later writes to moveSpeed through
     * opcode 0xC do not change the speed advance uses.
     */
    private float metersPerSecond = 0.0F;
    private float step = 0.0F;
    private float deltaX = 0.0F;
    private float deltaZ = 0.0F;

    private float sinAngle = 0.0F;
    private float cosAngle = 1.0F;
    private float radians = 0.0F;
    private CharacterAgent actor = null;
    private boolean running = true;
    
    /**
     * Result of the last compare, read right away by the 0xE and 0x11 opcodes.
     */
    private boolean conditionMet = false;
    /**
     * True while a timed animation started by opcode 0x19 or 0x1A is running; execute runs no
     * instructions until processWait clears it.
     */
    private boolean waiting = false;
    private long waitStart = 0L;
    private int waitType = 0;
    private int waitDuration = 0;
    private int rangeMin = 0;
    private int rangeMax = 0;
    private int value = 0;
    /**
     * Vertical offset applied every 200 ms while walking; its sign flips each time, so the actor
     * moves alternately down and up by 0.04.
     */
    private float bounceStep = 0.0F;
    private long bounceElapsed = 0L;
    /**
     * Resting Y position saved by updateHeight and restored by applyTranslation, which undoes the
     * bounce offset.
     */
    private float height = 0.0F;
    /**
     * Start time and length of a pause from opcode 0x1D; a delayDuration of zero means no pause.
     */
    private long delayStart = 0L;
    private long delayDuration = 0L;
    /**
     * Instructions run since the last yield, capped at 50 per execute call.
     */
    private int instructionCount = 0;
    
    public ScriptRunner( CharacterAgent actor )
    {
        this.actor = actor;
        // Example: a moveSpeed of 18 gives 5.0 per second.
        metersPerSecond = ( this.actor.moveSpeed / 3.6F );
    }
    
    /**
     * Drops every array, the variables and the actor; any later call that reaches them throws a
     * NullPointerException.
     */
    public final void release()
    {
        opcodes = null;
        stringOperands = null;
        numberOperands = null;
        auxOperands = null;
        stack = null;
        variables = null;
        actor = null;
    }
    
    /**
     * Replaces the code with fresh arrays sized to script.program.count and fills them through
     * copyInto. Returns that count. pc, the stack and the variables are left as they are, so call
     * reset before running a new program.
     */
    public final int loadProgram( Script script )
    {
        codeLength = script.program.count;
        opcodes = null;
        stringOperands = null;
        numberOperands = null;
        auxOperands = null;
        opcodes = new int[codeLength];
        stringOperands = new String[codeLength];
        numberOperands = new float[codeLength];
        auxOperands = new float[codeLength];
        script.program.copyInto(opcodes, stringOperands, numberOperands, auxOperands);
        return codeLength;
    }

    /**
     * Saves the actor's current Y so that applyTranslation can put the actor back on it after
     * bouncing.
     */
    public final void updateHeight()
    {
        height = actor.getPositionY();
    }
    
    /**
     * A name that was never stored reads as 0, so scripts can use variables without declaring
     * them.
     */
    private float getVariable( String name )
    {
        if( variables.containsKey( name ) )
        {
            Float stored;
            
            return stored = (Float)variables.get( name );
        }
        else
        {
            return 0.0F;
        }
    }

    private void setVariable( String name, float amount )
    {
        variables.put( name, new Float( amount ) );
    }
    
    /**
     * Compares the value below the top (left) with the top (right), using the operator string of
     * the current instruction. For example, pushing 3 then 5 with "<" gives true. An unknown
     * operator leaves conditionMet false. The stack is not popped here; the caller pops both
     * values.
     */
    private void compare()
    {
        conditionMet = false;
        
        if( stringOperands[ pc ].equals( "==" ) )
        {
            if( stack[ stackTop - 2 ] == stack[ stackTop - 1 ] )
            {
                conditionMet = true;
                
                return;
            }
        }
        else if( stringOperands[ pc ].equals( ">=" ) )
        {
            if( stack[ stackTop - 2 ] >= stack[ stackTop - 1 ] )
            {
                conditionMet = true;
                
                return;
            }
        }
        else if( stringOperands[ pc ].equals( "<=" ) )
        {
            if( stack[ stackTop - 2 ] <= stack[ stackTop - 1 ] )
            {
                conditionMet = true;
                
                return;
            }
        }
        else if( stringOperands[ pc ].equals( "<>" ) )
        {
            if( stack[ stackTop - 2 ] != stack[ stackTop - 1 ] )
            {
                conditionMet = true;
                
                return;
            }
        }
        else if( stringOperands[ pc ].equals( ">" ) )
        {
            if( stack[ stackTop - 2 ] > stack[ stackTop - 1 ] )
            {
                conditionMet = true;
                
                return;
            }
        }
        else if( stringOperands[ pc ].equals( "<" ) )
        {
            if( stack[ stackTop - 2 ] < stack[ stackTop - 1 ] )
            {
                conditionMet = true;
            }
        }
    }

    /**
     * Called with pc on an opcode 0xE. Counts nested 0xE/0xF pairs forward and stops one past the
     * matching 0xF. For example, in 0xE 0xE 0xF 0xF the depth goes 1, 2, 1, 0, so pc ends after
     * the fourth.
     */
    private void skipBlock()
    {
        boolean hasCensor = true;
        int nesting = 0;
        
        while( hasCensor )
        {
            if( opcodes[ pc ] == 0xE )
            {
                nesting ++;
            }
            
            if( opcodes[ pc ] == 0xF )
            {
                nesting --;
            }
            
            if( nesting == 0 )
            {
                hasCensor = false;
            }
            
            pc ++;
        }
    }

    /**
     * Called with pc on an opcode 0x12, which counts as depth 1. Scans backward, where each nested
     * 0x12 adds one and each 0x10 subtracts one. It stops one before the 0x10 that opens this
     * loop.
     */
    private void skipBlockBack()
    {
        boolean hasCensor = true;
        int nesting = 0;
        
        while( hasCensor )
        {
            if( opcodes[ pc ] == 0x10 )
            {
                nesting --;
            }
            
            if( opcodes[ pc ] == 0x12 )
            {
                nesting ++;
            }
            
            if( nesting == 0 )
            {
                hasCensor = false;
            }
            
            pc --;
        }
    }

    /**
     * Called with pc on an opcode 0x11. Counts nested 0x11/0x12 pairs forward and stops one past
     * the matching 0x12, skipping the whole loop body.
     */
    private void skipWhile()
    {
        boolean hasCensor = true;
        int nesting = 0;
        
        while( hasCensor )
        {
            if( opcodes[ pc ] == 0x11 )
            {
                nesting ++;
            }
            
            if( opcodes[ pc ] == 0x12 )
            {
                nesting --;
            }
            
            if( nesting == 0 )
            {
                hasCensor = false;
            }
            
            pc ++;
        }
    }

    /**
     * Moves the actor one walking step along its yaw. isPreview scales the step, so 0 only
     * refreshes the animation and bounce without moving. Opcode 0x16 calls it once per execute
     * slice.
     */
    public final void advance( int isPreview )
    {
        if( startTime == 0L )
        {
            // The first step of a walk has a fixed length of 0.2. bounceElapsed starts at 200, so
            // the first call bounces at once, down by 0.04.
            startTime = actor.timeMillis;
            lastTime = actor.timeMillis;
            step = 0.2F;
            bounceStep = -0.04F;
            bounceElapsed = 200L;
        }
        else
        {
            // Distance equals speed times elapsed seconds. For example, 5 per second over 40 ms
            // gives 0.2.
            step = ( metersPerSecond * ( ( actor.timeMillis - lastTime ) / 1000.0F ) );
        }
        
        step *= isPreview;
        radians = (float)Math.toRadians( actor.yaw );
        sinAngle = (float)Math.sin( radians );
        cosAngle = (float)Math.cos( radians );
        
        // The bound tests the position plus the previous delta on this axis. Once that leaves
        // ±pickRange, this step does not move on that axis.
        if( Math.abs( actor.getPositionX() + deltaX ) > actor.pickRange )
        {
            deltaX = 0.0F;
        }
        else
        {
            // The X delta follows the cosine and the Z delta follows the negative sine of yaw, so
            // a yaw of 0 moves along +X and a yaw of 90 degrees moves along -Z.
            deltaX = ( step * cosAngle );
        }
        
        if( Math.abs( actor.getPositionZ() + deltaZ ) > actor.pickRange )
        {
            deltaZ = 0.0F;
        }
        else
        {
            deltaZ = ( -step * sinAngle );
        }
        
        actor.rootGroup.translate( deltaX, 0.0F, deltaZ );
        
        if( actor.renderMode == 1 )
        {
            // Plays animation 1 against the time since the walk began, which loops it over its
            // frame range.
            applyAnimation( 1, (int)( actor.timeMillis - startTime ) );
        }
        
        if( actor.looping && actor.moveMode == 0 )
        {
            // Only a looping actor in moveMode 0 bounces. Time accumulates across calls, so the
            // offset flips once per 200 ms whatever the frame rate.
            bounceElapsed += actor.timeMillis - lastTime;
            
            if( bounceElapsed >= 200L )
            {
                bounceElapsed = 0L;
                actor.rootGroup.translate( 0.0F, bounceStep, 0.0F );
                bounceStep *= -1.0F;
            }
        }
        
        // Recording the time of this step makes the next call measure only the time since it;
        // processWait also uses the gap to spot an idle walk.
        lastTime = actor.timeMillis;
    }

    /**
     * Shows a frame of animation index at elapsed ms. In renderMode 1, frames run 100 units per
     * frame at half of elapsed and wrap. For example, start 2, end 5 and elapsed 700 give 350 %
     * 300 + 200 = 250. A range of zero length shows rangeMin, and a negative start does nothing.
     * Other modes pick sprite image elapsed / 100 + start, so 250 ms from start 4 gives 6.
     */
    private void applyAnimation( int index, int elapsed )
    {
        if( actor.renderMode == 1 )
        {
            rangeMin = ( actor.getFrameStart( index ) * 100 );
            
            if( rangeMin >= 0 )
            {
                rangeMax = ( actor.getFrameEnd( index ) * 100 );
                
                if( ( rangeMax - rangeMin ) != 0 )
                {
                    value = ( ( elapsed * 50 / 100 ) % ( rangeMax - rangeMin ) ) + rangeMin;
                    actor.rootGroup.animate( value );
                    
                    return;
                }
                
                actor.rootGroup.animate( rangeMin );
                
                return;
            }
        }
        else
        {
            value = ( elapsed / 100 ) + actor.getFrameStart( index );
            actor.selectSpriteImage( value );
        }
    }

    /**
     * Snaps the actor to its stored height at its current X and Z. Only a looping actor in
     * moveMode 0 bounces, so only then is there an offset to undo.
     */
    public final void applyTranslation()
    {
        if( actor.looping && actor.moveMode == 0 )
        {
            actor.rootGroup.setTranslation( actor.getPositionX(), height, actor.getPositionZ() );
        }
    }

    /**
     * Runs at the start of each execute call. It first ends a walk that has been idle over 200 ms,
     * going back to animation 0 and the resting height. Then it advances any timed animation until
     * waitDuration has elapsed, and when that time is up it shows a final frame and clears the
     * wait.
     */
    private void processWait()
    {
        if( startTime != 0L && actor.looping && actor.timeMillis - lastTime > 200L )
        {
            applyAnimation( 0, 0 );
            startTime = 0L;
            applyTranslation();
        }
        
        if( waiting )
        {
            long remaining = actor.timeMillis - waitStart;
            
            if( waitType == 3 && actor.renderMode == 1 )
            {
                // Type 3 in renderMode 1 runs at a quarter of the clock rate, so it lasts four
                // times waitDuration.
                remaining /= 4L;
            }
            
            if( remaining < waitDuration )
            {
                applyAnimation( waitType, (int)remaining );
                
                return;
            }
            
            if( actor.renderMode == 2 )
            {
                // When time is up, renderMode 2 shows the frame for the full duration. Otherwise
                // type 1 returns to animation 0, type 3 holds its last frame, and other types go
                // back to their first frame.
                applyAnimation( waitType, waitDuration );
            }
            else
            {
                switch( waitType )
                {
                    case 1:
                        applyAnimation( 0, 0 );
                        break;
                    case 3:
                        applyAnimation( waitType, waitDuration - 1 );
                        break;
                    default:
                        applyAnimation( waitType, 0 );
                }
            }
            
            waiting = false;
            waitType = 0;
        }
    }

    /**
     * Reports whether a pause from opcode 0x1D is still running. Positive energy together with an
     * alertLevel of 50 or 60 cancels the pause at once. An expired pause is cleared, so it is only
     * reported once.
     */
    private boolean isDelayActive()
    {
        if( actor.energy > 0 && ( actor.alertLevel == 60 || actor.alertLevel == 50 ) )
        {
            delayDuration = 0L;
        }
        
        if( delayDuration != 0L )
        {
            if( actor.timeMillis - delayStart < delayDuration )
            {
                return true;
            }
            
            delayDuration = 0L;
        }
        
        return false;
    }

    /**
     * Rewinds the script to its first instruction with an empty stack and no variables, stops any
     * walk, wait or pause, and shows frame 0 of animation 0. It must come before release, because
     * it uses the actor. bounceStep, bounceElapsed and height are not reset; the next advance
     * re-initialises the first two.
     */
    public final void reset()
    {
        applyAnimation( 0, 0 );
        pc = 0;
        stack = null;
        stack = new float[ 0x32 ];
        stackTop = 0;
        variables = null;
        variables = new Hashtable();
        startTime = 0L;
        lastTime = 0L;
        step = 0.0F;
        deltaX = 0.0F;
        deltaZ = 0.0F;
        sinAngle = 0.0F;
        cosAngle = 1.0F;
        radians = 0.0F;
        running = true;
        conditionMet = false;
        waiting = false;
        waitStart = 0L;
        waitType = 0;
        waitDuration = 0;
        rangeMin = 0;
        rangeMax = 0;
        value = 0;
        delayStart = 0L;
        delayDuration = 0L;
        instructionCount = 0;
    }

    /**
     * Runs script instructions until one yields, the program ends, or 50 have run. Nothing runs
     * while a timed animation or pause is active. Once pc passes codeLength, later calls do
     * nothing until reset.
     */
    public final void execute()
    {
        processWait();
        
        if( waiting )
        {
            return;
        }
        
        if( isDelayActive() )
        {
            return;
        }
        
        running = true;
        
        while( pc < codeLength )
        {
            switch( opcodes[ pc ] )
            {
                // 0x1 pushes a constant, and 0x2 pushes a variable.
                case 0x1:
                    stack[ stackTop ] = numberOperands[ pc ];
                    stackTop ++;
                    break;
                case 0x2:
                    stack[ stackTop ] = getVariable( stringOperands[ pc ] );
                    stackTop ++;
                    break;
                case 0x3:
                    // 0x3 pushes an actor value chosen by the number operand; an unknown selector
                    // pushes 0. Selectors 2 to 7 push a fixed level, and if the actor is at that
                    // level they also call raiseAlertLevel(0).
                    stack[ stackTop ] = 0.0F;
                    switch( (int)numberOperands[ pc ] )
                    {
                        case 1:
                            stack[ stackTop ] = actor.alertLevel;
                            break;
                        case 2:
                            stack[ stackTop ] = 50.0F;
                            if( actor.alertLevel == 50 )
                            {
                                actor.raiseAlertLevel( 0 );
                            }
                            break;
                        case 3:
                            stack[ stackTop ] = 60.0F;
                            if( actor.alertLevel == 60 )
                            {
                                actor.raiseAlertLevel( 0 );
                            }
                            break;
                        case 4:
                            stack[ stackTop ] = 20.0F;
                            if( actor.alertLevel == 20 )
                            {
                                actor.raiseAlertLevel( 0 );
                            }
                            break;
                        case 5:
                            stack[ stackTop ] = 30.0F;
                            if( actor.alertLevel == 30 )
                            {
                                actor.raiseAlertLevel( 0 );
                            }
                            break;
                        case 6:
                            stack[ stackTop ] = 10.0F;
                            if( actor.alertLevel == 10 )
                            {
                                actor.raiseAlertLevel( 0 );
                            }
                            break;
                        case 7:
                            stack[ stackTop ] = 40.0F;
                            if( actor.alertLevel == 40 )
                            {
                                actor.raiseAlertLevel( 0 );
                            }
                            break;
                        case 8:
                            stack[ stackTop ] = actor.getPositionX();
                            break;
                        case 9:
                            stack[ stackTop ] = actor.getPositionY();
                            break;
                        case 0xA:
                            stack[ stackTop ] = actor.getPositionZ();
                            break;
                        case 0xB:
                            stack[ stackTop ] = actor.yaw;
                            break;
                        case 0xC:
                            stack[ stackTop ] = actor.pitch;
                            break;
                        case 0xD:
                            stack[ stackTop ] = actor.animFrame;
                            break;
                        case 0xE:
                            stack[ stackTop ] = actor.cameraDistance;
                            break;
                        case 0xF:
                            stack[ stackTop ] = actor.cameraHeight;
                            break;
                        case 0x10:
                            stack[ stackTop ] = actor.nextAction;
                            break;
                        case 0x11:
                            stack[ stackTop ] = actor.hitCount;
                            break;
                        case 0x12:
                            stack[ stackTop ] = actor.lastAction;
                            break;
                        case 0x13:
                            stack[ stackTop ] = actor.energy;
                            break;
                        default:
                            break;
                    }
                    stackTop ++;
                    break;
                case 0x4:
                    // 0x4 negates the top. 0x6 to 0x9 combine the two top values as below op top,
                    // e.g. 8 then 2 under 0x8 gives 6, and pop one.
                    stack[ stackTop - 1 ] *= -1.0F;
                    break;
                case 0x6:
                    stack[ stackTop - 2 ] /= stack[ stackTop - 1 ];
                    stackTop --;
                    break;
                case 0x7:
                    stack[ stackTop - 2 ] *= stack[ stackTop - 1 ];
                    stackTop --;
                    break;
                case 0x8:
                    stack[ stackTop - 2 ] -= stack[ stackTop - 1 ];
                    stackTop --;
                    break;
                case 0x9:
                    stack[ stackTop - 2 ] += stack[ stackTop - 1 ];
                    stackTop --;
                    break;
                case 0xA:
                    // pseudo-random value below the top of stack, negated when even
                    long time = (long)stack[ stackTop - 1 ] == 0L ? 0L : System.currentTimeMillis() % (long)stack[ stackTop - 1 ];
                    stack[ stackTop - 1 ] = (int)time;
                    if( time % 2L == 0L )
                    {
                        // Example: with a top of 10 and a clock ending in 4 the result is -4; with
                        // a clock ending in 7 it is 7.
                        stack[ stackTop - 1 ] = time * -1L;
                    }
                    else
                    {
                        stack[ stackTop - 1 ] = time;
                    }
                    break;
                case 0xB:
                    // 0xB pops the top into the variable named by the string operand.
                    setVariable( stringOperands[ pc ], stack[ stackTop - 1 ] );
                    stackTop --;
                    break;
                case 0xC:
                    // 0xC pops the top into an actor field chosen by the number operand; an
                    // unknown selector just discards the value.
                    switch( (int)numberOperands[ pc ] )
                    {
                        case 1:
                            actor.raiseAlertLevel( (int)stack[ stackTop - 1 ] );
                            break;
                        case 0x13:
                            actor.energy = (int)stack[ stackTop - 1 ];
                            break;
                        case 0x14:
                            actor.phase = (int)stack[ stackTop - 1 ];
                            break;
                        case 0x15:
                            actor.moveSpeed = stack[ stackTop - 1 ];
                        default:
                            break;
                    }
                    stackTop --;
                    break;
                case 0xD:
                    // 0xD prints and pops the top.
                    System.out.println( stack[ stackTop - 1 ] );
                    stackTop --;
                    break;
                // 0xE opens a conditional block. If the condition fails, skipBlock and the pc--
                // here leave pc on the matching 0xF, so the pc++ below resumes after it without
                // yielding. If the condition holds, the body runs, and its 0xF yields.
                case 0xE:
                    compare();
                    if( !conditionMet )
                    {
                        skipBlock();
                        pc --;
                    }
                    // Both operands of the comparison are popped, whichever branch was taken.
                    stackTop --;
                    stackTop --;
                    break;
                case 0xF:
                    running = false;
                    break;
                // 0x11 tests a loop condition. If it fails, execution resumes after the matching
                // 0x12.
                case 0x11:
                    compare();
                    if( !conditionMet )
                    {
                        skipWhile();
                        pc --;
                    }
                    stackTop --;
                    stackTop --;
                    break;
                case 0x12:
                    // 0x12 closes a loop: pc ends on the loop's opening 0x10 after the increment
                    // below, and the call yields. The next call treats 0x10 as a no-op and
                    // re-evaluates the condition, so each loop pass takes at least one call.
                    skipBlockBack();
                    running = false;
                    break;
                case 0x13:
                    // 0x13 jumps back to the nearest earlier 0x10 without counting nesting, or to
                    // instruction 0 if there is none, and yields.
                    while( !( opcodes[ pc ] == 0x10 ) )
                    {
                        pc --;
                        if( pc == 0 )
                        {
                            break;
                        }
                    }
                    pc --;
                    running = false;
                    break;
                case 0x14:
                    // 0x14 pops z, y and x (pushed in that order: x first) and places the actor
                    // there with its body orientation reset.
                    actor.rootGroup.setTranslation( stack[ stackTop - 3 ], stack[ stackTop - 2 ], stack[ stackTop - 1 ] );
                    actor.bodyGroup.setOrientation( 0.0F, 1.0F, 0.0F, 0.0F );
                    startTime = 0L;
                    running = false;
                    stackTop --;
                    stackTop --;
                    stackTop --;
                    break;
                case 0x15:
                    // 0x15 passes the two top values to actor.update and pops them.
                    actor.update( stack[ stackTop - 2 ], stack[ stackTop - 1 ], 0 );
                    running = false;
                    stackTop --;
                    stackTop --;
                    break;
                case 0x16:
                    advance( 1 );
                    running = false;
                    break;
                case 0x17:
                    // 0x17 freezes the actor when the top is non-zero and unfreezes it when zero.
                    if( stack[ stackTop - 1 ] == 0.0F )
                    {
                        actor.setFrozen( false );
                    }
                    else
                    {
                        actor.setFrozen( true );
                    }
                    startTime = 0L;
                    running = false;
                    stackTop --;
                    break;
                case 0x18:
                    // 0x18 shows the actor when the top is non-zero. When zero it hides the actor
                    // and also unfreezes it.
                    if( stack[ stackTop - 1 ] == 0.0F )
                    {
                        actor.rootGroup.setRenderingEnable( false );
                        actor.setFrozen( false );
                    }
                    else
                    {
                        actor.rootGroup.setRenderingEnable( true );
                    }
                    startTime = 0L;
                    running = false;
                    stackTop --;
                    break;
                case 0x19:
                    // 0x19 starts timed animation 0 to 3 from the top; other values are only
                    // popped. Duration is frame span × 200 in renderMode 1, so a span of 3 gives
                    // 600, and span × 100 otherwise.
                    if( 0.0F <= stack[ stackTop - 1 ] && stack[ stackTop - 1 ] <= 3.0F )
                    {
                        waitStart = actor.timeMillis;
                        waitType = (int)stack[ stackTop - 1 ];
                        if( actor.renderMode == 1 )
                        {
                            waitDuration = ( ( actor.getFrameEnd( waitType ) - actor.getFrameStart( waitType ) ) * 100 * 100 ) / 50;
                        }
                        else
                        {
                            waitDuration = ( ( actor.getFrameEnd( waitType ) - actor.getFrameStart( waitType ) ) * 100 );
                        }
                        applyAnimation( waitType, 0 );
                        waiting = true;
                    }
                    startTime = 0L;
                    running = false;
                    stackTop --;
                    break;
                case 0x1A:
                    // 0x1A starts looping animation 2 unless type 2 is already set. It pops
                    // nothing.
                    if( waitType != 2 )
                    {
                        waitStart = actor.timeMillis;
                        waitType = 2;
                        if( actor.renderMode == 1 )
                        {
                            waitDuration = ( ( actor.getFrameEnd( waitType ) - actor.getFrameStart( waitType ) ) * 100 * 100 ) / 50;
                        }
                        else
                        {
                            waitDuration = ( ( actor.getFrameEnd( waitType ) - actor.getFrameStart( waitType ) ) * 100 );
                        }
                        applyAnimation( waitType, 0 );
                        waiting = true;
                        actor.setLooping( true );
                    }
                    startTime = 0L;
                    running = false;
                    break;
                case 0x1B:
                    // 0x1B sends the lower two of three values to requestSound and pops all three.
                    actor.requestSound( (int)stack[ stackTop - 3 ], (int)stack[ stackTop - 2 ] );
                    running = false;
                    stackTop --;
                    stackTop --;
                    stackTop --;
                    break;
                case 0x1C:
                    // 0x1C sets spawnCount and scoreDelta from the two top values and pops them.
                    actor.spawnCount = (int)stack[ stackTop - 2 ];
                    actor.scoreDelta = (int)stack[ stackTop - 1 ];
                    running = false;
                    stackTop --;
                    stackTop --;
                    break;
                case 0x1D:
                    // 0x1D starts a pause of the top value in ms if it is positive, and pops it.
                    if( stack[ stackTop - 1 ] > 0.0F )
                    {
                        delayStart = actor.timeMillis;
                        delayDuration = (long)stack[ stackTop - 1 ];
                    }
                    startTime = 0L;
                    running = false;
                    stackTop --;
            }
            // Every instruction, including one that yields, moves pc past itself, which the jump
            // opcodes rely on when they place pc one before their target.
            pc ++;
            instructionCount ++;
            // yield after at most 50 instructions per call
            if( instructionCount >= 0x32 )
            {
                running = false;
            }
            
            if( !running )
            {
                // The count is cleared only on a yield. If the program ends first, the count
                // carries into the next call.
                instructionCount = 0;
                break;
            }
        }
    }
}
