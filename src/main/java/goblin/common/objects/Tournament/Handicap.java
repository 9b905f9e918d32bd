/*
 * Holds a tournament's handicap settings. These are a global mode, one Strategy for the "all same"
 * case and five Strategy objects in the `different` array, plus the rounding mode, komi values and
 * an SOS flag. getStrategy and setStrategy route STRATEGY_ALL_SAME (-1) to the single allSame slot
 * and the other constants (0–4) to array positions. readResolve upgrades objects read from older
 * serialized data, using the stored version field.
 */
package goblin.common.objects.Tournament;

import java.io.Serializable;
import java.math.RoundingMode;

/**
 * Handicap settings (different, same)
 *
 *
 */
public class Handicap implements Serializable {
  private static final long serialVersionUID = 3L;
  /**
   * Written into the stream alongside the data, unlike serialVersionUID. Deserialization does not
   * run field initializers, so data saved before this field existed reads as 0, and readResolve
   * branches on that.
   */
  private long version = 3L;

  /**
   * -1 selects allSame. The constants from 0 to 4 are used directly as indices into the
   * `different` array.
   */
  public static final int STRATEGY_ALL_SAME = -1;
  public static final int STRATEGY_TOP_TOP = 0;
  public static final int STRATEGY_TOP_OTHER = 1;
  public static final int STRATEGY_BOTTOM_BOTTOM = 2;
  public static final int STRATEGY_BOTTOM_OTHER = 3;
  public static final int STRATEGY_OTHER_OTHER = 4;

  public enum GlobalStrategy {
    EvenOnly, AllSame, Different
  }

  private GlobalStrategy globalStrategy;
  private Strategy allSame = new Strategy();
  /**
   * Five slots, one per constant from STRATEGY_TOP_TOP (0) to STRATEGY_OTHER_OTHER (4). The
   * constructor fills every slot, so a fresh object has no null entries.
   */
  private Strategy[] different = new Strategy[5];

  private RoundingMode roundHandicap;
  private boolean sosRespectsHandicap;

  private int limit;
  private double komi;
  private double komiWithHandicap; // komi used for games with handicap stones

  @Deprecated
  private boolean roundDown; // keep to set roundHandicap

  public Handicap() {
    super();
    for (int i = 0; i < different.length; i++) {
      different[i] = new Strategy();
    }
    globalStrategy = GlobalStrategy.EvenOnly;
    roundHandicap = RoundingMode.UNNECESSARY;
  }

  /**
   * Upgrades old serialized data in steps. For version 0, a missing roundHandicap is derived from
   * the legacy roundDown flag (true gives CEILING, false gives UNNECESSARY), and komiWithHandicap
   * is zeroed. Any version below 3 turns sosRespectsHandicap on. The version is then stamped 3 so
   * later reads skip these steps.
   */
  private Object readResolve() {
    if (version == 0) {
      if (roundHandicap == null) {
        roundHandicap = roundDown ? RoundingMode.CEILING : RoundingMode.UNNECESSARY;
      }
      komiWithHandicap = 0;
    }
    if (version < 3) {
      sosRespectsHandicap = true;
    }
    version = 3L;
    return this;
  }

  public GlobalStrategy getGlobalStrategy() {
    return globalStrategy;
  }

  public void setGlobalStrategy(GlobalStrategy globalStrategy) {
    this.globalStrategy = globalStrategy;
  }

  @Deprecated
  public int getLimit() {
    return limit;
  }

  @Deprecated
  public void setLimit(int limit) {
    this.limit = limit;
  }

  public boolean isSosRespectsHandicap() {
    return sosRespectsHandicap;
  }

  public void setSosRespectsHandicap(boolean sosRespectsHandicap) {
    this.sosRespectsHandicap = sosRespectsHandicap;
  }

  /**
   * Any type other than -1 indexes the array directly, so a value outside 0–4 throws
   * ArrayIndexOutOfBoundsException.
   */
  public Strategy getStrategy(int type) {
    if (type == STRATEGY_ALL_SAME) {
      return allSame;
    } else {
      return different[type];
    }
  }

  public void setStrategy(int type, Strategy strategy) {
    if (type == STRATEGY_ALL_SAME) {
      allSame = strategy;
    } else {
      different[type] = strategy;
    }
  }

  public double getKomi() {
    return komi;
  }

  public void setKomi(double komi) {
    this.komi = komi;
  }

  public RoundingMode getRoundHandicap() {
    return roundHandicap;
  }

  public void setRoundHandicap(RoundingMode roundHandicap) {
    this.roundHandicap = roundHandicap;
  }

  public double getKomiWithHandicap() {
    return komiWithHandicap;
  }

  public void setKomiWithHandicap(double komiWithHandicap) {
    this.komiWithHandicap = komiWithHandicap;
  }
}
