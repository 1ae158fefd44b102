/*
 * Builds an XML DOM document step by step with open, write and close calls, then serializes it
 * with the wrapper root element removed. All content goes under one wrapper element named by
 * THE_ROOT, created either by the named constructor or lazily by the first open. fCurrentElement
 * marks where new children and text go. fStack records each element that open created, so close
 * can unwind to the matching tag and move the insertion point back to its parent. With the
 * no-argument constructor, call setRoot before the first open, because the wrapper's name is fixed
 * when the wrapper is created.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.io.OutputStream;
import java.util.Stack;

import shade.distupgrade.com.glidesoft.util.xml.GlideAttributesImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

@GlideScriptable(
     name = "GlideMarkupWriter"
)

public class MarkupWriter {
     /**
      * The wrapper's name, set by setRoot; each writer has its own, which toString looks for.
      */
     private String THE_ROOT = "ZZROOTYY";
     /**
      * The DOM document that owns every element this writer creates; writeStream and toString
      * serialize it.
      */
     private Document fDocument;
     /**
      * Insertion point for open and write; it becomes null when close leaves a parent that is not
      * an element.
      */
     private Element fCurrentElement;
     /**
      * Wrapper element directly under the document; null until the named constructor or the first
      * open creates it.
      */
     private Element fRoot;
     /**
      * Elements created by open, most recent on top; elements reached with createNew false are
      * never pushed.
      */
     private Stack fStack;
     
     @GlideScriptable
     public MarkupWriter( String rootName ) {
          fDocument = XMLUtil.newDocument();
          fStack = new Stack();
          // The name must be set before the wrapper is created, because createElement fixes the
          // tag name at that moment.
          setRoot( rootName );
          fRoot = fDocument.createElement( THE_ROOT );
          fDocument.appendChild( fRoot );
          fCurrentElement = fRoot;
     }
     
     @GlideScriptable
     public MarkupWriter()
     {
         // Leaves fRoot and fCurrentElement null; open creates the wrapper on first use, so
         // setRoot can still change its name.
         fDocument = XMLUtil.newDocument();
         fStack = new Stack();
     }
     
     
     @GlideScriptable
     public void setRoot( String root ) {
          THE_ROOT = root;
     }
     
     
     @GlideScriptable
     public Element open( String tag ) {
          return open( tag, true );
     }
     
     
     public Element open( String tag, boolean createNew ) {
          boolean createIt = true;
          tag = ensureValid( tag );
          // Lazily creates the wrapper for writers built with the no-argument constructor.
          if( fRoot == null ) {
               fRoot = fDocument.createElement( THE_ROOT );
               fDocument.appendChild( fRoot );
               fCurrentElement = fRoot;
          }
          // With createNew false, the first element with this tag anywhere below the current
          // element, in document order, becomes current instead of a new one. A new element is
          // created only when none exists.
          if( !createNew ) {
               NodeList nl = fCurrentElement.getElementsByTagName( tag );
               if( nl != null && nl.getLength() >= 1 ) {
                    fCurrentElement = (Element)nl.item(0);
                    createIt = false;
               }
               else {
                    createIt = true;
               }
          }         
          if( createIt ) {                                  
               Element newElement = fDocument.createElement( tag );
               // When an earlier close left no element as current, new elements go back under the
               // wrapper.
               if( fCurrentElement != null) {
                    fCurrentElement.appendChild( newElement );
               }
               else {
                    fRoot.appendChild( newElement );
               }
            
               fCurrentElement = newElement;
               // Pushed so that a later close of this tag can find it.
               fStack.push( newElement );
          }
          return fCurrentElement;
     }

     @GlideScriptable
     public Element createElement( String tagName, String tagValue ) {
          Element answer = null;
          open( tagName );
          // A MarkupException from write or close is swallowed here, leaving answer null.
          try {
               // A nil value leaves the element with no text child.
               if( !StringUtil.nil( tagValue ) ) {
                    write ( tagValue );
               }
               answer = close( tagName );
          } 
          catch (MarkupException e) {
          	// squelch
          }
          return answer;
     }



     public Element createElement( String tag ) {
          open( tag );
          return close( tag );
     }

     public Element createElement( String name, int value ) {
		return createElement( name, Integer.toString( value ) );
     }


	@GlideScriptable
     public Element createElement( String name, Object value ) {
		return createElement( name, value.toString() );
     }
     

     
     @GlideScriptable
     public Element close( String tag ) {
          Element answer = null;
          // The name is cleaned the same way open cleaned it, so the stack search matches the tag
          // that was actually created.
          tag = ensureValid( tag );
          try {
               answer = closeWithException( tag );
          } 
          catch (MarkupException e) {
          	// An unmatched close is logged and null is returned rather than thrown.
          	Log.error( e );
          }
          return answer;
     }
 
 
     public Element closeWithException( String tag ) throws MarkupException { 
          try {
               Element temp;
               // Pops until a tag with this name is found, discarding any inner elements still
               // open. For example, open a, open b, close a pops b then a and leaves current at
               // a's parent. Unlike close, this method does not clean the tag name.
               do {
                    temp = (Element)fStack.pop();
               }
               while( !temp.getNodeName().equals( tag ) );
               Object o = temp.getParentNode();
               if( o instanceof Element ) {
                    fCurrentElement = (Element)temp.getParentNode();
               }
               else {
                    fCurrentElement = null;
               }
               return temp;
          } 
          catch( Exception e ) {
               throw new MarkupException( "Cannot close tag " + tag + " because it's not currently open" );
          }
          
     }
   
     
public void setAttributes( GlideAttributesImpl gaddrs ) {
          if( gaddrs == null ) {
               return;
          }
          // Each attribute is applied to the current element under its qualified name.
          for( int i=0; i<gaddrs.getLength(); i++ ) {
               String name = gaddrs.getQName(i);
               String value = gaddrs.getValue(i);
               setAttribute( name, value );
          }
     }

     public void setAttribute( String attribute, String value ) {
          setAttribute( fCurrentElement, attribute, value );
     }

     public void setAttribute( Element element, String attribute, int value ) {
         setAttribute( element, attribute, String.valueOf( value ) );
     }
     
     public void setAttribute( Element element, String attribute, boolean value ) {
         setAttribute( element, attribute, String.valueOf( value ) );
     }
     
     public void setAttribute( Element element, String attribute, String value ) {
          attribute = ensureValid( attribute );
          // A null value removes the attribute instead of setting it.
          if( value == null ) {
               element.removeAttribute( attribute );
          }
          else {
               element.setAttribute( attribute, value );
          }
     }

     public void setAttribute( String attribute, boolean value ) {
          setAttribute( attribute, Boolean.toString( value ) );
     }

     public void setAttribute( String attribute, int value ) {
          setAttribute( attribute, Integer.toString( value ) );
     }

     public void setAttribute( String attribute, long value ) {
          setAttribute( attribute, Long.toString( value ) );
     }

     public void setAttribute( String attribute, double value ) {
          setAttribute( attribute, Double.toString( value ) );
     }

     @GlideScriptable
     public Element write( String value ) throws MarkupException {
          if( fCurrentElement == null ) {
               throw new MarkupException( "Tried to write into a tag body, but didn't have an open tag" );
          }
          if( value == null ) {
               value = "";
          }
          // Text is merged only into a leading text child. For example, write a, then open and
          // close a child, then write b gives the text ab before the child, not after it.
          Node o = fCurrentElement.getFirstChild();
          if(( o != null) && (o instanceof Text )) {
               Text tx = (Text)o;
               tx.setData( tx.getData() + value );
          }
          else {
               Text tx = fDocument.createTextNode( value );
               fCurrentElement.appendChild( tx );
          }
          return fCurrentElement;     
     }
     
     

     public void writeStream( OutputStream stream ) {
          XMLUtil.writeStream( fDocument, stream );
     }

     // serializes the document and strips the artificial root wrapper
     @Override
     public String toString( ) {
          // The wrapper start tag is searched for as the bare name in angle brackets, with no
          // attributes; the substring starts past the name's length plus the two brackets. For
          // wrapper xml and <xml><a>b</a></xml>, this returns <a>b</a>.
          String wrapped = XMLUtil.toString( fDocument );
          int headStart = wrapped.indexOf( "<" + THE_ROOT + ">" );
          int headEnd = wrapped.indexOf( "</" + THE_ROOT + ">" );
          if(( headStart >= 0) && (headEnd >= 0) ) {
               return wrapped.substring( headStart + THE_ROOT.length() + 2, headEnd );
          }
          // If either wrapper tag is not found, an empty string is returned.
          return "";
     }
     
     private String ensureValid( String s ) {
          // Names that XMLUtil rejects are replaced by their cleaned form, so the element actually
          // created may differ from the name passed in.
          if( XMLUtil.isValidName( s ) ) {
               return s;
          }        
          else {
               return XMLUtil.cleanElementName( s );
          }
     }
          
	@GlideScriptable
	public Document getDocument(){
		return fDocument;
	}

	@GlideScriptable
	public void createElement(String name, float value) {
		createElement(name, Float.toString(value));
	}

	public void createElement(String name, long value) {
		createElement(name, Long.toString(value));
	}

     /**
      * @return Element
      */
     public Element getCurrentElement() {
          return fCurrentElement;
     }

     /**
      * Sets the currentElement.
      * @param currentElement The currentElement to set
      */
     public void setCurrentElement(Element currentElement) {
          // Moving the insertion point here does not touch the stack, so close still unwinds only
          // elements that open created.
          fCurrentElement = currentElement;
     }

}
