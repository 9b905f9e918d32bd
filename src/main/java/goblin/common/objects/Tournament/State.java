/*
 * Records one round's progress in a tournament: the owning tournament's Id, the round number,
 * paired and accounted flags, a comment and a top-group border. fillIdList and replaceId expose
 * and remap the Ids it holds, its own and the tournament's. equals compares the tournament, round,
 * both flags and the comment, and hashCode uses only the tournament and round, which equals also
 * compares.
 */
package goblin.common.objects.Tournament;

import goblin.common.objects.Id;
import goblin.common.objects.IdentImpl;
import goblin.common.objects.Identifiable;

import java.util.HashMap;
import java.util.List;

public class State extends IdentImpl<State> {
  private static final long serialVersionUID = 1L;

  /**
   * Returned by getType as this object kind's type code.
   */
  public static final int TYPE = 28;

  private Id<TournamentInfo> tournament;
  private int round;
  private boolean paired;
  private boolean accounted;
  private String comment;
  private int topGroupBorder;

  public State() {
    // Builds a state for round 0 that refers to a freshly created TournamentInfo Id.
    this(new Id<TournamentInfo>(TournamentInfo.class), 0);
  }

  public State(Id<TournamentInfo> tournament, int round) {
    super(State.class);
    this.tournament = tournament;
    this.round = round;
  }

  public boolean isPaired() {
    return paired;
  }

  public void setPaired(boolean paired) {
    this.paired = paired;
  }

  public int getRound() {
    return round;
  }

  public boolean isAccounted() {
    return accounted;
  }

  public void setAccounted(boolean accounted) {
    // Throws if accounted is true while paired is false, so call setPaired(true) before accounting
    // a round. The flag is left as it was then.
    if (accounted && !paired) {
      throw new IllegalArgumentException(
          "A round can't be taken into account without having paired the players first");
    }
    // Clearing the flag (false) is always accepted, since the check only fires when setting true.
    this.accounted = accounted;
  }

  public Id<TournamentInfo> getTournament() {
    return tournament;
  }

  public void setTournament(Id<TournamentInfo> tournament) {
    this.tournament = tournament;
  }

  @Override
  public int getType() {
    return TYPE;
  }

  public void setRound(int round) {
    this.round = round;
  }

  @Override
  public void fillIdList(List<Id<? extends Identifiable>> ids) {
    // Lists this state's own Id first, then the tournament Id it references.
    addIdToList(getId(), ids);
    addIdToList(tournament, ids);
  }

  @Override
  public void replaceId(HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> replaceMap) {
    super.replaceId(replaceMap);
    // Swaps the tournament reference through the map after the inherited Ids have been handled.
    tournament = findId(tournament, replaceMap);
  }

  @Override
  public String toString() {
    return String.format("State: round %d, paired is %b, accounted is %b", round, paired, accounted);
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  @Override
  public boolean equals(Object o2) {
    // Comments match when both are null or both are equal strings. A null on only one side makes
    // the states unequal. The Id and topGroupBorder are not compared.
    if (o2 instanceof State) {
      State s2 = (State) o2;
      return tournament.equals(s2.tournament)
          && round == s2.round
          && paired == s2.paired
          && accounted == s2.accounted
          && ((comment != null && comment.equals(s2.comment)) || (comment == null && s2.comment == null));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Built from fields that equals compares, so equal states hash alike.
    return 31 * tournament.hashCode() + round;
  }

  public int getTopGroupBorder() {
    return topGroupBorder;
  }

  public void setTopGroupBorder(int topGroupBorder) {
    this.topGroupBorder = topGroupBorder;
  }
}
