/*
 * An attribute type of a repository.
 */
package se.pelrabex.extensions.store;

public class MTAttributeType extends MTAttributeTypeHeader
{
}
