/*
 * Prints the known-player model as a captioned table: each print call sets the caption from the
 * model's print.registered text and alignment code 2 on the first three columns, then hands paging
 * and drawing to the inherited print.
 */
package goblin.client.print;

import goblin.client.models.KnownPlayerModel;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

public class KnownPlayers extends Table<KnownPlayerModel> {

    /**
     * new instance
     *
     * @param info information
     * @param model model
     * @param format page format
     */
    public KnownPlayers(TournamentInfo info, KnownPlayerModel model,
                        PageFormat format) {
        super(info, format);
        setModel(model);
    }

    public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
        setCaption(getModel().getI18n().get("print.registered"));
        getColumns().get(0).setAlignment(2);
        getColumns().get(1).setAlignment(2);
        getColumns().get(2).setAlignment(2);
        return super.print(g, format, pageIndex);
    }
}
