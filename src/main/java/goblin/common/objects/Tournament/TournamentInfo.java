package goblin.common.objects.Tournament;

import goblin.common.objects.Id;
import goblin.common.objects.IdentImpl;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TournamentInfo extends IdentImpl<TournamentInfo> implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final int TYPE = 24;

  private String name;
  private String location;
  private Date startDate;
  private Date endDate;
  private int rounds;
  private String mode;

  private boolean preliminaryDefault;

  private TournamentProperties properties;

  private Id<Player> joker;

  private List<Id<State>> states;

  private int ratingInvalidFrom;

  public TournamentInfo() {
    super(TournamentInfo.class);

    startDate = new Date();
    // Both fields start on one Date instance. The getters and setters only hand out and store
    // copies, so callers never change them.
    endDate = startDate;
    rounds = 5;
    mode = "";

    properties = new TournamentProperties(this);

    // Defaults to the id of Player.NOBODY.
    joker = Player.NOBODY.getId().clone();

    states = new ArrayList<Id<State>>();
    // Ensures one State id exists for each of the five default rounds.
    createDummyStates(rounds);
    // Integer.MAX_VALUE means no round has invalidated the rating. isRatingValid checks exactly
    // this value.
    ratingInvalidFrom = Integer.MAX_VALUE;
  }

  public Date getEndDate() {
    // Returns a copy so callers cannot change the stored date. Passing null to the setters throws
    // NullPointerException.
    return new Date(endDate.getTime());
  }

  public void setEndDate(Date endDate) {
    this.endDate = new Date(endDate.getTime());
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Date getStartDate() {
    return new Date(startDate.getTime());
  }

  public void setStartDate(Date startDate) {
    this.startDate = new Date(startDate.getTime());
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public int getRounds() {
    return rounds;
  }

  public void setRounds(int rounds) {
    // Trailing state ids are dropped when the round count is lowered, and new ones are created
    // when it is raised. Example: going from 5 to 3 keeps rounds 1-3; going from 3 to 5 adds
    // rounds 4 and 5.
    this.rounds = rounds;
    // remove all state IDs if number of rounds is lowered
    while (states.size() > rounds) {
      states.remove(states.size() - 1);
    }
    createDummyStates(rounds);
  }

  public boolean isPreliminaryDefault() {
    return preliminaryDefault;
  }

  public void setPreliminaryDefault(boolean preliminaryDefault) {
    this.preliminaryDefault = preliminaryDefault;
  }

  public TournamentProperties getProperties() {
    return properties;
  }

  public void setProperties(TournamentProperties properties) {
    this.properties = properties;
  }

  /**
   * Scans downward from the last round. Example: with 5 rounds and rounds 1-3 paired, this returns
   * 3. It returns 0 when no round is paired.
   */
  public int getMaximumPairedRound() {
    int round;
    for (round = rounds; round > 0 && !getState(round).isPaired(); round--)
      ;
    return round;
  }

  /**
   * Returns true if the given player is in the top bar
   * 
   * @param player
   * @param recompute
   * @return true if player is in top bar group
   */
  public boolean isTopBarGroupMember(Player player, boolean recompute) {
    return properties.getRating().isTopBarGroupMember(player, recompute);
  }

  /**
   * Returns true if the given player is in the bottom bar
   * 
   * @param player
   * @return true if player is in bottom bar group
   */
  public boolean isBottomBarGroupMember(Player player) {
    return properties.getRating().isBottomBarGroupMember(player);
  }

  public Id<Player> getJoker() {
    return joker;
  }

  public void setJoker(Id<Player> joker) {
    this.joker = joker;
  }

  /**
   * Retrieves state for given round, creating it if it does not exist yet.
   * 
   * @param round
   * @return state of round
   */
  public State getState(int round) {
    // round must be at least 1; 0 or less makes the get below throw. A round beyond getRounds()
    // grows the list past the round count.
    createDummyStates(round);
    return states.get(round - 1).getObject();
  }

  /**
   * Sets the state for its round. If an id has been set before, it is overwritten.
   * 
   * @param state
   */
  public void setState(State state) {
    createDummyStates(state.getRound());
    // Replaces whatever id was stored for that round, creating earlier rounds first if needed.
    states.set(state.getRound() - 1, state.getId());
  }

  /**
   * Creates State objects for all rounds up to the given one that have none yet.
   * 
   * @param toRound
   */
  private void createDummyStates(int toRound) {
    while (states.size() < toRound) {
      // The new state takes the next round number, so inserting at round - 1 always appends.
      State s = new State(getId(), states.size() + 1);
      states.add(s.getRound() - 1, s.getId());
    }
  }

  /**
   * Returns true if no changes have been made to the current tournament that render the ratings
   * invalid.
   * 
   * @return
   */
  public boolean isRatingValid() {
    return ratingInvalidFrom == Integer.MAX_VALUE;
  }

  public void setRatingInvalidFrom(int ratingInvalidFrom) {
    this.ratingInvalidFrom = ratingInvalidFrom;
  }

  public int getRatingInvalidFrom() {
    return ratingInvalidFrom;
  }

  @Override
  public int getType() {
    return TYPE;
  }

  @Override
  public void fillIdList(List<Id<? extends Identifiable>> ids) {
    addIdToList(getId(), ids);
    addIdToList(joker, ids);
    // Collects the own id, the joker and every state id, including states only created as
    // placeholders.
    for (int i = 0; i < states.size(); i++) {
      addIdToList(states.get(i), ids);
    }
  }

  @Override
  public void replaceId(HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> replaceMap) {
    super.replaceId(replaceMap);
    joker = findId(joker, replaceMap);
    for (int i = 0; i < states.size(); i++) {
      states.set(i, findId(states.get(i), replaceMap));
    }
  }

}
