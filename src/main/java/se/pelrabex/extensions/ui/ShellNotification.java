package se.pelrabex.extensions.ui;

/**
 * A message that the shell shows to the user, with a category, a title and an HTML body.
 */
public class ShellNotification
{
	public enum Category
	{
		INFO, ERROR
	}

	private final Category category;
	private final String title;
	private final ShellNotificationHTML message;

	private ShellNotification(Category category, String title, ShellNotificationHTML message)
	{
		this.category = category;
		this.title = title;
		this.message = message;
	}

	public static ShellNotification newShellNotification(Category category, String title, ShellNotificationHTML message)
	{
		return new ShellNotification(category, title, message);
	}

	public Category getCategory()
	{
		return category;
	}

	public String getTitle()
	{
		return title;
	}

	public ShellNotificationHTML getMessage()
	{
		return message;
	}
}
