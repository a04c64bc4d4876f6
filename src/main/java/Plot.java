/**
 * Holds the state of one farm plot and turns the server's growth figures into a stage, a countdown
 * and a percentage, using the local clock since startTime. updateGrowth is meant to be called
 * repeatedly, and reset clears the plot back to empty.
 */
public final class Plot {
	public int wetSeconds;
	public int landId;
	public String name;
	public int plantId;
	public byte weeds;
	public int quantity;
	public int growthSeconds;
	public int totalSeconds;
	public byte harvests;
	public byte pestLevel;
	public byte fertilizer;
	public byte healthPercent;
	public byte stolen;
	public byte stolenByMe;
	public byte wormsByMe;
	public int elapsedSeconds;
	private int remainingSeconds;
	public byte weedsByMe;
	public byte stage;
	public byte remainingMinutes;
	public byte remainingSecs;
	public byte progressPercent;
	public long startTime;
	public long stamp;

	public final void updateGrowth() {
		if(this.plantId != 0 && this.plantId != -1) {
			// Growth is split into five equal steps; with totalSeconds 500 each step lasts 100
			// seconds.
			final int stepSeconds = this.totalSeconds / 5;
			final long nowMillis = System.currentTimeMillis();
			this.elapsedSeconds = (int)((nowMillis - this.startTime) / 1000L);
			// The server's growthSeconds plus the local time since startTime; 230 + 20 gives 250,
			// stage 250 * 5 / 500 = 2, 50 seconds left to stage 3 and 50 percent.
			final int elapsed = this.growthSeconds + this.elapsedSeconds;
			this.stage = (byte)(elapsed * 5 / this.totalSeconds);
			if(this.stage < 0) {
				this.stage = 0;
			} else if(this.stage > 5) {
				this.stage = 5;
			}

			// When growth has finished, the countdown is zeroed but progressPercent keeps its last
			// value.
			if(elapsed >= this.totalSeconds) {
				this.remainingSeconds = this.remainingMinutes = this.remainingSecs = 0;
			} else {
				this.remainingSeconds = (this.stage + 1) * stepSeconds - elapsed;
				final byte[] remaining = Rect.splitTime(this.remainingSeconds);
				this.remainingMinutes = remaining[0];
				this.remainingSecs = remaining[1];
				this.progressPercent = (byte)(elapsed * 100 / this.totalSeconds);
			}
		}
	}

	public final void reset() {
		this.plantId = 0;
		this.name = "";
		this.weeds = 0;
		this.fertilizer = 0;
		this.pestLevel = 0;
		this.healthPercent = 100;
		this.stage = 0;
		this.quantity = 0;
		this.stolen = 0;
		this.wormsByMe = 0;
		this.growthSeconds = 0;
		this.totalSeconds = 0;
		this.stolenByMe = 0;
		this.weedsByMe = 0;
		this.harvests = 0;
		// An empty plot starts at full health with a 60-second value in wetSeconds.
		this.wetSeconds = 60;
	}
}
