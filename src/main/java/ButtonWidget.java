/*
 * Implements a focusable button that moves between focused (0), pressed (1) and normal (2) states
 * and fires an event when released. The state changes through key, pointer, focus and click calls.
 * Key presses are filtered to the FIRE game action. Releasing the button calls onActivate, sends a
 * Symbol to the listeners in the EventDispatcher and plays the press sound. When an ItemModel is
 * attached and no listener marks the symbol matched, the Controller gets the item instead. The
 * current state also picks which target node getActiveTarget returns and animate advances.
 * Painting and binding are delegated to the renderer held by EventBus.
 */
import javax.microedition.lcdui.Canvas;

/**
 * classe para Widget de Botão
 */
public final class ButtonWidget extends Widget
{
	private		EventDispatcher	children 			= new EventDispatcher(); // do not modify this directly, always use addListener and removeListener
	private		int				state 				= 2; // 0 = com foco, 1 = pressionado, 2 = normal
	
	/**
	 * leftTarget is the target for the pressed state and rightTarget for the focused state. The
	 * private constructor sets both to the constructor target.
	 */
	public 		Node2			leftTarget, rightTarget;
	/**
	 * defaultTarget takes priority whenever the button is disabled. centerTarget is read only in
	 * the hasCustomTarget branch of getActiveTarget.
	 */
	private 	Node2			centerTarget, defaultTarget;
	
		public	ItemModel		itemModel;
    	/**
    	 * Nothing in this class assigns it, so it stays false and getActiveTarget and isPressed
    	 * follow their state-based paths.
    	 */
    	private	boolean			hasCustomTarget;
		

	public ButtonWidget()
	{
		this("");
	}
	
	
	public ButtonWidget( String text )
	{
		this(text, null);
	}
	
	
	public ButtonWidget( ItemModel item )
	{
		this( item.label, item.target );
		// Registering the model as a listener lets it receive the Symbol fired on each release.
		addListener( item );
		itemModel = item;
		setFlags( item.flags );
		// This runs after itemModel is assigned because applyModel reads the target fields from
		// the model.
		applyModel();
	}
	
	
	private void applyModel()
	{
		setRightTarget( itemModel.rightTarget );
		setDefaultTarget( itemModel.defaultTarget );
		setLeftTarget( itemModel.leftTarget );
	}
	
	
	public final void setItemModel( ItemModel item )
	{
		// The old model is unregistered first so that a replaced model stops receiving press
		// events. Passing the same model again removes it and then adds it back.
		if ( itemModel != null ) removeListener(itemModel);
		itemModel = item;
		setText( item.label );
		setTarget( item.target );
		setFlags( item.flags );
		applyModel(); 
		addListener(item);
	}
	

	private ButtonWidget( String text, Node2 target )
	{
		super(text);
		setStyleClass("Button");
		// Without focusable the button could not reach state 0 through focus, and rightTarget
		// would never become active.
		focusable = true;
		setTarget(target);
		leftTarget = target;
		rightTarget = target;
	}


	public final void focusGained()
	{
		super.focusGained();
		// A press that is already under way keeps state 1 when focus arrives, so the following
		// release still fires.
		if ( state != 1 ) state = 0;
	}


	public final void focusLost()
	{
		super.focusLost();
		// Losing focus also drops a pressed state to normal, so a later pointerReleased does
		// nothing because it requires state 1.
		state = 2;
	}


	private void setRightTarget( Node2 s )
	{
		rightTarget = s;
		// Marking the button changed and calling refresh lets a new animated target register the
		// button with the controller for animation.
		setChanged(true);
		refresh();
		repaint();
	}


	private void setLeftTarget( Node2 s )
	{
		leftTarget = s;
		setChanged(true);
		refresh();
		repaint();
	}


	private void setDefaultTarget( Node2 s )
	{
		defaultTarget = s;
		setChanged(true);
		refresh();
		repaint();
	}


	public final void refresh()
	{
		super.refresh();
		// All three targets are checked regardless of the current state, so an animated target
		// registers the button even when that target is not showing.
		if ( ( leftTarget != null && leftTarget.isAnimated() )
		  || ( rightTarget != null && rightTarget.isAnimated() )
		  || ( defaultTarget != null && defaultTarget.isAnimated() ) )
		{
			Controller c = getController();
			if ( c != null ) c.register(this);
		}
	}
	

	public final void addListener( ConsumableEventListener l )
	{
		children.addListener(l);
	}


	private void removeListener( ConsumableEventListener l )
	{
		children.removeListener(l);
	}


	public final Node2 getActiveTarget()
	{
	    Node2 node = super.target;
		// Resolution order is the disabled default first, then the target for the current state,
		// then super.target. For example, in state 1 with leftTarget null the result is
		// super.target.
		if (!isEnabled() && defaultTarget != null) return defaultTarget;
		
		if ( hasCustomTarget && checkNative() )
		{
			if ( (node = this.centerTarget) == null &&
			     (node = this.leftTarget)   == null ) node = super.target;
			return node;
		}
		switch ( this.state )
		{
		    default: break;
		    case 0:
		        // In state 0 the focused target is used only if the event queue agrees this button
		        // holds focus. Otherwise super.target is returned.
		        if ( ! EventQueue.getInstance().isFocused(this) ) break;
		        if ( (node = this.rightTarget) == null ) node = super.target;
		        break;
							
			case 1: 
				if ( (node = this.leftTarget) == null ) node = super.target;
				break;
		}
		return node;
	}


	private void firePressed( int targetX, int targetY )
	{
		// onActivate runs before any listener sees the event.
		super.onActivate();		
		
		if ( itemModel != null )
		{
			// Coordinates are -1, -1 when the release came from a key or from click.
			Symbol symbol = new Symbol(itemModel, this, targetX, targetY);
			children.fireEvent(symbol);
			// The controller acts only as a fallback, for a symbol that no listener marked as
			// matched.
			if ( ! symbol.matched )
			{
				Controller c = getController();
				if ( c != null ) c.onItemPressed( itemModel, symbol );
			}
		}
		else children.fireEvent( new Symbol( this, targetX, targetY ) );
		
		EventQueue eq = EventQueue.getInstance();
		if ( eq.isSoundEnabled() ) eq.playSound("press");
	}
	

	public final void press()
	{
		// A press changes only the state and the drawing. The event is fired on release.
		this.state = 1;
		repaint();
	}


	public final void release()
	{
	    releaseAt( -1, -1 );
	}
	
	
	private void releaseAt( int targetX, int targetY )
	{
	    // After firing, the button returns to focused (0), not normal, because a released button
	    // is assumed to still hold focus.
	    this.state = 0;
	    firePressed( targetX, targetY );
	    repaint();
	}
	
	
	public final void keyPressed( int keyCode )
	{
		if ( EventQueue.getInstance().getGameAction( keyCode ) == Canvas.FIRE )
		    press();
	}
	
	
	public final void keyReleased( int keyCode )
	{
		if ( EventQueue.getInstance().getGameAction( keyCode ) == Canvas.FIRE )
		    release();
	}


	public final void keyRepeated( int keyCode ) /* do nothing */
	{
	}


	public final void click() {
		// Because the press comes first, a click passes through state 1 and fires exactly one
		// event.
		press();release();
	}


	public final boolean acceptsInput()
	{
		return true; 
	}


	public final void multiPointerPressed( int[] xs, int[] ys )
	{
	    cancelPointer();	
	}


	public final void multiPointerReleased( int[] xs, int[] ys )
	{
	    cancelPointer();
	}


	public final void pointerPressed( int targetX, int targetY )
	{
	    // Capturing the pointer routes the matching release back to this button.
	    capturePointer();
	    dragged = false;
	    press();
	}


	public final void pointerReleased( int targetX, int targetY )
	{
		// A drag resets the state to 0 or 2 in pointerDragged, so dragging cancels the pending
		// release event.
		if ( this.state == 1 ) releaseAt( targetX, targetY );
	}


	public final void updateState()
	{
		if ( EventQueue.getInstance().isFocused(this) ) this.state = 0;
		else this.state = 2;
		repaint();
	}


	public final void pointerDragged( int targetX, int targetY )
	{
	    if ( EventQueue.getInstance().isFocused(this) )
	    {
	    	if ( this.state != 0 )
	    	{
				this.state = 0;
				repaint();
	    	}
	    }
	    else
	    {
		    this.state = 2;
		    repaint();
	    }
	    super.pointerDragged( targetX, targetY );
	}
	
	
	public final void paint( Graphics2 g )
	{
		EventBus.getInstance().renderer.paint( g, this );
	}
	
	
	public final  Binding getBinding()
	{
		return EventBus.getInstance().renderer.getBinding(this);
	}


	public final Style getStyle()
	{
		return getScreen().style;
	}


	public final boolean isPressed()
	{
		if ( !hasCustomTarget || !checkNative() ) return this.state == 1;

		if ( !isToggle() ) return true;
        
        if ( !EventQueue.getInstance().isFocused(this) ) return true;
		return false;
	}


	private static boolean checkNative()
	{
	    throw new RuntimeException();
	}


	public final void setColor( int color )
	{
		super.setColor( color );
		getLabel().setColor( color );
	}


	public final boolean animate()
	{
	    // Each target's animate call comes before the OR with result, so it runs even when
	    // super.animate already returned true. Only the target for the current state is advanced.
	    boolean result = super.animate();
		
	    if (!isEnabled() && defaultTarget != null) {
			result = (defaultTarget.isAnimated() && defaultTarget.animate()) || result;
	    } else switch ( this.state ) {
	        default: break;
	        case 0:
	            result = (rightTarget != null && rightTarget.isAnimated() && rightTarget.animate()) || result;
	            break;
	        case 1: 
	            result = (leftTarget != null && leftTarget.isAnimated() && leftTarget.animate()) || result;
	            break;
	    }
	    
	    return result;
	}

	
	public static boolean isLocked() {
		return false;
	}
	

}
