package galvovan.cli;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Immutable settings for one remote publish run, built by Jackson from JSON through the annotated
 * constructor. The constructor rejects any missing value except target and uploadProfile, of which
 * at least one is required. asCLIArguments turns the settings into an option array and
 * asParameterMap into a map of the same options keyed without dashes. In both, uploadProfile takes
 * precedence over target when both are set.
 */
class PeriodicPublishConfiguration
{
	private final String repository;
	private final String workspace;
	private final String host;
	private final int port;
	private final boolean ssl;
	private final String user;
	private final String password;
	private final String profile;
	/**
	 * either target or uploadProfile must be non-null.
	 */
	private final String target;
	private final String uploadProfile;

	/**
	 * getText yields the token's text, so both a JSON boolean and a quoted string pass, in any
	 * letter case such as "TRUE"; other text such as "yes" or "1" is rejected.
	 */
	public static class BooleanDeserializer extends JsonDeserializer<Boolean>
	{
		@Override
		public Boolean deserialize(JsonParser parser, DeserializationContext context) throws IOException
		{
			if (parser.getText() == null)
			{
				throw new JsonMappingException(parser, "Supplied value is null");
			}
			if (parser.getText().toLowerCase().equals("true"))
			{
				return true;
			}
			if (parser.getText().toLowerCase().equals("false"))
			{
				return false;
			}
			throw new JsonMappingException(parser, "'" + parser.getText()
					+ "' is not case-ignoring equal to 'false' or 'true'.");
		}
	}

	/**
	 * Jackson passes null for absent properties, so each required one fails with
	 * NullPointerException; port and ssl are boxed so absence can be caught before unboxing into
	 * the int and boolean fields.
	 */
	@JsonCreator
	PeriodicPublishConfiguration(
			@JsonProperty("repository") String repository,
			@JsonProperty("workspace") String workspace,
			@JsonProperty("host") String host,
			@JsonProperty("port") Integer port,
			@JsonProperty("ssl") @JsonDeserialize(using = BooleanDeserializer.class) Boolean ssl,
			@JsonProperty("user") String user,
			@JsonProperty("password") String password,
			@JsonProperty("profile") String profile,
			@JsonProperty("target") String target,
			@JsonProperty("uploadProfile") String uploadProfile
	)
	{
		Objects.requireNonNull(repository);
		Objects.requireNonNull(workspace);
		Objects.requireNonNull(host);
		Objects.requireNonNull(port);
		Objects.requireNonNull(ssl);
		Objects.requireNonNull(user);
		Objects.requireNonNull(password);
		Objects.requireNonNull(profile);
		// Both may be present; only both missing is rejected.
		if (target == null && uploadProfile == null)
		{
			throw new NullPointerException();
		}

		this.repository = repository;
		this.workspace = workspace;
		this.host = host;
		this.port = port;
		this.ssl = ssl;
		this.user = user;
		this.password = password;
		this.profile = profile;
		this.target = target;
		this.uploadProfile = uploadProfile;
	}

	public String getRepository()
	{
		return repository;
	}

	public String getWorkspace()
	{
		return workspace;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isSsl()
	{
		return ssl;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String getProfile()
	{
		return profile;
	}

	public String getTarget()
	{
		return target;
	}

	public String getUploadProfile()
	{
		return uploadProfile;
	}

	public String[] asCLIArguments()
	{
		// 20 elements: --remote and --export are bare flags, port and ssl become text such as
		// "443" and "true", and the last pair is --upload-profile with its name, or else --output
		// with target.
		return new String[]{
				"--repository", repository,
				"--remote",
				"--username", user,
				"--password", password,
				"--host", host,
				"--web-port", Integer.toString(port),
				"--ssl", Boolean.toString(ssl),
				"--workspace", workspace,
				"--publish-profile", profile,
				"--export",
				(uploadProfile == null) ? "--output" : "--upload-profile",
				(uploadProfile == null) ? target : uploadProfile
		};
	}

	public Map<String, String> asParameterMap()
	{
		Map<String, String> result = new HashMap<>();
		result.put("repository", repository);
		// Flag options map to null, so their presence shows through containsKey while get returns
		// null.
		result.put("remote", null);
		result.put("username", user);
		result.put("password", password);
		result.put("host", host);
		result.put("web-port", Integer.toString(port));
		result.put("ssl", Boolean.toString(ssl));
		result.put("workspace", workspace);
		result.put("publish-profile", profile);
		result.put("export", null);
		// Exactly one of output or upload-profile is put, matching the choice in asCLIArguments.
		if (uploadProfile == null)
		{
			result.put("output", target);
		}
		else
		{
			result.put("upload-profile", uploadProfile);
		}

		return result;
	}

}
