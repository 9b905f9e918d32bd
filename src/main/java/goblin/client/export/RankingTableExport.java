package goblin.client.export;

import goblin.client.i18n.I18N;
import goblin.client.subcontroller.ControllerServerBridge;
import goblin.common.format.GameFormat;
import goblin.common.format.PlayerFormat;
import goblin.common.format.ResultFormat;
import goblin.common.format.ScoreFormat;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;
import goblin.common.objects.Tournament.Ranking.BaseComparator;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Export current ranking to an XML document for a selected round.
 *
 */
public class RankingTableExport {
    /** Tournament information. */
    private TournamentInfo info;

    /** Players for this round. */
    private List<Player> players;

    /** Games of all players. */
    private List<Game> games;

    /** Round to export. */
    private int round;

    /** i18n. */
    private I18N i18n;

    /**
     * Initialize from information and tournament information.
     *
     * @param main Controller for access to sub-objects
     * @param round Round to export
     * @param i18n i18n
     */
    public RankingTableExport(final ControllerServerBridge main, final int round, final I18N i18n) {
        // Players come from getPlayers(false), and the games list is built once here. Later
        // changes to the controller's data do not reach this export.
        this.round = round;
        info = main.getSubTournaments().getInfo();
        this.i18n = i18n;

        players = new ArrayList<>();
        for (Id id : main.getSubPlayers().getPlayers(false)) {
            players.add((Player) id.getObject());
        }

        games = new ArrayList<>();
        for (Id id : main.getSubGames().getAllGames()) {
            games.add((Game) id.getObject());
        }

        // Players are sorted by their order in the export round. exportResults relies on this
        // sequence to decide which rows show a rank.
        Collections.sort(players, new OrderComp());
    }

    /**
     * @return The generated document.
     * @throws ParserConfigurationException Covered runtime exception which indicates a major problem
     */
    public Document exportToXml() throws ParserConfigurationException {
        // Structure: tournamentResults holds tournamentInfo followed by results. Info comes first
        // so its scores headers precede the player rows.
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        final Element root = doc.createElement("tournamentResults");
        doc.appendChild(root);

        exportTournamentInfo(root);
        exportResults(root, info.getProperties().getRating());
        return doc;
    }

    /**
     * Export all results of tournament for ranking table view.
     *
     * @param root Root element.
     * @param rating Information about rating.
     */
    private void exportResults(final Element root, final Rating rating) {
        final Element results = root.getOwnerDocument().createElement("results");
        root.appendChild(results);

        // Preliminary players are skipped. A rank is shown for the first entry or when it differs
        // from the previous list entry, so tied players show it once. The previous entry counts
        // even when it was skipped as preliminary.
        for (int p = 0; p < players.size(); p++) {
            if (players.get(p).isPreliminary()) {
                continue;
            }
            exportPlayer(results, players.get(p), rating,
                    p == 0 || players.get(p).getScore(round).getRank()
                            != players.get(p - 1).getScore(round).getRank());
        }
    }

    /**
     * Export one player to results.
     *
     * @param results Results node to add to.
     * @param player Player
     * @param rating Information about rating.
     * @param showRank Indicate whether rank is shown
     */
    private void exportPlayer(final Element results, final Player player, final Rating rating,
            final boolean showRank) {
        final Element pl = results.getOwnerDocument().createElement("player");
        results.appendChild(pl);

        final Score score = player.getScore(round);
        addProperty(pl, "name", PlayerFormat.formatPlayer(player, rating, true, true));
        addProperty(pl, "country", PlayerFormat.formatCountry(player, true));
        addProperty(pl, "club", PlayerFormat.formatCity(player, true));
        String check;
        if (rating.isUseRating()) {
            check = String.format("%d (%s)", player.getStrength().getRating(),
                    player.getStrength().toString());
        } else {
            check = player.getStrength().toString();
        }
        addProperty(pl, "strength", check);
        addProperty(pl, "strengthRating", Integer.toString(player.getStrength().getRating()));
        addProperty(pl, "strengthLit", player.getStrength().toString());
        // The value is zero-padded for sorting and the display is space-padded. For example, order
        // 7 gives "0007" and "   7".
        addProperty(pl, "order", String.format("%04d", score.getOrder()),
                String.format("% 4d", score.getOrder()));
        // Without showRank no displayValue is written, which leaves tied ranks blank in the
        // display.
        addProperty(pl, "rank", Integer.toString(score.getRank()),
                showRank ? Integer.toString(score.getRank()) : null);
        // Points exclude the round 0 score. For example, a score of 5 in the round and 2 at round
        // 0 give 3.
        addProperty(pl, "points",
                ScoreFormat.formatScore(score.getScore() - player.getScore(0).getScore(), info, i18n));
        addProperty(pl, "victories", ScoreFormat.formatScore(score, "comparator.Victories", // NON-NLS
                info, i18n));

        exportScore(pl, score);
        exportGames(pl, player, rating);
    }

    /**
     * Export the results of the player for all rounds up to the selected one.
     *
     * @param pl Player node.
     * @param player Player
     * @param rating Information about rating.
     */
    private void exportGames(final Element pl, final Player player, final Rating rating) {
        // Rounds 1 to round inclusive each get a round element, even without a game. This means
        // every player has the same number of entries.
        for (int r = 1; r <= round; r++) {
            Game game = null;
            for (Game gm : games) {
                // The first matching game wins, and unwanted games are never exported.
                if (gm.isPlayersGame(player.getId()) && !gm.isUnwanted() && gm.isRound(r)) {
                    game = gm;
                    break;
                }
            }

            exportGame(pl, player, game, rating, r);
        }
    }

    /**
     * Export a single game.
     *
     * @param root Parent node.
     * @param player Current player.
     * @param game Game from perspective of current player.
     * @param rating Information about rating.
     * @param gameRound The game round.
     */
    private void exportGame(final Element root, final Player player, final Game game, final Rating rating,
            final int gameRound) {
        final Element rnd = root.getOwnerDocument().createElement("round");
        root.appendChild(rnd);

        rnd.setAttribute("value", String.format("%04d", gameRound));
        rnd.setAttribute("displayValue", Integer.toString(gameRound));

        // Children are always appended in the order black, white, settings, result.
        final Element black =
                (Element) rnd.appendChild(root.getOwnerDocument().createElement("black"));
        final Element white =
                (Element) rnd.appendChild(root.getOwnerDocument().createElement("white"));
        final Element gameInfo =
                (Element) rnd.appendChild(root.getOwnerDocument().createElement("settings"));
        final Element result =
                (Element) rnd.appendChild(root.getOwnerDocument().createElement("result"));

        if (game != null) {
            black.setAttribute("name",
                    PlayerFormat.formatPlayer(game.getBlack().getObject(), rating, false, false));
            white.setAttribute("name",
                    PlayerFormat.formatPlayer(game.getWhite().getObject(), rating, false, false));
            gameInfo.setAttribute("handicap", GameFormat.formatHandicap(game, true, i18n));
            gameInfo.setAttribute("komi", GameFormat.formatKomi(game, true, i18n));

            result.setAttribute("game", ResultFormat.formatResult(game, info, i18n));
            result.setAttribute("short", ResultFormat.formatResult(game, player.getId(),
                    getOpponent(game, player), true, false, i18n));
            String egf = ResultFormat.formatResult(game, player.getId(), getOpponent(game, player), false,
                    false, i18n);
            // Results containing "+!" or "-!" are reduced to "0+" or "0-" in the egf attribute.
            if (egf.contains("+!")) { // NON-NLS
                egf = "0+"; // NON-NLS
            } else if (egf.contains("-!")) { // NON-NLS
                egf = "0-"; // NON-NLS
            }
            result.setAttribute("egf", egf);

        } else {
            // Empty attributes keep the element layout identical to rounds that have a game.
            black.setAttribute("name", "");
            white.setAttribute("name", "");
            gameInfo.setAttribute("handicap", "");
            gameInfo.setAttribute("komi", "");

            result.setAttribute("game", "");
            result.setAttribute("short", "");
            result.setAttribute("long", "");
            result.setAttribute("egf", "");
        }
    }

    /**
     * Get order number of opponent.
     *
     * @param game Game
     * @param player Player
     * @return Order number of opponent
     */
    private int getOpponent(final Game game, final Player player) {
        // If the player is black in a game that is not real, the opponent order is 0. Whenever the
        // player is not black, black's order is returned.
        if (game.getBlack().equals(player.getId())) {
            if (game.isReal()) {
                return game.getWhite().getObject().getScore(round).getOrder();
            } else {
                return 0;
            }
        }

        return game.getBlack().getObject().getScore(round).getOrder();
    }

    /**
     * Export the scores of a player for each comparator.
     *
     * @param pl Player node
     * @param score Score information to add.
     */
    private void exportScore(final Element pl, final Score score) {
        // Order numbers start at 1 and follow comparator order. They match the "scores" properties
        // written by exportTournamentInfo.
        int order = 1;
        for (BaseComparator comp : info.getProperties().getRating().getComparators()) {
            final Element scr = pl.getOwnerDocument().createElement("score");
            pl.appendChild(scr);
            scr.setAttribute("order", Integer.toString(order));
            scr.setAttribute("value", ScoreFormat.formatScore(score, comp, info, i18n));
            order++;
        }
    }

    /**
     * Export general tournament information.
     *
     * @param root Root node.
     */
    private void exportTournamentInfo(final Element root) {
        final Element inf = root.getOwnerDocument().createElement("tournamentInfo");
        root.appendChild(inf);

        // The value is year-month-day for sorting, and the display uses the locale's medium date
        // format.
        final String pattern = "%1$tY-%1$tm-%1$td"; // NON-NLS
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, i18n.getLocale());

        addProperty(inf, "name", info.getName());
        addProperty(inf, "location", info.getLocation());
        addProperty(inf, "mode", info.getMode());
        addProperty(inf, "rounds", Integer.toString(info.getRounds()));
        addProperty(inf, "round", Integer.toString(round));
        addProperty(inf, "dateStart", String.format(pattern, info.getStartDate()),
                dateFormat.format(info.getStartDate()));
        addProperty(inf, "dateEnd", String.format(pattern, info.getEndDate()),
                dateFormat.format(info.getEndDate()));
        addProperty(inf, "komi", Double.toString(info.getProperties().getHandicap().getKomi()));

        int order = 1;
        // Each scores property maps an order number to a comparator name, which links it to the
        // player score elements.
        for (BaseComparator comp : info.getProperties().getRating().getComparators()) {
            addProperty(inf, "scores", Integer.toString(order), comp.toString());
            order++;
        }
    }

    /**
     * Add property node.
     *
     * @param node Node to add typed property to.
     * @param name Name (title) of the property.
     * @param value Value of the property.
     */
    private void addProperty(final Element node, final String name, final String value) {
        addProperty(node, name, value, null);
    }

    /**
     * Add property node.
     *
     * @param node Node to add typed property to.
     * @param name Name (title) of the property.
     * @param value Value of the property (unformatted)
     * @param displayValue Display value of the property (must be parsable)
     */
    private void addProperty(final Element node, final String name, final String value,
            final String displayValue) {
        final Element p = node.getOwnerDocument().createElement("property");
        node.appendChild(p);

        p.setAttribute("name", name);
        p.setAttribute("value", value);
        // A null displayValue means the attribute is left out entirely rather than written as
        // empty.
        if (displayValue != null) {
            p.setAttribute("displayValue", displayValue);
        }
    }

    /**
     * Comparator to compare the orderings of two players.
     *
     */
    private class OrderComp implements Comparator<Player> {
        @Override
        public int compare(final Player p, final Player q) {
            // Sorts ascending by order in the export round, so lower order numbers come first.
            return p.getScore(round).getOrder() - q.getScore(round).getOrder();
        }
    }
}
