package de.fraunhofer.ipsi.ipsixq.ui.graphical.editor;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;
import javax.swing.text.ViewFactory;

/**------------------------------------------------------------------------\
|                                                                          |
| XQueryEditorKit					                                       |
|																		   |
|  EditorKit fuer die syntaxgefaerbte Anzeige von XQuery-Code    		    |
|                                                                          |
\*------------------------------------------------------------------------*/
public class XQueryEditorKit extends DefaultEditorKit {


	private XQueryContext context = new XQueryContext();
   	private ViewFactory viewFactory;



	/**
     * Leitet den ContentType, auf den sich
     * dieser EditorKit bezieht, ab
	 */
    public String getContentType() {
        return "text/xquery";
    }



    /**
     * Erstellt neuen XQueryEditorKit
      */
    public Object clone() {
        // The new kit builds its own XQueryContext and view factory, so it shares no state with
        // this kit.
        XQueryEditorKit kit = new XQueryEditorKit();
        return kit;
    }


    /**
     * Erstellt neues Document mit syntaxgefaerbter Anzeige von XQuery-Code
     */
    public Document createDefaultDocument() {
        // XQueryView casts its document to XQueryDocument, so this kit needs documents of that
        // type.
        return new XQueryDocument();
    }

    /**
     * Erstellt eine ViewFactory, die den Aufbau der Views kontrolliert
     */
    public final ViewFactory getViewFactory() {
        // Created on first request and then reused. It gets this kit's context, so views and
        // getStyleContext use the same styles.
        if (viewFactory == null) {
            viewFactory = new XQueryViewFactory(this.context);
        }
        return viewFactory;
    }

    public StyleContext getStyleContext(){
        return context;
    }
} // XQueryEditorKit
