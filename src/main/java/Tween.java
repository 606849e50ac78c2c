/**
 * The Tween class tweens a integer value in a specific amount of time. This class
 * provides a easy way to make animations.
 *
 */
public final class Tween
{
    /** Defines the animation mode: 0 linear, 1 ease, 2 acceleration.*/
    public int mode;

    private int duration;
    private float acceleration;

    /** This field stores the animation start time.*/
    public long startTime;
    
    /**
     * -1 means running. After stop(time), getElapsed returns the stored time instead of the clock.
     */
    private long stopTime = -1;
    private int from;
    private int to;
    private int value;
    private float initialVelocity;

    /**
     * Construct a new Tween object
     *
     * @param from The start value.
     * @param to The end value.
     * @param duration The amount of time the tween should last.
     */
    private Tween(int from, int to, int duration)
    {
        this.from = from;
        this.to = to;
        this.duration = duration;
        this.value = from;
    }
    
    private Tween(int from, float initialVelocity, float acceleration)
    {
        this.from = from;
        this.initialVelocity = initialVelocity;
        this.acceleration = acceleration;
        // Duration is the time for the velocity to fall to zero. For example, velocity 2 and
        // acceleration 0.01 give 200 ms. An acceleration of 0 gives Integer.MAX_VALUE.
        this.duration = (int) (Math.abs(initialVelocity) / acceleration);
    }

    /**
     * Creates a linear value animation.
     * 
     * @param from The start value.
     * @param to The end value.
     * @param time The time that the animation takes to complete.
     * @return A new linear animation.
     */
    public final static Tween createLinear(int from, int to, int time)
    {
        Tween anim = new Tween(from, to, time);
        anim.mode = 0;
        return anim;
    }

    /**
     * Creates a ease value animation.
     * 
     * @param from The start value.
     * @param to The end value.
     * @param time The time that the animation takes to complete.
     * @return A new ease animation.
     */
    public final static Tween createEase(int from, int to, int time)
    {
        Tween anim = new Tween(from, to, time);
        anim.mode = 1;
        return anim;
    }
    
    /**
     * Creates an accelerated value animation.
     * 
     * @param from The start value.
     * @param to The end value.
     * @param initialVelocity The start velocity.
     * @param acceleration The acceleration.
     * @return The newly created animation.
     */
    public final static Tween createAccel(int from, int to, float initialVelocity, float acceleration)
    {
        Tween anim = new Tween(from, initialVelocity, acceleration);
        anim.to = to;
        anim.mode = 2;
        return anim;
    }

    /** Starts the tween animation.*/
    public final void start()
    {
        // Without this call startTime is 0, so the elapsed time is the whole clock value and the
        // tween counts as finished at once.
        startTime = System.currentTimeMillis();
    }

    /**
     * Gets the elapsed time since the animation started.
     * 
     * @return The elapsed time since the animation started.
     */
    public final long getElapsed()
    {
        if(stopTime < 0)
        	return System.currentTimeMillis() - startTime;
        else
        	return stopTime;
    }
    
    public final void stop(long time)
    {
    	this.stopTime = time;
    	
    	// If the tween had reached its end value, value is reset to from, so the to == value test
    	// in isFinished no longer holds.
    	if(value == to)
    		value = from;
    }

    /**
     * This method returns if the tween animation is finished. If the end
     * value has been reached or the animation ran for more than the elapsed
     * time provided at construction time the animation is considered finished.
     * 
     * @return True if the animation is considered finished False otherwise.
     */
    public final boolean isFinished()
    {
    	boolean result = false;
    	
    	if(stopTime < 0)
    	{
    		// value changes only in getValue, so the to == value test reflects the last getValue
    		// call.
    		if(getElapsed() > duration || to == value)
    			result = true;
    	}
    	else
    	{
    		if(getElapsed() > duration || to == value)
    			result = true;
    	}
    	
        return result;
    }

    private int easeValue()
    {
        if (isFinished())
        {
            return to;
        }

        float time = (int) getElapsed();
        float elapsedF = duration;
        
        if(stopTime > -1)
        {
        	time -= startTime;
        	elapsedF -= startTime;
        }

        time = Math.min(time, elapsedF);

        int range = Math.abs(to - from);
        final float halfTime = elapsedF / 2f;
        // Accelerates over the first half and decelerates over the second. For example, range 100
        // and duration 1000 give halfTime 500 and factor 0.0004; t = 500 gives 50 and t = 1000
        // gives 100.
        float factor = ((float) range / (halfTime * halfTime));
        int result;

        if (from < to)
        {
            if (time > halfTime)
            {
                result = from + (int) (factor * (-(halfTime * halfTime) + (2 * halfTime * time) - ((time * time) / 2f)));
            }
            else
            {
                result = from + (int) (factor * ((time * time) / 2f));
            }
        }
        else
        {
            // Time is mirrored and counted up from to, so t = 0 yields from and t = duration
            // yields to.
            time = elapsedF - time;

            if (time > halfTime)
            {
                result = to + (int) (factor * (-(halfTime * halfTime) + (2 * halfTime * time) - ((time * time) / 2f)));
            }
            else
            {
                result = to + (int) (factor * ((time * time) / 2f));
            }
        }

        return result;
    }

    /**
     * Gets the animation value.
     * 
     * @return The animation value.
     */
    public final int getValue()
    {
    	// After stop, from is returned while startTime is later than the stored elapsed time.
    	if(stopTime > -1 && startTime > getElapsed())
    	{
    		return from;
    	}
    	
        switch (mode)
        {
            case 1:
                value = easeValue();
                break;
            case 2:
            	value = accelValue();
                break;
            default:
                value = linearValue();
                break;
        }

        return value;
    }

    private int linearValue()
    {
        if (isFinished())
        {
            return to;
        }

        int range = to - from;
        float elapsedF = duration;
        float time = (int) getElapsed();
        
        if(stopTime > -1)
        {
        	time -= startTime;
        	elapsedF -= startTime;
        }
        
        // For example, from 0 to 100 over 1000 ms at 250 ms gives 25; the result is then clamped
        // at to.
        int value = (int) (from + ((time / elapsedF) * range));

        if (to < from)
        {
            return Math.max(to, value);
        }
        else
        {
            return Math.min(to, value);
        }
    }
    
    private int accelValue()
    {
        int time = (int) getElapsed();
        int value = 0;
        
        // Distance is |v|·t − a·t²/2. For example, v 0.5, a 0.001 and t 200 give 100 − 20 = 80.
        // The sign is applied afterwards.
        value = (int) (Math.abs(initialVelocity) * time - acceleration * (((float) time * time) / 2f));
        
        if(initialVelocity < 0)
        	value *= -1;
        
        value += from;
        
        // Clamped at to in the direction from from to to.
        if(to > from)
        	return Math.min(value, to);
        else
        	return Math.max(value, to);
    }
}
