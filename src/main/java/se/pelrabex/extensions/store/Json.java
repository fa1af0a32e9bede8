/*
 * The one Jackson mapper of the store: fields only, empty values left out, dates as ISO-8601 text.
 */
package se.pelrabex.extensions.store;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The private constructor keeps it from being instantiated, so only the static MAPPER is used, and
 * only within the package.
 */
final class Json
{
	/**
	 * Reads and writes fields of any visibility but never getters or setters, skips transient
	 * fields, leaves out null and empty values on write, ignores unknown properties on read, and
	 * indents its output.
	 */
	static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
			.setDefaultPropertyInclusion(JsonInclude.Include.NON_EMPTY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
			.enable(SerializationFeature.INDENT_OUTPUT);

	private Json()
	{
	}
}
