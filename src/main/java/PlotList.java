/*
 * Holds the plots of the farm being shown, in the order they were added, along with a 100-entry
 * table of occupied slots that reset clears.
 */
import java.util.Vector;

public final class PlotList {
	public byte initialCapacity;
	public byte landCount;
	public boolean ownFarm;
	public Vector plots;
	public boolean[] occupiedSlots;

	public PlotList() {
		this.initialCapacity = 16;
		this.landCount = 4;
		this.plots = new Vector(this.initialCapacity);
		this.reset();
	}

	public final void reset() {
		this.occupiedSlots = new boolean[100];

		for(int i = 0; i < 100; ++i) {
			this.occupiedSlots[i] = false;
		}

	}

	public final Plot getPlot(final int index) {
		// An index at or past the end gives null instead of throwing.
		return this.plots.size() > index ? (Plot)this.plots.elementAt(index) : null;
	}

	public final void addPlot(final Plot plot) {
		this.plots.addElement(plot);
	}
}
