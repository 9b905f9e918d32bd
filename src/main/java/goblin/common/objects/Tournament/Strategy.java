/*
 * Describes one handicap rule: a Type (AllEven, RelToScore or RelToStrength), a reduction, a
 * maximum, and an optional atMaxFor strength switched by useAtMaxFor. The default constructor
 * gives AllEven with reduction 0 and max 9. readResolve fills fields that older serialized data
 * lacks.
 */
package goblin.common.objects.Tournament;

import goblin.common.objects.Player.Strength;

import java.io.Serializable;

public class Strategy implements Serializable {
    private static final long serialVersionUID = 4L;


	public enum Type {
		AllEven, RelToScore, RelToStrength
	}

	private Type type;
	private double reduction;
	private Strength atMaxFor;
	private boolean useAtMaxFor;
	private double max;
	/**
	 * Has no initializer. Constructors set 4, and data saved before the field existed reads as 0.
	 */
	private long version;

	public Strategy() {
		this(Type.AllEven, 0);
	}

	public Strategy(Type type, double reduction) {
		super();
		this.type = type;
		this.reduction = reduction;
		this.max = 9;
		version = 4L;
	}

	/**
	 * Version below 3 gets max 9, and below 4 turns useAtMaxFor on. A freshly constructed Strategy
	 * leaves useAtMaxFor false, so upgraded and new objects differ here.
	 */
	private Object readResolve() {
		if (version < 3) {
			max = 9;
		}
		if (version < 4) {
			useAtMaxFor = true;
		}
		version = 4L;
		return this;
	}

	public double getReduction() {
		return reduction;
	}

	public void setReduction(double reduction) {
		this.reduction = reduction;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Strength getAtMaxFor() {
		return atMaxFor;
	}

	public void setAtMaxFor(Strength atMaxFor) {
		this.atMaxFor = atMaxFor;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public boolean isUseAtMaxFor() {
		return useAtMaxFor;
	}

	public void setUseAtMaxFor(boolean useAtMaxFor) {
		this.useAtMaxFor = useAtMaxFor;
	}
		
}
