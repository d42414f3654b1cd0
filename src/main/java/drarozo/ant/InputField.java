package drarozo.ant;

import org.apache.tools.ant.types.Description;

/**
 * A field to be shown in a dialog.
 * @see DialogInputTask
 */
public class InputField extends Description {

  private String defaultValue;
  /**
   * Defaults to "text" so that a field declared without a type attribute is a plain text field.
   * The constructors always call setType, so passing a null type there replaces this default with
   * null.
   */
  private String type = "text";
  private String property;
  private String possibilities;
  private String prompt;
  private String pcdata;
  private String helpText;
  private String ifProperty;
  private String unlessProperty;

  /**
   * Creates an InputField object.
   */
  public InputField() {
  }

  /**
   * Creates a text input field.
   * @param prompt The prompt that will be displayed next to the input field.
   * @param property The name of the property that will be set after the
   *   input.
   */
  public InputField(String prompt, String property) {
    // Delegates with type "text" and no default value.
    this(prompt, property, "text");
  }

  /**
   * @param prompt The prompt that will be displayed next to the input field.
   * @param property The name of the property that will be set after the
   *   input.
   * @param type The type of the InputField.
   */
  public InputField(String prompt, String property, String type) {
    this(prompt, property, type, null);
  }

  /**
   * @param prompt The prompt that will be displayed next to the input field.
   * @param property The name of the property that will be set after the
   *   input.
   * @param type The type of the InputField.
   * @param defaultValue The default value shown in the input field.
   */
  public InputField(String prompt, String property, String type,
      String defaultValue) {
    setPrompt(prompt);
    setProperty(property);
    setType(type);
    // Ant maps the XML attribute defaultvalue to this setter by its name, so the lower-case v in
    // setDefaultvalue and getDefaultvalue belongs to the attribute name.
    setDefaultvalue(defaultValue);
  }

  /**
   * Sets the prompt that will be displayed next to the input field.
   * @param prompt The prompt that will be displayed next to the input field.
   */
  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  /**
   * Gets the prompt that will be displayed next to the input field.
   * @return The prompt that will be displayed next to the input field.
   */
  public String getPrompt() {
    return prompt;
  }

  /**
   * Sets the default value for the property.
   * @param defaultValue The default value shown in the input field.
   */
  public void setDefaultvalue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  /**
   * Gets the default value for the property.
   * @return The default value shown in the input field.
   */
  public String getDefaultvalue() {
    return defaultValue;
  }

  /**
   * Sets the type of the InputField.
   * @param type The type of the InputField.
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * Gets the type of the InputField.
   * @return The type of the InputField.
   */
  public String getType() {
    return type;
  }

  /**
   * Sets the name of the property that will be set after the input.
   * @param property The name of the property that will be set after the
   *   input.
   */
  public void setProperty(String property) {
    this.property = property;
  }

  /**
   * Gets the name of the property that will be set after the input.
   * @return The name of the property that will be set after the
   *   input.
   */
  public String getProperty() {
    return property;
  }

  /**
   * Sets the possibilities that will be shown in the combo box or the list.
   * @param possibilities The possibilities that will be shown in the combo
   *   box or the list.
   */
  public void setPossibilities(String possibilities) {
    // The possibilities are stored as one unparsed string.
    this.possibilities = possibilities;
  }

  /**
   * Get the possibilities that will be shown in the combo box or the list.
   * @return The possibilities that will be shown in the combo box or the list.
   */
  public String getPossibilities() {
    return possibilities;
  }

  /**
   * Write nested text (usually the help text).
   * @param str The text to write.
   */
  public void addText(String str) {
    // pcdata stays null until the first call, so getPCData returns null, not "", for a field
    // without nested text. Repeated calls concatenate: "Enter " then "name" gives "Enter name".
    if (pcdata == null) {
      pcdata = new String();
    }
    pcdata = pcdata + str;
  }

  /**
   * Get the nested text (usually the help text).
   * @return The text.
   */
  public String getPCData() {
    return pcdata;
  }

  /**
   * Get the help text for such InputFields that have a help text as
   * an attribute instead as nested element.
   * @return The help text.
   */
  public String getHelpText() {
    // Only the attribute value is returned. Nested text is kept apart in pcdata and read with
    // getPCData.
    return helpText;
  }

  /**
   * Set a help text for such InputFields that have a help text as
   * an attribute instead as nested element.
   * @param helpText The help text as plain text.
   */
  public void setHelpText(String helpText) {
    this.helpText = helpText;
  }

  /**
   * Only process the input, if a property with the name of this method's
   * parameter is set.
   * @param property The property name.
   */
  public void setIf(String property) {
    // Only the property name is stored. This class does not test whether the property is set.
    ifProperty = property;
  }

  /**
   * Only process the input, if a property with the name of this method's
   * parameter is not set.
   * @param property The property name.
   */
  public void setUnless(String property) {
    unlessProperty = property;
  }

  /**
   * Gets the name of the "if" property for the input field.
   * @return The property name.
   */
  public String getIf() {
    return ifProperty;
  }

  /**
   * Gets the name of the "unless" property for the input field.
   * @return The property name.
   */
  public String getUnless() {
    return unlessProperty;
  }

}
