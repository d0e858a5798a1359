/*
 * Loads the bundled help page once, when the class is loaded, and shows it in a read-only HTML
 * pane inside a scroll pane. The static block reads the resource line by line and replaces the
 * "#version#" placeholder with Applet.version. The constructor fills the pane before it builds the
 * layout, then sizes the window to 900x800 and centers it on screen.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.Applet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Logger;

public class HelpFrame extends JFrame 
{
    private static final Logger log = Logger.getLogger(HelpFrame.class);
    
	/**
	 * Set in the static block's finally clause, so the final field is assigned even when reading
	 * fails. In that case it holds whatever lines were read before the error.
	 */
	private static final String   HELP_TEXT;
	private JEditorPane pane = new JEditorPane();
	private JScrollPane scrollPane = new JScrollPane( pane );

	
	static
	{
	    StringBuilder stringBuilder = new StringBuilder("");
	    try
	    {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(HelpFrame.class.getResourceAsStream("/bkg/adressenbatch/view/help.html"),"UTF-8"));
	        try
	        {
	            // A platform line separator is appended after every line, including the last one.
	            String ls = System.getProperty("line.separator");
	            String line;
	            while ((line = reader.readLine()) != null) 
	            {
	                stringBuilder.append(line);
	                stringBuilder.append(ls);
	            }
	        }
	        finally
	        {
	            reader.close();
	        }
	    }
	    catch (IOException e)
	    {
	        // Only the message is logged and no dialog is shown, so the help window may open with
	        // partial or empty content.
	        log.error(e.getMessage());
	    }
	    finally
	    {
	        HELP_TEXT = stringBuilder.toString().replace("#version#", Applet.version);
	    }
	}
    
	
	public HelpFrame() throws HeadlessException 
	{
		super("Hilfe");
		help();
		createLayout();
		setSize(900,800);
		setLocationRelativeTo(null);
	}
	
	
	private void createLayout()
	{
		this.scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		Container content = this.getContentPane();
		       	content.setLayout(new BorderLayout(5,5));
		       	content.add(this.scrollPane,BorderLayout.CENTER);
	}
	
	
	private void help()
	{
		this.pane.setEditorKit(new HTMLEditorKit()
	    {
		    // The parser is created through reflection. If that throws anything, the error is
		    // swallowed and null is returned.
		    protected Parser getParser()
		    {
			    try
		        {    
			    	Class<?> c =  Class.forName("javax.swing.text.html.parser.ParserDelegator");
		            return   (Parser)c.newInstance();
			    }
		        catch (Throwable e) {}
		        return null;
		    }
	    });
		this.pane.setEditable(false);
		this.pane.setContentType("text/html");
		this.pane.setText( HELP_TEXT );
	}
}
