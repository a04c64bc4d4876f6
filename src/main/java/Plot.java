public final class Plot {
	public int cooldown;
	public int growthLevel;
	public String name;
	public int state;
	public byte type;
	public int quantity;
	public int growthSeconds;
	public int totalSeconds;
	public byte maturity;
	public byte pestLevel;
	public byte fertilizer;
	public byte healthPercent;
	public byte category;
	public byte grade;
	public byte rank;
	public int elapsedSeconds;
	private int remainingSeconds;
	public byte stageCount;
	public byte stage;
	public byte remainingMinutes;
	public byte remainingSecs;
	public byte progressPercent;
	public long startTime;
	public long endTime;

	public final void updateGrowth() {
		if(this.state != 0 && this.state != -1) {
			final int stepSeconds = this.totalSeconds / 5;
			final long nowMillis = System.currentTimeMillis();
			this.elapsedSeconds = (int)((nowMillis - this.startTime) / 1000L);
			final int elapsed = this.growthSeconds + this.elapsedSeconds;
			this.stage = (byte)(elapsed * 5 / this.totalSeconds);
			if(this.stage < 0) {
				this.stage = 0;
			} else if(this.stage > 5) {
				this.stage = 5;
			}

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
		this.state = 0;
		this.name = "";
		this.type = 0;
		this.fertilizer = 0;
		this.pestLevel = 0;
		this.healthPercent = 100;
		this.stage = 0;
		this.quantity = 0;
		this.category = 0;
		this.rank = 0;
		this.growthSeconds = 0;
		this.totalSeconds = 0;
		this.grade = 0;
		this.stageCount = 0;
		this.maturity = 0;
		this.cooldown = 60;
	}
}
