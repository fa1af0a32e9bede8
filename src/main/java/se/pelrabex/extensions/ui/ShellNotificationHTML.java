package se.pelrabex.extensions.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * Builds the HTML body of a notification; links carry an id whose callback runs when the link is activated.
 */
public class ShellNotificationHTML
{
	private final StringBuilder body = new StringBuilder();
	private final Map<Integer, IntConsumer> links = new HashMap<>();

	private ShellNotificationHTML()
	{
	}

	public static ShellNotificationHTML create()
	{
		return new ShellNotificationHTML();
	}

	public ShellNotificationHTML paragraph(String text)
	{
		body.append("<p>").append(escape(text)).append("</p>");
		return this;
	}

	/** Adds a link with the href "#id"; fireLink runs the callback with the id. */
	public ShellNotificationHTML link(String text, int id, IntConsumer callback)
	{
		links.put(id, callback);
		body.append("<a href=\"#").append(id).append("\">").append(escape(text)).append("</a>");
		return this;
	}

	public String getHTML()
	{
		return "<html><body>" + body + "</body></html>";
	}

	/** Runs the callback of the link with this href ("#id" or "id"); returns false when there is none. */
	public boolean fireLink(String href)
	{
		if (href == null)
		{
			return false;
		}
		int id;
		try
		{
			id = Integer.parseInt(href.startsWith("#") ? href.substring(1) : href);
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
		IntConsumer callback = links.get(id);
		if (callback == null)
		{
			return false;
		}
		callback.accept(id);
		return true;
	}

	private static String escape(String text)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '\n': sb.append("<br>"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
