/*
 * Holds the options for ranking players during a tournament. These are an ordered list of
 * tie-breaking BaseComparators, top and bottom group strengths, a score scale and bar flags.
 * getRankComparator and getRankAndRatingComparator build an inner comparator that stamps the round
 * onto each comparator in the list and then asks them in list order. Top-bar membership compares
 * start scores computed by StartScore, while bottom-bar membership compares strengths. readResolve
 * fills fields that older serialized data lacks.
 */
package goblin.common.objects.Tournament;

import goblin.common.helper.StartScore;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Ranking.BaseComparator;
import goblin.common.objects.Tournament.Ranking.CUSSComparator;
import goblin.common.objects.Tournament.Ranking.SODOSComparator;
import goblin.common.objects.Tournament.Ranking.SOSComparator;
import goblin.common.objects.Tournament.Ranking.SOSOSComparator;
import goblin.common.objects.Tournament.Ranking.SOSTwiceComparator;
import goblin.common.objects.Tournament.Ranking.ScoreComparator;
import goblin.common.objects.Tournament.Ranking.VictoriesComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Options regarding the internal rating of players during the tournament
 *
 *
 */
public class Rating implements Serializable {
  private static final long serialVersionUID = 4L;

  private long version = 4L;

  /**
   * A static array holding one shared instance of each comparator kind. getAvailableComparators
   * returns a shallow clone, so callers can reorder the array but receive the same comparator
   * objects.
   */
  private static final BaseComparator[] availableComparators = { new ScoreComparator(),
      new SOSComparator(), new SOSOSComparator(), new CUSSComparator(), new VictoriesComparator(),
      new SODOSComparator(), new SOSTwiceComparator() };

  /**
   * List order is priority order: when ranking, the first comparator that returns a nonzero result
   * decides.
   */
  private List<BaseComparator> comparators = new ArrayList<BaseComparator>();

  private double weight;

  private boolean sleepingIsJigo;

  private boolean scorePerSinglePoint;

  private boolean allowEditWeight;

  private Strength topGroup;
  private Strength bottomGroup;

  private int scale;
  private int startScore1D;
  private boolean useBars;
  private boolean useRating;
  private boolean disableBars;

  @Deprecated
  private boolean allowEditIncrement;
  @Deprecated
  private double increment;

  public BaseComparator[] getAvailableComparators() {
    return availableComparators.clone();
  }

  /**
   * Stored data without a version reads as 0, since field initializers don't run on
   * deserialization. Version 0 raises scale to at least 1 (for example, 0 becomes 1) and sets
   * startScore1D to -1. Versions up to 2 turn useRating off, and versions up to 3 derive
   * disableBars as the inverse of useBars.
   */
  private Object readResolve() {
    if (version == 0) {
      scale = Math.max(scale, 1);
      startScore1D = -1;
    }
    if (version <= 2) {
      useRating = false;
    }
    if (version <= 3) {
      disableBars = !useBars;
    }
    version = 4L;
    return this;
  }

  public List<BaseComparator> getComparators() {
    return comparators;
  }

  public void addComparator(BaseComparator comparator) {
    comparators.add(comparator);
  }

  public void removeComparator(BaseComparator comparator) {
    // Removes only the first element equal to the argument, and does nothing if it is absent.
    comparators.remove(comparator);
  }

  /**
   * Swaps the comparator with its predecessor, so [A, B, C] with C moved up becomes [A, C, B].
   * Index 0 (already first) and -1 (not in the list) leave the list unchanged.
   */
  public void moveUp(BaseComparator comparator) {
    int index = comparators.indexOf(comparator);
    if (index > 0) {
      BaseComparator swap = comparators.get(index);
      comparators.set(index, comparators.get(index - 1));
      comparators.set(index - 1, swap);
    }
  }

  /**
   * Mirrors moveUp: the last element and an absent comparator (index -1) leave the list unchanged.
   */
  public void moveDown(BaseComparator comparator) {
    int index = comparators.indexOf(comparator);
    if (index >= 0 && index < comparators.size() - 1) {
      BaseComparator swap = comparators.get(index);
      comparators.set(index, comparators.get(index + 1));
      comparators.set(index + 1, swap);
    }
  }

  @Deprecated
  public double getIncrement() {
    return increment;
  }

  @Deprecated
  public void setIncrement(double increment) {
    this.increment = increment;
  }

  public boolean isSleepingIsJigo() {
    return sleepingIsJigo;
  }

  public void setSleepingIsJigo(boolean sleepingIsJigo) {
    this.sleepingIsJigo = sleepingIsJigo;
  }

  public double getWeight() {
    return weight;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

  @Deprecated
  public boolean isAllowEditIncrement() {
    return allowEditIncrement;
  }

  @Deprecated
  public void setAllowEditIncrement(boolean allowEditIncrement) {
    this.allowEditIncrement = allowEditIncrement;
  }

  public boolean isAllowEditWeight() {
    return allowEditWeight;
  }

  public void setAllowEditWeight(boolean allowEditWeight) {
    this.allowEditWeight = allowEditWeight;
  }

  public Strength getBottomGroup() {
    return bottomGroup;
  }

  public void setBottomGroup(Strength bottomGroup) {
    this.bottomGroup = bottomGroup;
  }

  public Strength getTopGroup() {
    return topGroup;
  }

  public void setTopGroup(Strength topGroup) {
    this.topGroup = topGroup;
  }

  public boolean isUseBars() {
    return useBars;
  }

  public void setUseBars(boolean useBars) {
    this.useBars = useBars;
  }

  /**
   * Players that no comparator in the list separates compare as 0, so they share a rank.
   */
  public Comparator<Player> getRankComparator(int round) {
    return new PlayersComperator(true, round);
  }

  /**
   * Adds strength and then toString as final tie-breakers, so distinct players get a strict order.
   */
  public Comparator<Player> getRankAndRatingComparator(int round) {
    return new PlayersComperator(false, round);
  }

  public boolean isScorePerSinglePoint() {
    return scorePerSinglePoint;
  }

  public void setScorePerSinglePoint(boolean scorePerSinglePoint) {
    this.scorePerSinglePoint = scorePerSinglePoint;
  }

  public int getScale() {
    return scale;
  }

  public void setScale(int scale) {
    this.scale = scale;
  }

  public int getStartScore1D() {
    return startScore1D;
  }

  public void setStartScore1D(final int startScore1d) {
    this.startScore1D = startScore1d;
  }

  /**
   * Returns true if player is regarded as a member of the top bar group. If recompute is true, the
   * startscore is recomputed, otherwise the startscore is taken from the player.
   * 
   * @param player
   * @param recompute
   * @return
   */
  public boolean isTopBarGroupMember(Player player, boolean recompute) {
    if (recompute) {
      // Both branches measure against the start score of topGroup, and >= means a player exactly
      // at that score counts as a member.
      return StartScore.compute(player, this) >= StartScore.compute(topGroup, this);
    } else {
      return player.getStartScore() >= StartScore.compute(topGroup, this);
    }
  }

  /**
   * Bottom bar group is determined by looking at the player's strength, not at results.
   * 
   * @param player
   * @return
   */
  public boolean isBottomBarGroupMember(Player player) {
    // The player is a member when the strength comparator (rating-based if useRating) places
    // bottomGroup at or before the player's strength.
    return Strength.getComparator(useRating).compare(bottomGroup, player.getStrength()) <= 0;
  }

  public boolean isUseRating() {
    return useRating;
  }

  public void setUseRating(boolean useRating) {
    this.useRating = useRating;
  }

  public boolean isDisableBars() {
    return disableBars;
  }

  public void setDisableBars(boolean disableBars) {
    this.disableBars = disableBars;
  }

  /**
   * Returns the minimum score delta that the user should be able to use for fine-tuning. Depends on
   * settings
   * 
   * @return
   */
  public int getMinScoreDelta() {
    // For example, with allowEditWeight on and scorePerSinglePoint on, the result is 1, and with
    // scorePerSinglePoint off it is 10. With allowEditWeight off, the result is 50 regardless of
    // scorePerSinglePoint.
    if (allowEditWeight) {
      return scorePerSinglePoint ? 1 : 10;
    } else {
      return 50;
    }
  }

  /**
   * An inner class, so compare reads the enclosing Rating's current comparators list and useRating
   * each time it runs.
   */
  private class PlayersComperator implements Comparator<Player>, Serializable {
    private boolean forRankOnly;
    private int round;

    public PlayersComperator(boolean forRankOnly, int round) {
      super();
      this.forRankOnly = forRankOnly;
      this.round = round;
      // The BaseComparator instances are shared, so building a comparator for another round
      // re-stamps them. The round set last is the one they use.
      for (BaseComparator comp : comparators) {
        comp.setRound(round);
      }
    }

    @Override
    public int compare(Player p1, Player p2) {
      // A player counts as not having played when marked preliminary or when hasPlayedAGame is
      // false for this round.
      boolean notPlayed1 = (p1.isPreliminary() || !p1.hasPlayedAGame(round));
      boolean notPlayed2 = (p2.isPreliminary() || !p2.hasPlayedAGame(round));
      Comparator<Strength> comp = Strength.getComparator(useRating);
      // first check if players have played a game
      if (notPlayed1 && !notPlayed2) {
        return 1;
      }
      if (!notPlayed1 && notPlayed2) {
        return -1;
      }
      if (notPlayed1 && notPlayed2) {
        return forRankOnly ? 0 : comp.compare(p1.getStrength(), p2.getStrength());
      }
      // then compare according to the chosen strategy
      for (BaseComparator bc : comparators) {
        int result = bc.compare(p1, p2);
        if (result != 0) {
          return result;
        }
      }
      // if still no result: compare strength
      if (!forRankOnly) {
        int result = comp.compare(p1.getStrength(), p2.getStrength());
        if (result == 0) {
          // Equal strength falls back to comparing toString text, so the order is deterministic.
          result = p1.toString().compareTo(p2.toString());
        }
        return result;
      } else {
        return 0;
      }
    }

  }
}
