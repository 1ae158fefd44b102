package shade.distupgrade.org.json;

/**
 * JSONStringer provides a quick and convenient way of producing JSON text.
 * The texts produced strictly conform to JSON syntax rules. No whitespace is
 * added, so the results are ready for transmission or storage. Each instance of
 * JSONStringer can produce one JSON text.
 * <p>
 * A JSONStringer instance provides a <code>value</code> method for appending
 * values to the
 * text, and a <code>key</code>
 * method for adding keys before values in objects. There are <code>array</code>
 * and <code>endArray</code> methods that make and bound array literals, and
 * <code>object</code> and <code>endObject</code> methods which make and bound
 * object literals. This is all you need to produce a JSON text.
 * <p>
 * A JSON text must contain at least one top level array or object.
 * The corresponding end method closes the array or object.
 * <pre>
 * JSONStringer w = new JSONStringer();
 * w.array();
 *     w.object();
 *         w.key("foo").value(1);
 *         w.key("bar").value("baz");
 *     w.endObject();
 * w.endArray();
 * String text = w.toString();
 * </pre>
 */
public class JSONStringer {
	
    /** The comma flag determines if a comma should be output before the next value. */
    private boolean comma;

    /** The current mode. Values:
     * 'a' (array),
     * 'd' (done),
     * 'i' (initial),
     * 'k' (object key),
     * 'o' (object).
     */
    private char mode;

    /** The output data, containing at most one top-level array or object. */
    private StringBuffer sb;

    /** Stack of the open array and object scopes. */
    private char[] stack;

    /** Number of open scopes on the stack. */
    private int top;
    
    /** The maximum nesting depth of the stringer is 20. */
    private static final int maxdepth = 20;

    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
    	this.sb = new StringBuffer();
    	this.stack = new char[maxdepth];
    	this.top = 0;
        this.mode = 'i';
        this.comma = false;
    }

    /**
     * Append a value.
     * @param s A string value.
     * @return this
     * @throws JSONException If the value is out of sequence.
     */
    private JSONStringer append(String s) throws JSONException {
        // A null value is rejected; callers wanting JSON null go through value(Object) with
        // JSONObject.NULL, which appends the text "null".
        if (s == null) {
            throw new JSONException("Null pointer");
        }
        // Values are only legal directly inside an array or after a key ('o'). Commas are written
        // here only in array mode, because in objects key() writes the comma before the key.
        if (this.mode == 'o' || this.mode == 'a') {
            if (this.comma && this.mode == 'a') {
                this.sb.append(',');
            }
            this.sb.append(s);
        } else {
            throw new JSONException("Value out of sequence.");
        }
        // After a value in an object, the next token must be a key again.
        if (this.mode == 'o') {
            this.mode = 'k';
        }
        this.comma = true;
        return this;
    }

    /**
     * Begin appending a new array. All values until the balancing
     * <code>endArray</code> will be appended to this array. The
     * <code>endArray</code> method must be called to mark the array's end.
     * @return this
     * @throws JSONException If the nesting is too deep, or if object is started in the
     * middle of a value.
     */
    public JSONStringer array() throws JSONException {
        // Arrays may start the text, follow a key, or sit inside another array. Push comes before
        // append so append sees array mode; the comma flag is then cleared so the first element
        // gets no comma.
        if (this.mode == 'i' || this.mode == 'o' || this.mode == 'a') {
            this.push('a');
            this.append("[");
            this.comma = false;
        } else {
            throw new JSONException("Misplaced array.");
        }
        return this;
    }

    /**
     * End something.
     * @param m Mode
     * @param c Closing character
     * @return this
     * @throws JSONException If unbalanced.
     */
    private JSONStringer end(char m, char c) throws JSONException {
        // Objects sit in mode 'k' between members, so endObject passes 'k'. Ending an object right
        // after a key (mode 'o') is therefore rejected.
        if (this.mode != m) {
            throw new JSONException(
                m == 'o'
                    ? "Misplaced endObject."
                    : "Misplaced endArray.");
        }
        // Pop restores the enclosing scope's mode, or 'd' when the top-level scope closes. The
        // comma flag makes the next sibling get a separator.
        this.pop(m);
        this.sb.append(c);
        this.comma = true;
        return this;
    }

    /**
     * End an array. This method most be called to balance calls to
     * <code>array</code>.
     * @return this
     * @throws JSONException If incorrectly nested.
     */
    public JSONStringer endArray() throws JSONException {
        return this.end('a', ']');
    }

    /**
     * End an object. This method most be called to balance calls to
     * <code>object</code>.
     * @return this
     * @throws JSONException If incorrectly nested.
     */
    public JSONStringer endObject() throws JSONException {
        return this.end('k', '}');
    }

    /**
     * Append a key. The key will be associated with the next value. In an
     * object, every value must be preceded by a key.
     * @param s A key string.
     * @return this
     * @throws JSONException If the key is out of place. For example, keys
     *  do not belong in arrays or if the key is null.
     */
    public JSONStringer key(String s) throws JSONException {
        if (s == null) {
            throw new JSONException("Null key.");
        }
        // Keys are only accepted in 'k' mode, i.e. at the start of an object or after a complete
        // member. Switching to 'o' makes the next call supply the value.
        if (this.mode == 'k') {
            if (this.comma) {
                this.sb.append(',');
            }
            this.sb.append(JSONObject.quote(s));
            this.sb.append(':');
            this.comma = false;
            this.mode = 'o';
            return this;
        }
        throw new JSONException("Misplaced key.");
    }


    /**
     * Begin appending a new object. All keys and values until the balancing
     * <code>endObject</code> will be appended to this object. The
     * <code>endObject</code> method must be called to mark the object's end.
     * @return this
     * @throws JSONException If the nesting is too deep, or if object is started in the
     * middle of a value.
     */
    public JSONStringer object() throws JSONException {
        // The top-level object is first treated as a value in object mode so append accepts the
        // brace. Append then moves mode to 'k', and push records 'k' as the new scope.
        if (this.mode == 'i') {
            this.mode = 'o';
        }
        if (this.mode == 'o' || this.mode == 'a') {
            this.append("{");
            this.push('k');
            this.comma = false;
        } else {
            throw new JSONException("Misplaced object.");
        }
        return this;
    }

    /**
     * Pop an array or object scope.
     * @param c The scope to close.
     * @throws JSONException If nesting is wrong.
     */
    private void pop(char c) throws JSONException {
        // The stack top must match the scope being closed, so endArray cannot close an object.
        if (this.top <= 0 || this.stack[this.top - 1] != c) {
            throw new JSONException("Nesting error.");
        }
        this.top--;
        this.mode = this.top == 0
            ? 'd'
            : this.stack[this.top - 1];
    }

    /**
     * Push an array or object scope.
     * @param c The scope to open.
     * @throws JSONException If nesting is too deep.
     */
    private void push(char c) throws JSONException {
        // At most 20 nested scopes; the 21st array or object throws.
        if (this.top >= maxdepth) {
            throw new JSONException("Nesting too deep.");
        }
        this.stack[this.top] = c;
        this.mode = c;
        this.top += 1;
    }


    /**
     * Append either the value <code>true</code> or the value
     * <code>false</code>.
     * @param b A boolean.
     * @return this
     * @throws JSONException
     */
    public JSONStringer value(boolean b) throws JSONException {
        return this.append(b ? "true" : "false");
    }

    /**
     * Append a double value.
     * @param d A double.
     * @return this
     * @throws JSONException If the number is not finite.
     */
    public JSONStringer value(double d) throws JSONException {
        // Routes through value(Object) so NaN and infinities are checked by testValidity.
        return this.value(new Double(d));
    }

    /**
     * Append a long value.
     * @param l A long.
     * @return this
     * @throws JSONException
     */
    public JSONStringer value(long l) throws JSONException {
        return this.append(Long.toString(l));
    }


    /**
     * Appends an object value.
     * 
     * @param o
     *            The object to append. It can be null, or a Boolean, Number,
     *            String, JSONObject, or JSONArray; other objects are appended
     *            as quoted strings.
     * @return this
     * @throws JSONException
     *             If the value is out of sequence.
     */
    public JSONStringer value(Object o) throws JSONException {
        // Null and JSONObject.NULL both become the literal null; this assumes
        // JSONObject.NULL.equals treats null as equal.
        if (JSONObject.NULL.equals(o)) {
            return this.append("null");
        }
        if (o instanceof Number) {
            JSONObject.testValidity(o);
            return this.append(JSONObject.numberToString((Number) o));
        }
        // These already render as JSON text and are appended unquoted; any other type is quoted
        // from its toString.
        if (o instanceof Boolean || o instanceof JSONArray || o instanceof JSONObject) {
            return this.append(o.toString());
        }
        return this.append(JSONObject.quote(o.toString()));
    }   
    
    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (such as the calls to
     * <code>array</code> were not properly balanced with calls to
     * <code>endArray</code>).
     * @return The JSON text.
     */
    @Override
	public String toString() {
        // Null until the top-level scope is closed, for example while an array is still open.
        return this.mode == 'd'
            ? this.sb.toString()
            : null;
    }
}
