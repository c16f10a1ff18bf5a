/*
 * Stands in for a web browser's applet support, which these machines lack:
 * it does the browser's part for the project's applets.
 */
package standin.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows an applet in a frame.
 * <code>java standin.applet.AppletHost AppletClass codeBaseFolder [name=value ...]</code>:
 * the code base and document base are the folder as a <code>file:</code>
 * URL, the parameters come from the command line.  The applet gets
 * <code>init()</code> and <code>start()</code>, and <code>stop()</code> and
 * <code>destroy()</code> when the frame closes.
 */
public class AppletHost implements AppletStub
{
	private final URL codeBase;
	private final Map<String, String> params = new HashMap<String, String>();
	private boolean active;

	/**
	 * @param params parameters as <code>name=value</code>
	 */
	public AppletHost(URL codeBase, String... params)
	{
		this.codeBase = codeBase;
		for (String p : params)
		{
			int eq = p.indexOf('=');
			this.params.put(p.substring(0, eq), p.substring(eq + 1));
		}
	}

	public static void main(String[] args) throws Exception
	{
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		String[] params = new String[args.length - 2];
		System.arraycopy(args, 2, params, 0, params.length);
		final AppletHost host = new AppletHost(new File(args[1]).toURI().toURL(), params);
		applet.setStub(host);

		final Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.setSize(640, 480);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				host.active = false;
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		applet.init();
		frame.setVisible(true);
		host.active = true;
		applet.start();
	}

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		return codeBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return params.get(name);
	}

	/** The applets never ask for their context. */
	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
