package bkg.adressenbatch.io;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.JTextField;

/**
 * Nimmt eine auf das Textfeld gezogene Datei an, traegt ihren Pfad ein und loest die Aktion des
 * Feldes aus, wie nach Eingabe des Pfads und Enter.
 */
public class FileDropHandler extends DropTarget
{
    private final JTextField field;

    public FileDropHandler(JTextField field)
    {
        this.field = field;
    }

    @Override
    public synchronized void drop(DropTargetDropEvent event)
    {
        try
        {
            event.acceptDrop(DnDConstants.ACTION_COPY);
            List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            if (!files.isEmpty())
            {
                field.setText(((File) files.get(0)).getAbsolutePath());
                field.postActionEvent();
            }
            event.dropComplete(true);
        }
        catch (Exception e)
        {
            event.dropComplete(false);
        }
    }
}
