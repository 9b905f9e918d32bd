/*
 * Three-column table of the players added to it, showing name, country and town in
 * Player.SORT_NAME order. Preliminary players are left out, and adding rows fires no table events.
 */
package goblin.client.models;

import goblin.client.i18n.I18N;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KnownPlayerModel extends ShortInfoTableModel
{
    /**
     * Runs parallel to players: index i in both lists refers to the same player, and this sorted
     * list is searched for insertion points.
     */
    private List<Id<Player>> playersIds;
    private List<Player>     players;

    public KnownPlayerModel(TournamentInfo tournamentInfo, I18N i18n)
    {
        this(tournamentInfo, false, i18n);
    }

    public KnownPlayerModel(TournamentInfo tournamentInfo, boolean short_names, I18N i18n)
    {
        super(tournamentInfo, short_names, i18n);
        playersIds = new ArrayList<Id<Player>>();
        players = new ArrayList<Player>();
    }

    public void addPlayers(Collection<Id<Player>> ids)
    {
        for (Id<Player> id : ids)
        {
            addPlayer(id.getObject());            
        }
    }

    private void addPlayer(Player player)
    {
        if (player.isPreliminary())
        {
            return;
        }

        // The binary search over the ids gives the insertion point, e.g. -1 means index 0. A match
        // inserts the player again next to its equal, so duplicates are kept.
        int i = Collections.binarySearch(playersIds, player.getId(), Player.SORT_NAME);

        if (i < 0)
        {
            i = -i - 1;
        }

        playersIds.add(i, player.getId());
        // Inserted at the same index as its id, so both lists stay aligned.
        players.add(i, player);
    }

    public int getRowCount()
    {
        return players.size();
    }

    public int getColumnCount()
    {
        return 3;
    }

    public String getShortColumnName(int column)
    {
        switch (column)
        {
        case 0:
            return getI18n().get("text.name");

        case 1:
            return getI18n().get("text.country");

        case 2:
            return getI18n().get("text.town");

        default:
            return null;
        }
    }

    public Object getValueAt(int row, int column)
    {
        switch (column)
        {
        case 0:
            // Returns the Player object itself rather than a string.
            return players.get(row);

        case 1:
            return players.get(row).getCountry();

        case 2:
            return players.get(row).getCity();
        default:
            return null;
        }
    }
}
