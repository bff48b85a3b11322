package com.ixnovia.reports.openoffice;

/**
 * Implementations map field aliases to XPath; InputFieldBuilder falls back to the raw alias when
 * translate returns null.
 */
public interface AliasTranslator
{


	/**
	 * Translates a DB alias into xpath expression in xrt resource
	 *
	 * @param alias String
	 * @return String
	 */
	public String translate(String alias);

	/**
	 * Returns true if the alias is a logical reference
	 * @param alias String
	 * @return boolean
	 */
	public boolean isReference(String alias);

	/**
	 * Translates a logical reference into alias
	 *
	 * @param alias String
	 * @return String
	 */
	public String translateReference(String alias);

}
