/*
 * Shared state of an animation step tied to one Layer: lifecycle flags and a start time, which
 * ActionRunner reads each frame. setOwner must come before start, and start only takes effect when
 * owner.canDraw() returns true.
 */
package app.anim;

abstract public class Action {
	
	protected Layer owner = null;
	protected boolean started = false;
	protected boolean paused = false;
	protected boolean finished = false;
	protected boolean looping = false;
	
	/**
	 * Long.MAX_VALUE before start makes now minus startTime negative, so no timed check reads as
	 * elapsed.
	 */
	protected long startTime = Long.MAX_VALUE;

	public void start() {
		if (forceStart || owner.canDraw()) {
			startTime = System.currentTimeMillis();
			started = true;
			finished = false;
			paused = false;
		}
	}
	
	public void stop() {
		started = false;
		paused = false;
		finished = true;
	}
	
	/**
	 * Acts only when the owner's action list holds this action, so it does nothing for steps
	 * nested in another action; subclass overrides still set their end value.
	 */
	public void remove() {
		owner.removeAction(this);
	}
	
	public void setLooping(boolean looping) {
		this.looping = looping;
	}
	
	abstract public void update(long now);
	
	public boolean isStarted() {
		return started;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isLooping() {
		return looping;
	}

	public boolean isFinished() {
		return finished;
	}

	public void onCancel() {
		
	}
	
	public void setOwner(Layer owner) {
		this.owner = owner;
	}
	
	private static boolean forceStart = false;
}
