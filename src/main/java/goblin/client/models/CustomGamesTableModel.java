/*
 * A player-list games table with an extra leading column for the pairing type. The other columns
 * shift right by one and map to the superclass column one lower.
 */
package goblin.client.models;

import goblin.client.i18n.I18N;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Tournament.TournamentInfo;

@SuppressWarnings("serial")
public class CustomGamesTableModel extends GamesTableModel
{
    public CustomGamesTableModel(TournamentInfo tournamentInfo, I18N i18n)
    {
        this(tournamentInfo, false, i18n);
    }

    public CustomGamesTableModel(TournamentInfo tournamentInfo, boolean short_names, I18N i18n)
    {
        super(true, tournamentInfo, short_names, i18n);
    }

    /**
     * Keeps the superclass count of 7, so after the shift the superclass's last column, points, is
     * not shown.
     */
    public int getColumnCount()
    {
        return super.getColumnCount();
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
        case 0:
            return getI18n().get("text.type");
        default:
            return super.getColumnName(column - 1);
        }
    }

    public Object getValueAt(int row, int column)
    {
        Game game = getGame(row);
        switch (column)
        {
        case 0:
            return getI18n().get(game.getPairingType().toString());

        // Shows the span of rounds in place of the single round: a FORCED game gives its start
        // round, and any other game gives text like "2 - 4".
        case 1:
            if (game.getPairingType() == Game.PairingType.FORCED)
            {
                return game.getRoundFrom();
            }
            else
            {
                return String.format("%d - %d", game.getRoundFrom(), game.getRoundTo());
            }
        // Handicap and komi stay empty for unwanted games; for other games the case falls through
        // to the default.
        case 4:
        case 5:
            if (game.isUnwanted())
            {
                return null;
            }
        default:
            return super.getValueAt(row, column - 1);

        }
    }
}
