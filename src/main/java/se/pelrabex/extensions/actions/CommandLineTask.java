package se.pelrabex.extensions.actions;

import java.util.Map;

/**
 * A task run from the command line by "--task id".
 */
public interface CommandLineTask
{
	String getId();

	void run(CommandLine cl);

	/** The options given on the command line, by name without the leading dashes; a flag has a null value. */
	final class CommandLine
	{
		private final Map<String, String> options;

		public CommandLine(Map<String, String> options)
		{
			this.options = options;
		}

		public boolean hasOption(String name)
		{
			return options.containsKey(name);
		}

		public String getOptionValue(String name)
		{
			return options.get(name);
		}
	}
}
