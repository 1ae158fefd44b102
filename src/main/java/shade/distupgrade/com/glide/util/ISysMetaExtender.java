package shade.distupgrade.com.glide.util;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * Extension point that lets a table contribute meta information for SysMeta requests.
 */
public interface ISysMetaExtender {
	
	//returns true if the extended table has the 
	//appropriate logic to handle SysMeta requests
	public boolean handles(String table);
	
	/*returns true if sealed methods are in place to protect the calculation
	 *of mappings of other extension points
	 */
	public boolean sealed();
	
	/*given a request, put the meta name-value pairs for it into the document
	 */
   public void generateMetaMap(HttpServletRequest request,Document document);

}
