/*
 * Table model over a list of game ids kept sorted by Game.BOARD_COMPARATOR, with one row per game.
 * In player-list mode, column 0 shows the round and a seventh column shows the points the chosen
 * player earned in that game; otherwise column 0 shows the board. Cells are formatted through the
 * tournament info and I18N held by the superclass, and each change to the list fires the matching
 * row event.
 */
package goblin.client.models;

import goblin.client.i18n.I18N;
import goblin.common.format.GameFormat;
import goblin.common.format.PlayerFormat;
import goblin.common.format.ResultFormat;
import goblin.common.format.ScoreFormat;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("serial")
public class GamesTableModel extends ShortInfoTableModel
{
    /**
     * Sorted by BOARD_COMPARATOR; addGame and updateGame depend on this order for binary search.
     */
    private List<Id<Game>> games;
    private boolean        playerList;
    /**
     * The player whose per-round points fill the points column; null leaves that column empty.
     */
    private Id<Player>     player;

    public GamesTableModel(boolean playerList, TournamentInfo tournamentInfo, I18N i18n)
    {
        this(playerList, tournamentInfo, false, i18n);
    }

    public GamesTableModel(boolean playerList, TournamentInfo tournamentInfo, boolean short_names, I18N i18n)
    {
        super(tournamentInfo, short_names, i18n);
        this.playerList = playerList;
        games = new ArrayList<Id<Game>>();
    }

    public void addGame(Id<Game> game)
    {
        // A non-negative result means a game comparing equal is already listed, so nothing is
        // added. Otherwise the result encodes the insertion point, e.g. -3 gives 2.
        int pos = Collections.binarySearch(games, game, Game.BOARD_COMPARATOR);
        if (pos < 0)
        {
            games.add(-pos - 1, game);
            fireTableRowsInserted(-pos - 1, -pos - 1);
        }
    }

    public void addGames(Collection<Id<Game>> games)
    {
        for (Id<Game> game : games)
        {
            addGame(game);
        }
    }

    public void removeGame(Id<Game> game)
    {
        // Found by equality rather than binary search, so this still works after the game's sort
        // key has changed.
        int index = games.indexOf(game);
        if (index >= 0)
        {
            games.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }

    public void updateGame(Id<Game> game)
    {
        // Moves a game whose sort key changed: it is taken out and put back where the comparator
        // now places it. The old place is found by id, as the changed key no longer sorts there.
        int pos = games.indexOf(game);

        if (pos >= 0)
        {
            games.remove(pos);

            int pos2 = -Collections.binarySearch(games, game, Game.BOARD_COMPARATOR) - 1;

            games.add(pos2, game);

            // Covers every row between the old and the new place, because all of them shifted; a
            // move from row 5 to row 2 updates rows 2 to 5.
            fireTableRowsUpdated(Math.min(pos, pos2), Math.max(pos, pos2));
        }
    }

    public void clear(boolean clearTournamentInfo)
    {
        if (clearTournamentInfo) setTournamentInfo(null);
        games.clear();
        // The player is reset too, so the points column stays empty until setPlayer is called
        // again.
        player = null;
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return games.size();
    }

    public int getColumnCount()
    {
        // The seventh column, points, exists only in player-list mode.
        return playerList ? 7 : 6;
    }

    public String getColumnName(int column, boolean shortName)
    {
        switch (column)
        {
        case 0:
            return getI18n().get(playerList ? "text.round" : "text.board");

        case 1:
            return getI18n().get("text.black");

        case 2:
            return getI18n().get("text.white");

        case 3:
            return getI18n().get("text.handicap");

        case 4:
            return getI18n().get("text.komi");

        case 5:
            return getI18n().get("text.result");

        case 6:
            return getI18n().get("text.points");

        default:
            return null;
        }
    }

    public String getColumnName(int column)
    {
        return getColumnName(column, false);
    }

    public String getShortColumnName(int column)
    {
        return getColumnName(column, true);
    }

    public boolean isNameColumn(int column, boolean shortName)
    {
        return (shortName && column == 1) || (!shortName && column == 2);
    }

    public Object getValueAt(int row, int column)
    {
        // Without tournament info no cell can be formatted, so every cell shows "####".
        if(getTournamentInfo() == null)
            return "####";
        
        Game g = games.get(row).getObject();
        Rating rating = (getTournamentInfo() != null ? getTournamentInfo().getProperties().getRating() : null);
        switch (column)
        {
        case 0:
            if (playerList)
            {
                return g.getRoundFrom();
            }
            else
            {
                // Board 0 shows as an empty cell.
                if (g.getBoard() != 0)
                    return g.getBoard();
                else
                    return null;
            }

        case 1:
            return PlayerFormat.formatPlayer(g.getBlack().getObject(), rating, false, false);

        case 2:
            // A game with nobody on the white side shows an empty cell here.
            if (g.isWhiteNobody())
                return null;

            return PlayerFormat.formatPlayer(g.getWhite().getObject(), rating, false, false);

        case 3:
            return GameFormat.formatHandicap(g, true, getI18n());

        case 4:
            return GameFormat.formatKomi(g, true, getI18n());

        case 5:
            return ResultFormat.formatResult(g.getResult(), getTournamentInfo(), getI18n());

        case 6:
            // Shows the points gained in this game's round: the player's score after that round
            // minus the score after the previous round. For example, 3 after round 4 and 2 after
            // round 3 shows 1. With no player, or for an unwanted game, the switch falls out and
            // returns null.
            if (player != null && !g.isUnwanted())
            {
                int round = g.getRoundFrom();
                return ScoreFormat.formatScore(player.getObject().getScore(round).getScore() - player.getObject().getScore(round - 1).getScore(), getTournamentInfo(), getI18n());
            }
        }

        return null;
    }

    public Game getGame(int row)
    {
        // Row -1, the no-selection value, gives null instead of an index error.
        if (row != -1)
            return games.get(row).getObject();

        return null;
    }

    public int findGame(Game game)
    {
        // Gives the row of the game's id, or -1 when the game is null or not listed.
        if (game != null)
            return games.indexOf(game.getId());

        return -1;
    }

    public Id<Player> getPlayer()
    {
        return player;
    }

    public void setPlayer(Id<Player> player)
    {
        // Fires no table event itself.
        this.player = player;
    }
}
