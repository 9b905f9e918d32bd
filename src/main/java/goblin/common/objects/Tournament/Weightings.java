package goblin.common.objects.Tournament;

import java.io.Serializable;

/**
 * Factors of the pairing cost. WeightingsCalculator turns a candidate pair into the nine cost
 * components named in NAMES; the pairing is the perfect matching of least total cost.
 */
public class Weightings implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The cost components, in the order of WeightingsCalculator's cost array.
	 */
	public static final String[] NAMES = { "repeat", "not same group", "odd man", "odd man repeat", "seeding",
			"black/white", "same country", "same club", "strength difference" };

	/**
	 * How the top group border of a round is chosen.
	 */
	public enum TopBarSelectionType {
		MANUAL, TOPBAR, AUTO
	}

	private int percentageScore = 100;
	private long repeatFactor = 100000000;
	private double notSameGroupPower = 2;
	private long notSameGroupFactor = 1000;
	private long oddManTop = 10;
	private long oddManOther = 5;
	private long oddManRepeat = 20;
	private long seedTop = 10;
	private long seedOther = 5;
	private long blackWhiteBalance = 100;
	private long sameCountry = 200;
	private long sameClub = 500;
	private int toBigStrengthFor = 10;
	private long toBigStrengthDiff = 2000;
	private TopBarSelectionType topBarSelectionType = TopBarSelectionType.TOPBAR;
	private int topBarSelectionOption = 1;

	/**
	 * Share of the score difference, against the strength difference, in a pair's difference:
	 * 0 to 100.
	 */
	public int getPercentageScore() {
		return percentageScore;
	}

	public void setPercentageScore(int percentageScore) {
		this.percentageScore = percentageScore;
	}

	/**
	 * Cost of each earlier game between the pair; it also caps the group difference cost.
	 */
	public long getRepeatFactor() {
		return repeatFactor;
	}

	public void setRepeatFactor(long repeatFactor) {
		this.repeatFactor = repeatFactor;
	}

	public double getNotSameGroupPower() {
		return notSameGroupPower;
	}

	public void setNotSameGroupPower(double notSameGroupPower) {
		this.notSameGroupPower = notSameGroupPower;
	}

	public long getNotSameGroupFactor() {
		return notSameGroupFactor;
	}

	public void setNotSameGroupFactor(long notSameGroupFactor) {
		this.notSameGroupFactor = notSameGroupFactor;
	}

	public long getOddManTop() {
		return oddManTop;
	}

	public void setOddManTop(long oddManTop) {
		this.oddManTop = oddManTop;
	}

	public long getOddManOther() {
		return oddManOther;
	}

	public void setOddManOther(long oddManOther) {
		this.oddManOther = oddManOther;
	}

	public long getOddManRepeat() {
		return oddManRepeat;
	}

	public void setOddManRepeat(long oddManRepeat) {
		this.oddManRepeat = oddManRepeat;
	}

	public long getSeedTop() {
		return seedTop;
	}

	public void setSeedTop(long seedTop) {
		this.seedTop = seedTop;
	}

	public long getSeedOther() {
		return seedOther;
	}

	public void setSeedOther(long seedOther) {
		this.seedOther = seedOther;
	}

	public long getBlackWhiteBalance() {
		return blackWhiteBalance;
	}

	public void setBlackWhiteBalance(long blackWhiteBalance) {
		this.blackWhiteBalance = blackWhiteBalance;
	}

	public long getSameCountry() {
		return sameCountry;
	}

	public void setSameCountry(long sameCountry) {
		this.sameCountry = sameCountry;
	}

	public long getSameClub() {
		return sameClub;
	}

	public void setSameClub(long sameClub) {
		this.sameClub = sameClub;
	}

	/**
	 * Strength difference (in stones, or rating points / 100) from which a pair costs
	 * getToBigStrengthDiff.
	 */
	public int getToBigStrengthFor() {
		return toBigStrengthFor;
	}

	public void setToBigStrengthFor(int toBigStrengthFor) {
		this.toBigStrengthFor = toBigStrengthFor;
	}

	public long getToBigStrengthDiff() {
		return toBigStrengthDiff;
	}

	public void setToBigStrengthDiff(long toBigStrengthDiff) {
		this.toBigStrengthDiff = toBigStrengthDiff;
	}

	public TopBarSelectionType getTopBarSelectionType() {
		return topBarSelectionType;
	}

	public void setTopBarSelectionType(TopBarSelectionType topBarSelectionType) {
		this.topBarSelectionType = topBarSelectionType;
	}

	/**
	 * With AUTO, the 1-based rank of the player whose score may lower the top group border.
	 */
	public int getTopBarSelectionOption() {
		return topBarSelectionOption;
	}

	public void setTopBarSelectionOption(int topBarSelectionOption) {
		this.topBarSelectionOption = topBarSelectionOption;
	}
}
