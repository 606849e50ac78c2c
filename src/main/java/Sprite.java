/**
 * The Sprite is a class which combines together:
 * <br> - Source image
 * <br> - Animation tweens
 */
public final class Sprite
{
	private Sprite()
	{
	}

	/**
	 * The Sprite name (used for creating the frame from the ImageSource)
	 */
	public String name;
    
	/**
	 * The animation component tweens
	 */
	public Tween xMotion;
	public Tween yMotion;
	public Tween colorMotion;
	public Tween alphaMotion;
	public Tween widthMotion;
	public Tween heightMotion;
	
	/**
	 * Retrieves the animation component values
	 */
	private int getX() { return xMotion.getValue(); }
	/**
	 * xMotion and yMotion are read without a null check, and both factories always set them.
	 */
	private int getY() { return yMotion.getValue(); }
	private int getColor()
	{
		// 0 means no tint, and draw applies a colour only when it is non-zero.
		return (colorMotion == null) ? 0 : colorMotion.getValue();
	}
	/**
	 * The size falls back from the tween to the current frame's size, and then to 20 when no frame
	 * can be made.
	 */
	private int getWidth()
	{
		return (widthMotion == null) 
				? 
				((currentFrame() != null) ? currentFrame().getWidth() : 20) 
				: 
				widthMotion.getValue();
	}
	private int getHeight()
	{
		return (heightMotion == null) 
				? 
				((currentFrame() != null) ? currentFrame().getHeight() : 20) 
				: 
				heightMotion.getValue();
	}
	/**
	 * Without an alpha tween the sprite is fully opaque; draw treats 0 as invisible and skips it.
	 */
	private int getAlpha()
	{
		return (alphaMotion == null) ? 0xFF : alphaMotion.getValue();
	}

	/**
	 * Used by currentFrame: the named node is created from it on first use, and the reference is
	 * then dropped.
	 */
	public ImageSource source; // for creating frame
	/**
	 * The whole image, or the full sheet when frames are sliced; after slicing it may be cleared,
	 * see currentFrame.
	 */
	public Node2 frame; // for drawing
    
	// ANIMATION
	public int frameWidth;
	public int frameHeight;
	/**
	 * -1 means a single static frame. Any value above -1 enables sheet slicing and also serves as
	 * the number of elapsed time units per animation frame.
	 */
	public int frameCount      = -1;
	/**
	 * Cleared by setFrameLayout, so the next currentFrame call slices the sheet again.
	 */
	private boolean framesReady = true;
	public Node2[] frames;
	public int fixedWidth = -1, fixedHeight = -1;
    
	public final void updateFrame()
	{
		// Acts only while frame is set.
		if (frame != null) frame.advance();
	}
    
	public final void restartFrame()
	{
		if (frame != null) frame.restart();
	}
    
	public static Sprite createFromFrame(Node2 frame, int xPosition, int yPosition)
	{
		final Sprite sprite = new Sprite();
		sprite.frame     	= frame;
		// Start and end are equal, so the position stays put whatever the tween's timing.
		sprite.xMotion  	= Tween.createLinear(xPosition, xPosition, 1);
		sprite.xMotion.startTime = Long.MAX_VALUE;
		
		sprite.yMotion  	= Tween.createLinear(yPosition, yPosition, 1);
		sprite.yMotion.startTime = Long.MAX_VALUE; 
	
		return sprite;
	}
    
	public final void setFrameLayout(int frameWidth, int frameHeight, int frameCount)
	{
		this.frameWidth  = frameWidth;
		this.frameHeight = frameHeight;
		this.frameCount  = frameCount;
		framesReady = false;
	}
    
	public static Sprite createFromSource(String name, ImageSource source, int xPosition, int yPosition)
	{
		Sprite sprite   = new Sprite();
		sprite.name     = name;
		sprite.source   = source;
		sprite.xMotion  = Tween.createLinear(xPosition, xPosition, 1);
		sprite.xMotion.startTime = Long.MAX_VALUE;
		
		sprite.yMotion  = Tween.createLinear(yPosition, yPosition, 1);
		sprite.yMotion.startTime = Long.MAX_VALUE; 
	
		return sprite;
	}
    
	private Node2 currentFrame()
	{
		// Lazy creation: when the node can't be made this returns null and keeps source, so a
		// later call tries again.
		if ((frame == null) && (source != null))
		{
			frame = source.createNode(this.name);
			if (frame == null) { return null; }
			source = null;
		}
        if (frameCount > -1)
		{
			if (!framesReady)
			{
				// Extract frames into sub-images
				frames = new Node2[(frame.getWidth() / frameWidth) * (frame.getHeight() / frameHeight)];
				// Walks the sheet left to right and wraps to the next row when another cell would
				// not fit. Example: a 64x32 sheet with 16x16 cells gives 4 * 2 = 8 frames, with x
				// going 0, 16, 32, 48 before y moves to 16.
				int x = 0, y = 0;
				for (int i = 0; i < frames.length; ++i)
				{
					frames[i] = frame.subImage(x, y, frameWidth, frameHeight, true);
					x += frameWidth;
					if (x + frameWidth > frame.getWidth()) { x = 0; y += frameHeight; }
				}
				// When the microedition.platform property is present, the full sheet is dropped
				// after slicing and only the frames array is kept.
				if (System.getProperty("microedition.platform") != null)
				{
					frame = null;
				}
				framesReady = true;
			}
			final long timeElapsed = xMotion.getElapsed();
			final int frameRate = Math.max(1, frameCount);
			final int n = Math.max(1, frames.length);
			// The index is the elapsed time divided by frameCount, wrapped by the frame total and
			// clamped. Example: 250 elapsed, frameCount 10 and 8 frames give 25 % 8 = 1.
			int nIndex = (int)(timeElapsed / frameRate % n);
			nIndex = Math.max(0, nIndex);
			nIndex = Math.min(nIndex, n-1);
			return frames[nIndex];
		}
		else
		{
			return frame;
		}
	}
    
	private static void tickMotion(Tween motion, int ticks)
	{
		if (motion != null) motion.stop(ticks);
	}
    
	public final void advanceMotions(int ticks)
	{
        // x and y are called directly because both are always set; the other tweens go through
        // tickMotion, which skips null ones.
        xMotion.stop(ticks);
        yMotion.stop(ticks);
        tickMotion(colorMotion, ticks);
        tickMotion(widthMotion, ticks);
        tickMotion(heightMotion, ticks);
        tickMotion(alphaMotion, ticks);
    }
    
    public final void setXMotion(int type, int startTime, int duration, int start, int end)
	{
		xMotion = createMotion(type, startTime, duration, start, end);
	}
    
	public final void setYMotion(int type, int startTime, int duration, int start, int end)
	{
		yMotion = createMotion(type, startTime, duration, start, end);
	}
    
	public final void setColorMotion(int type, int startTime, int duration, int start, int end)
	{
		colorMotion = createMotion(type, startTime, duration, start, end); 
	}
    
	public final void setAlphaMotion(int type, int startTime, int duration, int start, int end)
	{
		alphaMotion = createMotion(type, startTime, duration, start, end);
	}

	public final void setWidthMotion(int type, int startTime, int duration, int start, int end)
	{
		widthMotion = createMotion(type, startTime, duration, start, end);
	}

	public final void setHeightMotion(int type, int startTime, int duration, int start, int end)
	{
		heightMotion = createMotion(type, startTime, duration, start, end);
	}

	private static Tween createMotion(int type, int startTime, int duration, int start, int end)
	{
		Tween motion;
		switch( type )
		{
		case 1:
			// The third argument is the end time, start plus duration: a start of 100 with a
			// duration of 50 ends at 150.
			motion = Tween.createLinear(start, end, startTime + duration); 
			break;
		case 2: 
			motion = Tween.createEase(start, end, startTime + duration);
			break;
		default:
			// Only types 1 (linear) and 2 (ease) are accepted.
			throw new IllegalArgumentException("Motion type: " + type);
		}
		motion.startTime = startTime;
		return motion;
	}
    
	/**
	 * Draws the current sprite frame
	 */
	public final void draw(Graphics2 g, float widthScale, float heightScale)
	{
		final int alpha = getAlpha();
	    if (alpha == 0) return;

        final Node2 originalFrame = currentFrame(); 
        if (originalFrame == null) { return; }

		int scaledWidth = (int)(getWidth() * widthScale);
		int scaledHeight = (int)(getHeight() * heightScale);
		// Truncation can shrink a small size to zero, so nothing is drawn: 20 * 0.04 = 0.8 becomes
		// 0.
		if ((scaledHeight < 1) || (scaledWidth < 1)) { return; }
		Node2 frame = currentFrame().scaled(scaledWidth, scaledHeight);
		// Opacity and tint are applied to the scaled copy, each only when it differs from its
		// default.
		if (alpha != 0xFF) frame = frame.withAlpha((byte)alpha);
		
		final int color = getColor();
		if (color != 0)	frame = (frame.withColor(color));
		
		// The position is scaled by the same factors as the size, then truncated to whole pixels.
		float top = getY();
		top *= heightScale;
        float left = getX();
		left *= widthScale;
		g.drawNode(frame, (int)left, (int)top);        
        return;
    }
}
