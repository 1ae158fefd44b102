package shade.distupgrade.com.glide.util;

/**
 * Parameter Validator is a common interface for the  
 * security system to allow it to be plugged with external  
 * capabilities. The implementation of this interface should 
 * ensure that the value being passed into a UI Action,  
 * UI Page(or any other entity) does not tamper  
 * with the privilege level of an application or user. 
 *  
 */
public interface IParameterValidator {
	
	  /**
	   * Gets the parameter name together with its value, so a rule can depend on which parameter
	   * it is.
	   */
	  public boolean validateParameter(String key, String value);

}
