package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ParamString is a tool for producing strings where one or more parts of the
 * string are to be replaced with a dynamically determined parameter value.
 * Parameter syntax is of the following form: "${parameterName}". Parameter
 * values may be supplied during object construction, with setParameter(s),
 * or when resolving, using your own map or an array of positional values
 * (bound to ${1}, ${2}, ...).
 */
@GlideScriptable(name = "GlideParamString")
public class ParamString {

	/**
	 * Captures everything up to the first '}'. "${}" has no name and stays literal, and nested
	 * braces are not supported.
	 */
	protected static final Pattern PARAM_PATTERN = Pattern.compile("\\$\\{([^\\}]+)\\}",Pattern.MULTILINE | Pattern.DOTALL);

	protected StringBuffer fPattern;
	protected Map fParams;
	private ArrayList fParameterValidators = new ArrayList();
	private HashMap fInvalidParameters = new HashMap();

	public ParamString() {
		this("", null, null, null, null, null, null);
	}

	public ParamString(String pattern) {
		this(pattern, null, null, null, null, null, null);
	}

	public ParamString(String pattern, String name1, Object param1) {
		this(pattern, name1, param1, null, null, null, null);
	}

	public ParamString(String pattern, String name1, Object param1, String name2, Object param2) {
		this(pattern, name1, param1, name2, param2, null, null);
	}

	/**
	 * pattern: the pattern containing the ${name} parameters to be resolved
	 * 
	 * nameX: the name of the X'th key-value-pair to be bound to an explicit parameter's value (ie. "name" in ${name})
	 * 
	 * paramX: the value of the X'th key-value-pair to be bound to an explicit parameter's value (ie. "value" in ${name})
	 * 
	 */
	public ParamString(String pattern, String name1, Object param1, String name2, Object param2, String name3, Object param3) {
		fPattern = new StringBuffer(pattern);
		fParams = new HashMap();
		// Pairs with a null name or a null value are skipped silently, whereas setParameter
		// throws.
		if (name1 != null && param1 != null)
			fParams.put(name1, param1);
		if (name2 != null && param2 != null)
			fParams.put(name2, param2);
		if (name3 != null && param3 != null)
			fParams.put(name3, param3);
	}

	public void appendLine(String line) {
		fPattern.append(line);
		fPattern.append('\n');
	}

	/**
	 * Appends the supplied str to the string being constructed.
	 * 
	 * @param str
	 */
	@GlideScriptable
	public void append(String str) {
		fPattern.append(str);
	}

	/**
	 * This method sets the name and value of a single explicit parameter. <b>Note:</b> If the value cannot be represented in String form
	 * (via the {@link Object#toString()} method), results are undefined.
	 * 
	 * @param name
	 * @param value
	 */
	public void setParameter(String name, Object value) {
		if (name == null)
			throw new IllegalArgumentException("Parameter name may not be null!");
		if (value == null)
			throw new IllegalArgumentException("Parameter value may not be null!");
		// The string form is stored at once, so later changes to a mutable value are not seen.
		// Values given to the constructor or addParameters are converted only at resolve time.
		fParams.put(name, value.toString());
	}

	public void setParameter(String name, long value) {
		if (name == null)
			throw new IllegalArgumentException("Parameter name may not be null!");
		setParameter(name, new Long(value));
	}
	
	public void setParameter(String name, boolean value) {
		if (name == null)
			throw new IllegalArgumentException("Parameter name may not be null!");
		setParameter(name, new Boolean(value));
	}

	/**
	 * This method replaces all explicit parameters with those in the supplied map. <b>Note:</b> If a value cannot be represented in String form
	 * (via the {@link Object#toString()} method), results are undefined.
	 * 
	 * @param map
	 */
	public void setParameters(Map map) {
		// Called with a null map, this clears all explicit parameters.
		fParams = new HashMap();
		addParameters(map);
	}

	public void addParameters(Map map) {
		if (map == null)
			return;
		// Entries in map overwrite explicit parameters of the same name.
		fParams.putAll(map);
	}

	public String resolve() {
		return resolve((Map) null); // forces compile to treat in explicit null as
		// map, not array!
	}

	/**
	 * This method is used for the "emulated numbered parameter" functionality
	 * mentioned in the class description. Parameters will be numbered 1-N based
	 * on their order in the array.
	 * 
	 * Allows using ${1}, ${2}, etc. after setting parameters ${1}->params[0],
	 * ${2}->params[1], etc.
	 * 
	 * @param params
	 * @return
	 */
	public String resolve(String[] params) {
		Map mapParams = new HashMap();
		// Positions are 1-based: {"a", "b"} binds ${1} to "a" and ${2} to "b".
		for (int i = 1; i <= params.length; i++) {
			mapParams.put(i + "", params[i - 1]);
		}
		return resolve(mapParams);
	}

	/**
	 * This method resolves parameters based on the explicit parameters set at
	 * construction time/with {@link #setParameters(Map)}, as well as those
	 * specified in the supplied map, which take precedence.
	 * 
	 * @param params
	 * @return
	 */
	public String resolve(Map params) {
		StringBuffer result = new StringBuffer();
		String ps = fPattern.toString();
		Matcher mat = PARAM_PATTERN.matcher(ps);
		while (mat.find()) {
			String paramName = mat.group(1);
			String paramValue;
			// A name found in neither map resolves to the empty string, and validators see that
			// empty value.
			paramValue = getParameter(params, paramName);
			// Validation runs on every resolve, including toString. Failures are only recorded
			// here, and only resolveValidated throws them.
			if (!validateParameter(paramName, paramValue)) {
				fInvalidParameters.put(paramName, paramValue);
			}
			// TODO - look into using mat.quoteReplacement for this
			// escape any $'s and \'s in the replacement value so that
			// it is inserted literally
			paramValue = paramValue.replaceAll("\\\\", "\\\\\\\\");
			paramValue = paramValue.replaceAll("\\$", "\\\\\\$");
			mat.appendReplacement(result, paramValue);
		}
		mat.appendTail(result);
		return result.toString();
	}

	/**
	 * Exposes the list of expected named parameters without any value resolution.
	 * */
	public ArrayList getExpectedParameters() {
		// There is one entry per occurrence, in pattern order, so a name used twice is listed
		// twice.
		ArrayList al = new ArrayList();
		String ps = fPattern.toString();
		Matcher mat = PARAM_PATTERN.matcher(ps);
		while (mat.find()) {
			String paramName = mat.group(1);
			al.add(paramName);
		}
		return al;
	}
	
	/**
	 * Resolves this ParamString and throws an {@link InvalidParameterException} if any of the parameters
	 * do not pass all of the registered IParameterValidators. Otherwise, if the {@link ParamString} does not
	 * have any IParameterValidators registered, or if all registered validators pass on every parameter,
	 * the resolved string is returned.
	 * 
	 * @return
	 * @throws InvalidParameterException
	 */
	public String resolveValidated() throws InvalidParameterException {
		// Reset first so that failures recorded by earlier resolve or toString calls don't leak
		// into this result.
		fInvalidParameters = new HashMap();
		String resolved = resolve();
		if (fInvalidParameters.size() > 0) {
			throw new InvalidParameterException(fInvalidParameters);
		}
		return resolved;
	}

	private boolean validateParameter(String name, String value) {
		if (fParameterValidators.size() == 0) return true;
		for (int i=0; i < fParameterValidators.size(); i++) {
			IParameterValidator pv = (IParameterValidator)fParameterValidators.get(i);
			// The first failing validator decides, and later validators are not consulted for that
			// value.
			if (!pv.validateParameter(name, value)) return false;
		}
		return true;
	}

	/**
	 * Registers validator with ParamString. Any previously registered validators
	 * will not be removed.
	 * 
	 * If the ParamString instance has one or more IParameterValidators registered, the
	 * {@link #resolveValidated()} method should be used to generate output (rather than
	 * {@link #resolve()}). The regular {@link #resolve()} method will resolve the supplied
	 * string regardless of whether the parameters pass validation - you still need to use
	 * {@link #resolveValidated()} to catch whether parameters pass or fail validation. 
	 * 
	 * @param validator
	 */
	public void registerParameterValidator(IParameterValidator validator) {
		fParameterValidators.add(validator);
	}

	// Utility Methods
	// ---------------
	/**
	 * Returns the unresolved pattern.
	 */
	public String pattern() {
		return fPattern.toString();
	}

	/**
	 * Returns the resolved string. Same as calling resolve()
	 */
	@Override
	public String toString() {
		// Each call re-resolves the pattern and runs the validators.
		return resolve();
	}

	// Internal Methods
	// ----------------
	protected String getParameter(Map params, String name) {
		// Values in the supplied map win over explicit parameters. A null value there falls
		// through to the explicit one.
		Object obj = null;
		if (params != null)
			obj = params.get(name);
		if (obj == null)
			obj = fParams.get(name);
		return obj == null ? "" : obj.toString();
	}

}
