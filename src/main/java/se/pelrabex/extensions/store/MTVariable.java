/*
 * A named text value of a workspace that content can refer to.
 */
package se.pelrabex.extensions.store;

public class MTVariable extends MTDataObject
{
	String value;
}
